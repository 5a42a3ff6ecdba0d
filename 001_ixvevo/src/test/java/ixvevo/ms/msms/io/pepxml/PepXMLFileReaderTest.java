/*
 * Tests reading a pepXML search result together with its mzXML spectra. The test writes an indexed
 * mzXML file and a pepXML file that points to it through base_name and raw_data. It reads the
 * pepXML with the reader chosen for engine Other and extension xml. Then it checks the query, its
 * two hits, and the MS2 peaks fetched from the mzXML.
 */
package ixvevo.ms.msms.io.pepxml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

public class PepXMLFileReaderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /** Base64 of m/z-intensity pairs: 32-bit floats, or 64-bit doubles zlib-compressed. */
  private static String peaks(boolean zlib, double... pairs) throws Exception
  {
    // Four bytes per float or eight per double; ByteBuffer is big-endian by default, which matches
    // byteOrder network in the scan elements.
    ByteBuffer buffer = ByteBuffer.allocate(pairs.length * (zlib ? 8 : 4));
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    for (double value : pairs)
    {
      if (zlib)
      {
        buffer.putDouble(value);
      }
      else
      {
        buffer.putFloat((float) value);
      }
    }
    if (!zlib)
    {
      return Base64.getEncoder().encodeToString(buffer.array());
    }
    // Closing the deflater finishes the zlib stream before its bytes are encoded.
    try (DeflaterOutputStream deflater = new DeflaterOutputStream(out))
    {
      deflater.write(buffer.array());
    }
    return Base64.getEncoder().encodeToString(out.toByteArray());
  }

  /** A pepXML file with its mzXML spectra: MS2 scan 2 nested in MS1 scan 1, found through the scan index. */
  @Test
  public void readsHitsAndSpectra() throws Exception
  {
    File base = new File(mFolder.getRoot(), "run");
    String scans = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<mzXML xmlns=\"http://sashimi.sourceforge.net/schema_revision/mzXML_3.2\"><msRun>\n"
      + "<scan num=\"1\" msLevel=\"1\"><peaks precision=\"32\" byteOrder=\"network\" compressionType=\"none\">" + peaks(false, 400, 10) + "</peaks>\n"
      + "<scan num=\"2\" msLevel=\"2\"><precursorMz>500.25</precursorMz><peaks precision=\"64\" byteOrder=\"network\" compressionType=\"zlib\">"
      + peaks(true, 175.119, 100, 272.172, 55.5) + "</peaks></scan></scan>\n</msRun>\n";
    // Offsets are character positions in scans; the content is ASCII, so they equal byte offsets
    // in the file written by Files.writeString.
    String index = "<index name=\"scan\"><offset id=\"1\">" + scans.indexOf("<scan num=\"1\"") + "</offset><offset id=\"2\">"
      + scans.indexOf("<scan num=\"2\"") + "</offset></index>\n";
    // indexOffset points at the start of the index element, which directly follows the scans.
    Files.writeString(new File(base.getPath() + ".mzXML").toPath(), scans + index + "<indexOffset>" + scans.length() + "</indexOffset></mzXML>\n");
    File file = mFolder.newFile("run.pep.xml");
    // base_name plus raw_data names the run.mzXML written above.
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<msms_pipeline_analysis><msms_run_summary base_name=\"" + base.getPath()
      + "\" raw_data=\".mzXML\">\n<spectrum_query spectrum=\"run.2.2.2\" start_scan=\"2\" end_scan=\"2\" precursor_neutral_mass=\"998.485\""
      + " assumed_charge=\"2\" retention_time_sec=\"120.0\" index=\"1\"><search_result>\n"
      + "<search_hit hit_rank=\"1\" peptide=\"PEPTIDEK\" protein=\"DECOY_P1\"><search_score name=\"xcorr\" value=\"3.2\"/>"
      + "<search_score name=\"deltacn\" value=\"0.3\"/></search_hit>\n"
      + "<search_hit hit_rank=\"2\" peptide=\"PEPTIDR\" protein=\"P2\"><search_score name=\"xcorr\" value=\"2.2\"/></search_hit>\n"
      + "</search_result></spectrum_query></msms_run_summary></msms_pipeline_analysis>\n");

    MsMsFileReader reader = MsMsFileTools.getFileReader(MsMsFileTools.getFileFormat("Other", "xml"), file.getPath(), new MsMsScanConfig());
    reader.readFile();
    MsMsQuery query = reader.getQueries()[0];
    MsMsAssignment first = query.getAssignment(0);

    assertEquals(1, reader.getQueries().length);
    // The mass is taken as precursor_neutral_mass, and the m/z is derived from it at the assumed
    // charge 2.
    assertEquals(998.485, query.getMass(), 1e-9);
    assertEquals(MassTools.getMz(998.485, 2), query.getMz(), 1e-9);
    // retention_time_sec 120.0 is expected as 2.0, in minutes.
    assertEquals(2.0, query.getRt(), 1e-9);
    // The DECOY_ prefix of the protein id is expected to read as RS_ after loading.
    assertEquals("PEPTIDEK 3.2 0.3 RS_P1", first.getSequence() + " " + first.getScore() + " " + first.getScoreDelta() + " " + first.getProteinHits().get(0).getId());
    assertEquals("PEPTIDR", query.getAssignment(1).getSequence());
    // The spectrum holds scan 2's decompressed doubles as m/z:intensity pairs, not scan 1's
    // floats.
    assertEquals("175.119:100.0,272.172:55.5", query.getSpectrum().getPeaksStr(-1));
  }
}
