/*
 * Checks that DbEngineTools writes search results to a file that the MScanDB reader reads back
 * with labels, assignments, scores, q-values, decoy flags, RT, scan numbers and database info. It
 * also checks the precursor mass window test for candidates, the mass range over all queries and
 * the protein IDs read from a FASTA file. Assignments are built from candidates and added to
 * queries with a limit on how many are kept.
 */
package ixvevo.ms.msms.dbengines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.common.MScanParameters;
import ixvevo.ms.fdr.FDRTools;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

public class DbEngineToolsTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /**
   * Builds an assignment from a peptide, its variable-PTM string and a protein with the given ID.
   */
  private static MsMsAssignment assignment(String sequence, String ptms, PTMSymbolsMap symbols, String proteinId, double score)
  {
    Protein protein = new Protein();
    protein.setId(proteinId);
    return DbEngineTools.createAssigment(new DbEngineCandidate(new AminoAcidSequence(sequence, ptms, symbols, null), protein),
        score, symbols);
  }

  /**
   * Reads the results file back; the header must map symbol '1' to oxidation, as set in the search
   * parameters.
   */
  private static MsMsQuery[] read(File file, boolean onlyFirst) throws Exception
  {
    MsMsScanConfig scanConfig = new MsMsScanConfig();
    scanConfig.mOnlyFirstAssignment = onlyFirst;
    MsMsFileReader reader = MsMsFileTools.getFileReader(MsMsFileTools.getFileFormat("MScanDB", "out"), file.getPath(), scanConfig);
    reader.readFile();
    assertEquals("Oxidation (M)", reader.getHeader().getVariablePTMsMap().getPTM('1').getName());
    return reader.getQueries();
  }

  @Test
  public void resultsFileReadBack() throws Exception
  {
    MassTools.initMaps();
    MScanParameters params = new MScanParameters();
    params.setValue("db.file", "db.fasta");
    params.setValue("digest.variable_ptms", "Oxidation (M)");
    DbEngineSearchConfig config = new DbEngineSearchConfig();
    config.setParameters(params);
    PTMSymbolsMap symbols = config.getDigestConfig().mVariablePTMsMap;

    // Query 2 gets no assignment and query 3 has a negative number, which the test expects to read
    // back as null.
    MsMsQuery[] queries = { new MsMsQuery(1), new MsMsQuery(2), new MsMsQuery(-3) };
    queries[0].setCharge(2);
    queries[0].setMass(1063.47);
    queries[0].setLabel("spectrum 1");
    // AAK with score 5 is the first assignment; the next call with a limit of 2 is expected to
    // replace it.
    DbEngineTools.addAssignments(queries[0], new ArrayList<MsMsAssignment>(Arrays.asList(assignment("AAK", null, symbols, "P9", 5))), 5);
    List<MsMsAssignment> list = new ArrayList<MsMsAssignment>(Arrays.asList(assignment("PEPMTIDEK", "000100000", symbols, "P1", 30),
        assignment("KEDITMPEP", "000001000", symbols, "REV_P1", 40), assignment("PEPTIDEK", null, symbols, "P2", 30)));
    // replaces the first assignment, keeps the best two
    DbEngineTools.addAssignments(queries[0], list, 2);
    // Proteins whose IDs start with REV_ mark their assignments as decoys.
    FDRTools.setDecoy(queries, new String[] { "REV_" });
    queries[0].getAssignment(0).setQValue(0.01);
    File file = mTmp.newFile("a.out");
    DbEngineTools.writeResults(file.getPath(), queries, config);

    MsMsQuery[] read = read(file, false);
    assertEquals(3, read.length);
    assertNull(read[2]);
    // A query with no assignment is read back as N/A.
    assertTrue(read[1].getAssignment().isNA());
    assertEquals("spectrum 1", read[0].getLabel());
    assertEquals(2, read[0].getAssignmentsCount());
    MsMsAssignment best = read[0].getAssignment();
    assertEquals("KEDITMPEP", best.getSequence());
    assertEquals("000001000", best.getPTMsString());
    // The delta is 40 − 30 = 10 to the next kept assignment; the decoy flag is 1 from REV_P1.
    assertArrayEquals(new double[] { 40, 10, 0.01, 1 }, new double[] { best.getScore(), best.getScoreDelta(), best.getQValue(), best.getDecoy() }, 1e-9);
    assertEquals("REV_P1", best.getProteinHits().get(0).getId());
    // The last kept assignment has no next one, so its delta is 0.
    assertEquals(0, read[0].getAssignment(1).getScoreDelta(), 0);
    // With the only-first option the reader keeps one assignment.
    assertEquals(1, read(file, true)[0].getAssignmentsCount());
  }

  @Test
  public void resultsFileKeepsRtScanAndDatabase() throws Exception
  {
    MScanParameters params = new MScanParameters();
    params.setValue("db.file", "db.fasta");
    params.setValue("db.type", "UniProt");
    params.setValue("db.name", "SwissProt");
    params.setValue("db.version", "2024_01");
    DbEngineSearchConfig config = new DbEngineSearchConfig();
    config.setParameters(params);
    File mgf = mTmp.newFile("a.mgf");
    java.nio.file.Files.write(mgf.toPath(), ("BEGIN IONS\nTITLE=spectrum 1\nPEPMASS=500.25\nCHARGE=2+\nRTINSECONDS=90\n"
        + "SCANS=42\n200 10\n300 20\nEND IONS\n").getBytes());
    File file = mTmp.newFile("a.out");
    DbEngineTools.writeResults(file.getPath(), DbEngineTools.readQueries(mgf.getPath()), config);

    MsMsFileReader reader = MsMsFileTools.getFileReader(MsMsFileTools.getFileFormat("MScanDB", "out"), file.getPath(), new MsMsScanConfig());
    reader.readFile();
    MsMsQuery query = reader.getQueries()[0];
    // RTINSECONDS=90 is read back as 1.5 minutes, with SCANS=42 as the scan.
    assertEquals("1.5 42 spectrum 1", query.getRt() + " " + query.getScan() + " " + query.getLabel());
    assertEquals(config.getDB(0).toString(), reader.getHeader().getDB().toString());
  }

  @Test
  public void candidateMassWindow() throws Exception
  {
    MScanParameters params = new MScanParameters();
    params.setValue("mass.parent", "10");
    params.setValue("mass.parent_unit", "ppm");
    DbEngineSearchConfig config = new DbEngineSearchConfig();
    config.setParameters(params);
    AminoAcidSequence peptide = new AminoAcidSequence("PEPTIDEK");
    double mass = peptide.getMonoMass();
    MsMsQuery near = new MsMsQuery(1), far = new MsMsQuery(2), filtered = new MsMsQuery(-3);
    // +9 ppm lies inside the 10 ppm window and −11 ppm outside.
    near.setMass(mass * (1 + 9e-6));
    far.setMass(mass * (1 - 11e-6));
    filtered.setMass(2 * mass);

    assertTrue(DbEngineTools.checkCandidateMMD(peptide, near, config));
    assertFalse(DbEngineTools.checkCandidateMMD(peptide, far, config));
    // The null entry and the negative-numbered query are left out, so the range runs from far
    // widened by 10 ppm down to near widened by 10 ppm up.
    double[] range = DbEngineTools.getQueriesMassRange(new MsMsQuery[] { near, null, far, filtered }, config);
    assertEquals(far.getMass() * (1 - 10e-6), range[0], 1e-9);
    assertEquals(near.getMass() * (1 + 10e-6), range[1], 1e-9);
  }

  @Test
  public void proteinsKeepTheirWholeIds() throws Exception
  {
    File fasta = mTmp.newFile("db.fasta");
    java.nio.file.Files.write(fasta.toPath(), (">sp|P1|A_HUMAN Protein A\nPEPTIDEK\n>REV_sp|P1|A_HUMAN\nKEDITPEP\n"
        + ">sp|P2|B_HUMAN Protein B\nSAMPLER\n").getBytes());
    List<String> ids = new ArrayList<String>();
    for (Protein protein : DbEngineTools.readProteins(fasta.getPath()))
      ids.add(protein.getId());

    // IDs keep the whole first word of the header, pipes and REV_ prefix included; the description
    // after the space is dropped.
    assertEquals(Arrays.asList("sp|P1|A_HUMAN", "REV_sp|P1|A_HUMAN", "sp|P2|B_HUMAN"), ids);
  }
}
