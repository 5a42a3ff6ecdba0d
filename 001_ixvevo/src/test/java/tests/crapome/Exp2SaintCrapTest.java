/*
 * Builds a two-sample experiment in memory, writes it as an .exp2 file in a temporary folder, runs
 * the Exp2Saint or Exp2crap main on it and compares each file written beside it with the expected
 * text. The main hands its work to another thread, so run waits for the threads started during the
 * call before any output is read. The spectral counts, normalized counts, sequence lengths and
 * coverages in the expectations all follow from the sample, protein and family data built here.
 */
package tests.crapome;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.exp.io.ExpFile;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.families.MsMsProteinFamily;

/**
 * Exp2Saint and Exp2crap on an experiment file: s1 (bait CONTROL) has P1 x2 and P2 x1 spectra, s2
 * (bait B1) P1 x1, P3 x3 and P4 x1; families P1 {P1}, "P2,P3" {P2, P3} and P4 {P4}.
 */
public class Exp2SaintCrapTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private static Sample sample(String name, String bait, String... proteins)
  {
    // One query per listed protein, each with a single score-40, charge-2 assignment of sequence
    // PEPTIDE + id + K hitting that protein, so listing P1 twice gives s1 two P1 spectra.
    MsMsQuery[] queries = new MsMsQuery[proteins.length];
    for (int i = 0; i < proteins.length; i++)
    {
      MsMsAssignment assignment = new MsMsAssignment("PEPTIDE" + proteins[i] + "K", null);
      assignment.setScore(40);
      assignment.addProteinHit(new MsMsProteinHit(proteins[i]), (AminoAcidSequencePosition) null);
      queries[i] = new MsMsQuery(i + 1);
      queries[i].setCharge(2);
      queries[i].addAssignment(assignment, false);
    }
    Sample sample = new Sample(name);
    sample.setApMsBait(bait);
    sample.setQueries(queries, true);
    for (MsMsProteinHit protein : sample.getProteins().values())
    {
      // Gene and coverage come from the digits of the protein id; coverage is 10 times that number
      // plus the sample name length, e.g. P3 in s2 gives 30 + 2 = 32.0, the s2_C value expected
      // for family P2,P3.
      protein.setGene("G" + protein.getId().substring(1));
      protein.setCoverage(10.0f * Integer.parseInt(protein.getId().substring(1)) + name.length());
    }
    return sample;
  }

  private static MsMsProteinFamily family(String id, String name, String... proteins)
  {
    MsMsProteinFamily family = new MsMsProteinFamily(id, name);
    for (String protein : proteins)
    {
      family.addProtein(new MsMsProteinHit(protein));
    }
    return family;
  }

  /** Writes the experiment file and runs the main on it, waiting for its worker. */
  private String run(boolean saint) throws Exception
  {
    Experiment experiment = new Experiment("e");
    SamplesGroup group = new SamplesGroup("g");
    group.addSample(sample("s1", "CONTROL", "P1", "P1", "P2"));
    group.addSample(sample("s2", "B1", "P1", "P3", "P3", "P3", "P4"));
    experiment.addGroup(group);
    HashMap<String, Protein> proteins = new HashMap<String, Protein>();
    for (String id : new String[] {"P1", "P2"})
    {
      Protein protein = new Protein();
      protein.setId(id);
      // Only P1 and P2 get sequences, of lengths 15 and 11, the numbers expected in the prey file.
      protein.setSequence(id.equals("P1") ? "MAAAKPEPTIDEP1K" : "MPEPTIDEP2K");
      proteins.put(id, protein);
    }
    experiment.setProteinsInfo(proteins);
    LinkedHashMap<String, MsMsProteinFamily> families = new LinkedHashMap<String, MsMsProteinFamily>();
    // The LinkedHashMap keeps the families in the order P1, P2,P3, P4, which is the row order
    // expected in the quant file.
    for (MsMsProteinFamily family : new MsMsProteinFamily[] {family("P1", "one", "P1"), family("P2,P3", "two", "P2", "P3"), family("P4", "four", "P4")})
    {
      families.put(family.getId(), family);
    }
    experiment.setFamilies(families);
    String path = new File(mFolder.getRoot(), "x.exp2").getPath();
    ExpFile.getFileWriter(path, 1, "test").writeFile(experiment);

    // Threads alive before the call are recorded so that only the ones it starts are waited for.
    Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    if (saint)
      Exp2Saint.main(new String[] {path});
    else
      Exp2crap.main(new String[] {path});
    for (Thread thread : Thread.getAllStackTraces().keySet())
    {
      // New threads with the default "Thread-" name are joined for at most 30 seconds each, so a
      // hung worker fails the test instead of blocking it.
      if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
        thread.join(30000);
    }
    // Drops "exp2" but keeps the dot, so the base of "x.exp2" is "x." and callers append
    // extensions such as "bait" or "csv".
    return path.substring(0, path.length() - 4);
  }

  private static String read(String path) throws Exception
  {
    // Platform line separators are turned into "\n" so the expectations hold on any system.
    return new String(Files.readAllBytes(new File(path).toPath())).replace(System.lineSeparator(), "\n");
  }

  @Test
  public void saintFilesFromTheExperimentFile() throws Exception
  {
    String base = run(true);

    assertEquals("s1\tCONTROL\tC\ns2\tB1\tT\n", read(base + "bait"));
    // P4 has no protein info, so it is no prey.
    assertEquals("P1\t15\tG1\nP2\t11\tG2\n", read(base + "prey"));
    // The three P3 spectra of s2 are expected under P2, the first member of family P2,P3.
    assertEquals("s1\tCONTROL\tP1\t2\ns2\tB1\tP1\t1\ns1\tCONTROL\tP2\t1\ns2\tB1\tP2\t3\ns2\tB1\tP4\t1\n", read(base + "inter"));
    // Counts are divided by each sample's total: s1 has 3 spectra, giving 2/3 and 1/3, and s2 has
    // 5, so 1, 3 and 1 give 0.2, 0.6 and 0.2; the thirds are written as Java prints those doubles.
    assertEquals("s1\tCONTROL\tP1\t" + 2 / 3.0 + "\ns2\tB1\tP1\t0.2\ns1\tCONTROL\tP2\t" + 1 / 3.0 + "\ns2\tB1\tP2\t0.6\ns2\tB1\tP4\t0.2\n",
      read(base + "norm.inter"));
  }

  @Test
  public void crapomeFilesFromTheExperimentFile() throws Exception
  {
    String base = run(false);

    // P4 has no spectrum in s1, so its s1 column is 0.
    assertEquals("PROTID\ts1_NUMSPECSTOT\ts2_NUMSPECSTOT\n--\tCONTROL\tB1\nP1\t2\t1\nP2\t1\t3\nP4\t0\t1\n", read(base + "txt"));
    assertEquals("CONTROL,s1,P1,2\nB1,s2,P1,1\nCONTROL,s1,P2,1\nB1,s2,P2,3\nB1,s2,P4,1\n", read(base + "csv"));
    // Each _P column is 1 where the sample has spectra of the family and 0 otherwise, and each _C
    // column is the coverage set in sample(), 0.0 where the family is absent, as for P4 in s1.
    assertEquals("ID\tPROTID\tNAME\tGENE\ts1_P\ts1_C\ts2_P\ts2_C\n"
      + "P1\tP1\tone\tG1\t1\t12.0\t1\t12.0\n"
      + "P2\tP2,P3\ttwo\tG2,G3\t1\t22.0\t1\t32.0\n"
      + "P4\tP4\tfour\tG4\t0\t0.0\t1\t42.0\n", read(base + "results.quant.csv"));
  }
}
