/*
 * Checks that MGF files written by MascotMgfFileWriter are read back by MascotMgfFileReader with
 * labels, charges, masses, RT, intensities and peaks. It also checks that RT and scan are taken
 * from the title when their own lines are missing, and that an unreadable precursor fails with its
 * line number.
 */
package ixvevo.ms.msms.dbengines.mascot.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.ms.msms.io.QueriesFileWriterConfig;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

public class MascotMgfFileTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /**
   * Builds a query with a two-peak spectrum from {mz1, mz2, intensity1, intensity2} and precursor
   * intensity 2500.
   */
  private static MsMsQuery query(int nr, String label, double mz, int charge, double rtInSec, double[] peaks)
  {
    MsMsQuery query = new MsMsQuery(nr);
    query.setLabel(label);
    query.setMz(mz);
    query.setCharge(charge);
    query.setRtInSec(rtInSec);
    query.setPrecursorIntensity(2500);
    query.setSpectrum(new MsMsSpectrum(new double[] {peaks[0], peaks[1]}, new float[] {(float) peaks[2], (float) peaks[3]}));
    return query;
  }

  private MsMsQuery[] read(String file) throws MScanException
  {
    MsMsScanConfig config = new MsMsScanConfig();
    config.mReadSpectra = true;
    MascotMgfFileReader reader = new MascotMgfFileReader(file, config);
    reader.readFile();
    return reader.getQueries();
  }

  @Test
  public void writtenQueriesReadBack() throws Exception
  {
    String file = new File(mFolder.getRoot(), "q.mgf").getPath();
    QueriesFileWriterConfig config = new QueriesFileWriterConfig();
    config.mWriteFullLabel = true;
    MascotMgfFileWriter writer = new MascotMgfFileWriter(file, config);
    writer.openFile(false);
    // The label holds RTINSECONDS=600 yet must be read back as the whole title, not cut.
    writer.writeQuery(query(1, "Spectrum one RTINSECONDS=600", 501.25, 2, 600, new double[] {110.5, 220.25, 10, 20}));
    writer.writeQuery(query(2, "Spectrum two", 400.5, 3, 1200, new double[] {130.5, 330.75, 30, 40}));
    writer.closeFile();

    MsMsQuery[] queries = read(file);
    assertEquals(2, queries.length);
    assertEquals("Spectrum one RTINSECONDS=600", queries[0].getLabel());
    assertEquals("Spectrum two", queries[1].getLabel());
    assertEquals(3, queries[1].getCharge());
    assertEquals(400.5, queries[1].getMz(), 0);
    // The neutral mass comes from m/z times charge minus one proton per charge: 400.5·3 −
    // 3·1.007276.
    assertEquals(400.5 * 3 - 3 * 1.007276, queries[1].getMass(), 1e-9);
    assertEquals(2500, queries[1].getPrecursorIntensity(), 0);
    // 1200 s is read back as 20 minutes.
    assertEquals(20, queries[1].getRt(), 1e-9);
    assertArrayEquals(new double[] {130.5, 330.75}, queries[1].getSpectrum().getMzValues(), 0);
    assertArrayEquals(new float[] {30, 40}, queries[1].getSpectrum().getIntensityValues(), 0);
    // MGF carries spectra only, so no assignments come back.
    assertEquals(0, queries[0].getAssignmentsCount());
  }

  @Test
  public void rtAndScanComeFromTheTitleWhenMissing() throws Exception
  {
    File file = mFolder.newFile("t.mgf");
    // The block has no RTINSECONDS or SCANS line, so scan 1234 and rt=12.5 must come from the
    // title.
    Files.writeString(file.toPath(), "BEGIN IONS\nTITLE=1: Scan 1234 (rt=12.5) [run1.raw]\nPEPMASS=500.2\nCHARGE=2+\n100 5\nEND IONS\n");
    MsMsQuery query = read(file.getPath())[0];
    assertEquals(1234, query.getScan());
    assertEquals(12.5, query.getRt(), 0);
  }

  @Test
  public void brokenPrecursorFails() throws Exception
  {
    File file = mFolder.newFile("b.mgf");
    Files.writeString(file.toPath(), "BEGIN IONS\nTITLE=x\nPEPMASS=abc\nEND IONS\n");
    try
    {
      read(file.getPath());
      fail();
    }
    catch (MScanException e)
    {
      // PEPMASS=abc is on the third line, and the message must say so.
      assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
    }
  }
}
