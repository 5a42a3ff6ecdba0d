/*
 * Checks that XTandemFileReader turns an X!Tandem XML file into queries: fixed and variable PTMs
 * from the input notes, mass, RT, label and spectrum per group, and assignments merged across
 * proteins with scores, E-values, positions and protein descriptions. Each model group becomes one
 * query.
 */
package ixvevo.ms.msms.dbengines.xtandem.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsScanConfig;

public class XTandemFileReaderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /**
   * The reader needs the mass maps to match the modification masses to named PTMs.
   */
  @BeforeClass
  public static void initMaps() throws Exception
  {
    MassTools.initMaps();
  }

  /**
   * Builds one domain element with fixed expect 0.001 and flanking residues ELVK before and ALGE
   * after.
   */
  private static String domain(String id, int start, int end, String seq, double score, String aa)
  {
    return "<domain id=\"" + id + "\" start=\"" + start + "\" end=\"" + end + "\" expect=\"0.001\" mh=\"1001.5\" delta=\"0.01\" hyperscore=\""
      + score + "\" nextscore=\"10\" pre=\"ELVK\" post=\"ALGE\" seq=\"" + seq + "\" missed_cleavages=\"0\">" + aa + "</domain>";
  }

  /**
   * Wraps domains in one protein element with the given description label.
   */
  private static String protein(String label, String domains)
  {
    return "<protein expect=\"-3\" id=\"1.1\" uid=\"1\" label=\"" + label + "\"><peptide start=\"1\" end=\"100\">" + domains + "</peptide></protein>";
  }

  @Test
  public void readsQueriesAndAssignments() throws Exception
  {
    // Position 13 lies in domains 10 to 17, so it is index 3 of PEPMIDEK, the M.
    String oxidation = "<aa type=\"M\" at=\"13\" modified=\"15.99491\" />";
    String xml = "<?xml version=\"1.0\"?>\n<bioml xmlns:GAML=\"http://www.bioml.com/gaml/\" label=\"models\">\n"
      + "<group id=\"7\" mh=\"1001.5\" z=\"2\" rt=\"600\" expect=\"0.001\" label=\"sp|P12345|A_HUMAN\" type=\"model\">"
      + protein("sp|P12345|A_HUMAN Protein A OS=Homo sapiens GN=PRA", domain("7.1.1", 10, 17, "PEPMIDEK", 40.5, oxidation)
        + domain("7.1.2", 30, 37, "PEPTIDEK", 20.5, ""))
      + protein("sp|P67890|B_HUMAN Protein B OS=Homo sapiens", domain("7.2.1", 10, 17, "PEPMIDEK", 40.5, oxidation))
      + "<group label=\"fragment ion mass spectrum\" type=\"support\"><note label=\"Description\">Spectrum one RTINSECONDS=600</note>"
      + "<GAML:trace id=\"7\"><GAML:Xdata><GAML:values byteorder=\"INTEL\" format=\"ASCII\" numvalues=\"2\">110.5 220.25</GAML:values></GAML:Xdata>"
      + "<GAML:Ydata><GAML:values byteorder=\"INTEL\" format=\"ASCII\" numvalues=\"2\">10 20</GAML:values></GAML:Ydata></GAML:trace></group></group>\n"
      + "<group id=\"9\" mh=\"900.4\" z=\"1\" expect=\"0.01\" label=\"sp|P12345|A_HUMAN\" type=\"model\">"
      + protein("sp|P12345|A_HUMAN Protein A", domain("9.1.1", 50, 56, "ACDEFGK", 30, "<aa type=\"C\" at=\"51\" modified=\"57.02146\" />"))
      + "</group>\n<group id=\"11\" mh=\"1001.5\" z=\"2\" expect=\"0.001\" label=\"sp|P12345|A_HUMAN\" type=\"model\">"
      + protein("sp|P12345|A_HUMAN Protein A", domain("11.1.1", 10, 17, "PEPMIDEK", 35, oxidation))
      + "</group>\n<group label=\"input parameters\" type=\"parameters\">"
      + "<note type=\"input\" label=\"residue, modification mass\">57.021464@C</note>"
      + "<note type=\"input\" label=\"residue, potential modification mass\">15.994915@M</note></group>\n</bioml>\n";
    File file = mFolder.newFile("r.xml");
    Files.writeString(file.toPath(), xml);
    MsMsScanConfig config = new MsMsScanConfig();
    config.mReadSpectra = true;
    XTandemFileReader reader = new XTandemFileReader(file.getPath(), config);
    reader.readFile();
    MsMsQuery[] queries = reader.getQueries();

    assertEquals("Oxidation (M)", reader.getHeader().getVariablePTMs()[0].getName());
    assertEquals("Carbamidomethyl (C)", reader.getHeader().getFixedPTMs()[0].getName());
    // One query for each of the three model groups.
    assertEquals(3, queries.length);
    assertEquals("Spectrum one RTINSECONDS=600", queries[0].getLabel());
    // mh is the singly protonated mass: 1001.5 − 1.007276 = 1000.492724.
    assertEquals(1000.492724, queries[0].getMass(), 1e-9);
    // rt 600 s is read as 10 minutes.
    assertEquals(10, queries[0].getRt(), 1e-9);
    assertArrayEquals(new double[] {110.5, 220.25}, queries[0].getSpectrum().getMzValues(), 0);

    MsMsAssignment best = queries[0].getAssignment(0);
    // PEPMIDEK appears under two proteins but becomes one assignment, so group 7 gives 2: PEPMIDEK
    // and PEPTIDEK.
    assertEquals(2, queries[0].getAssignmentsCount());
    assertEquals("PEPMIDEK 00010000", best.getSequenceKey());
    assertEquals(40.5, best.getScore(), 0);
    // 40.5 − 20.5 = 20 to the next assignment.
    assertEquals(20, best.getScoreDelta(), 1e-9);
    assertEquals(0.001, best.getEValue(), 0);
    assertEquals("[P12345, P67890]", best.getProteinHits().stream().map(MsMsProteinHit::getId).toList().toString());
    // Start, end, then the last residue before (K of ELVK) and the first after (A of ALGE).
    assertEquals("10 17 K A", best.getPositionsMap().get(new MsMsProteinHit("P12345")).get(0).toString());
    // The description is split into name, the organism after OS= and the gene after GN=.
    assertEquals("Protein A|Homo sapiens|PRA", best.getProteinHits().get(0).getName() + "|" + best.getProteinHits().get(0).getOrganism()
      + "|" + best.getProteinHits().get(0).getGene());
    // The C carries the fixed carbamidomethyl, so the key holds no variable-PTM string.
    assertEquals("ACDEFGK", queries[1].getAssignment(0).getSequenceKey());
    // the same peptide in another query keeps its own modifications
    assertEquals("PEPMIDEK 00010000", queries[2].getAssignment(0).getSequenceKey());
  }
}
