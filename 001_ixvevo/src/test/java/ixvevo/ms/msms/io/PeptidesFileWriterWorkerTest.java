/*
 * Tests the peptide writer end to end. Each test builds the same two-sample experiment from
 * made-up queries and sets a PeptidesFileWriterConfig. It then runs the worker's construct()
 * directly into a temporary file and compares the lines read back. The cases cover the
 * tab-separated peptide list, a list with a median RT per row, the per-protein list, and the
 * restriction to peptides selected in a window. Expected m/z values follow from a mass of 1000
 * plus sequence length, so PEPTIDEK at charge 2 gives (1008 + 2 × 1.007276) / 2 = 505.007276.
 */
package ixvevo.ms.msms.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import apps.mscan.MScan;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.mass.AminoAcidFeatures;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.rt.RTPredictor;
import ixvevo.ui.MScanAppFrame;

public class PeptidesFileWriterWorkerTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /** A query of a peptide of mass 1000 + sequence length, with its score, charge and RT. */
  static MsMsQuery query(int nr, String sequence, int charge, double rt, double score, String... proteins)
  {
    MsMsQuery query = new MsMsQuery(nr);
    MsMsAssignment assignment = new MsMsAssignment(sequence, null);
    assignment.setScore(score);
    // Calculated and observed mass are both 1000 + length, so the Calc. mass and Mass columns
    // agree, e.g. 1008.0 for PEPTIDEK.
    assignment.setCalcMass(1000 + sequence.length());
    for (String protein : proteins)
    {
      assignment.addProteinHit(new MsMsProteinHit(protein), (AminoAcidSequencePosition) null);
    }
    query.addAssignment(assignment, false);
    query.setMass(1000 + sequence.length());
    query.setCharge(charge);
    query.setRt(rt);
    return query;
  }

  static Sample sample(String name, MsMsQuery... queries)
  {
    Sample sample = new Sample(name);
    sample.setQueries(queries, true);
    return sample;
  }

  /** Group 0 with two samples; AAAAK scores below 10. */
  static Experiment experiment()
  {
    Experiment experiment = new Experiment("exp");
    SamplesGroup group = new SamplesGroup("g");
    // In s1, AAAAK scores 5, so a threshold of 10 removes it, while the protein list, which sets
    // no threshold, still counts it for P2.
    group.addSample(sample("s1", query(1, "PEPTIDEK", 2, 10, 50, "P1"), query(2, "LLLLLLK", 2, 30, 20, "P1", "P2"),
      query(3, "AAAAK", 2, 20, 5, "P2")));
    // s2 repeats PEPTIDEK at charge 3 and LLLLLLK with a higher score, 25 against 20, so the tests
    // can see how rows from the two samples merge.
    group.addSample(sample("s2", query(1, "PEPTIDEK", 3, 12, 40, "P1"), query(2, "LLLLLLK", 2, 32, 25, "P1", "P2")));
    experiment.addGroup(group);
    return experiment;
  }

  private List<String> write(MScanAppFrame parent, PeptidesFileWriterConfig config) throws Exception
  {
    return write(parent, config, experiment());
  }

  private List<String> write(MScanAppFrame parent, PeptidesFileWriterConfig config, Experiment experiment) throws Exception
  {
    File file = new File(mFolder.getRoot(), "peptides.txt");
    new PeptidesFileWriterWorker(parent, file.getPath(), config, experiment, 0, 0, new RTPredictor(1), null).construct();
    return Files.readAllLines(file.toPath());
  }

  @Test
  public void peptideListIsFilteredSortedAndPredicted() throws Exception
  {
    PeptidesFileWriterConfig config = new PeptidesFileWriterConfig();
    config.mScoreThreshold = 10;
    config.mSortMode = 4;
    config.mPeptideIp = true;
    config.mPeptideRtPred = true;
    List<String> lines = write(null, config);

    assertEquals("Sequence\tCalc. mass\tMass\tm/z\tCharge\tScore\tq-value\tpI\tPred. RT\tProteins", lines.get(0));
    // The expected output is a header plus three rows. PEPTIDEK stays as two rows, one per charge.
    // LLLLLLK from both samples becomes one row with its higher score 25.0. AAAAK is gone, and the
    // rows run by score, 50, 40, 25.
    assertEquals(4, lines.size());
    // pI and predicted RT are computed with the same library calls, so the row can be matched
    // without hard-coding those values.
    assertEquals("PEPTIDEK\t1008.0\t1008.0\t505.007276\t2\t50.0\t1.0\t" + AminoAcidFeatures.getPi("PEPTIDEK", null) + "\t"
      + new RTPredictor(1).getRt("PEPTIDEK") + "\tP1", lines.get(1));
    assertEquals("PEPTIDEK\t3", lines.get(2).split("\t")[0] + "\t" + lines.get(2).split("\t")[4]);
    assertEquals("LLLLLLK\t25.0\tP1;P2", lines.get(3).split("\t")[0] + "\t" + lines.get(3).split("\t")[5] + "\t" + lines.get(3).split("\t")[9]);
  }

  @Test
  public void msparkyListHasMedianRt() throws Exception
  {
    PeptidesFileWriterConfig config = new PeptidesFileWriterConfig();
    config.mFormat = 1;
    config.mScoreThreshold = 10;
    config.mSortMode = 2;
    // RT is the median over both samples: PEPTIDEK's 10 and 12 give 11.0 for both charge rows, and
    // LLLLLLK's 30 and 32 give 31.0. At charge 3, m/z is (1008 + 3 × 1.007276) / 3 = 337.007276.
    assertEquals("[Sequence\tm/z\tCharge\tRT, PEPTIDEK\t505.007276\t2\t11.0, PEPTIDEK\t337.007276\t3\t11.0, LLLLLLK\t504.507276\t2\t31.0]",
      write(null, config).toString());
  }

  @Test
  public void proteinListCountsPeptidesOverSamples() throws Exception
  {
    PeptidesFileWriterConfig config = new PeptidesFileWriterConfig();
    config.mFormat = 2;
    config.mSortMode = 3;
    List<String> lines = write(null, config);

    assertEquals("ID\tName\tGene\tOrganism\tScore\tMass\tPeptides\tSequences", lines.get(0));
    // Each protein counts two distinct sequences across the samples; with no names or scores set
    // on the hits, the columns read NO NAME and 0.0.
    assertEquals("P2\tNO NAME\t \t \t0.0\t0.0\t2\tAAAAK, LLLLLLK", lines.get(1));
    assertEquals("P1\tNO NAME\t \t \t0.0\t0.0\t2\tLLLLLLK, PEPTIDEK", lines.get(2));
  }

  @Test
  public void proteinListTakesTheMassOfTheSampleThatHasIt() throws Exception
  {
    PeptidesFileWriterConfig config = new PeptidesFileWriterConfig();
    config.mFormat = 2;
    config.mSortMode = 3;
    Experiment experiment = experiment();
    // only the first sample knows P1's mass, as a Mascot sample beside an MScanDb one
    experiment.getSample(0, 0).getProtein("P1").setMass(12980.42);
    List<String> lines = write(null, config, experiment);

    assertEquals("P1\t12980.42", lines.get(2).split("\t")[0] + "\t" + lines.get(2).split("\t")[5]);
  }

  @Test
  public void selectedOnlyTakesTheSelectionOfTheWindow() throws Exception
  {
    PeptidesFileWriterConfig config = new PeptidesFileWriterConfig();
    MScan parent = new MScan();
    Vector<MsMsPeptideHit> selected = new Vector<MsMsPeptideHit>();
    selected.add(new MsMsPeptideHit("LLLLLLK", null));
    // The selection is read from the parent window, so this test needs a real MScan instead of the
    // null parent used elsewhere, and disposes it after writing.
    parent.setSelectedPeptides(selected);
    config.mSelectedOnly = true;
    List<String> lines = write(parent, config);
    parent.dispose();

    assertEquals(2, lines.size());
    // Only LLLLLLK is written, with score 20.0, the value from s1, not the 25.0 from s2 that the
    // thresholded list keeps.
    assertEquals("LLLLLLK\t20.0", lines.get(1).split("\t")[0] + "\t" + lines.get(1).split("\t")[5]);
  }
}
