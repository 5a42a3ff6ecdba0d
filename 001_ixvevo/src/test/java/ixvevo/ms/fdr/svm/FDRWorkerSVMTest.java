/*
 * Runs FDRWorkerSVM on synthetic samples where score alone separates targets from decoys poorly
 * but mass error separates them well, and checks that the final q-values beat the first pass. Each
 * run builds its configuration through MScanParameters or the database setting and waits for the
 * worker's thread through a listener latch. It then compares the first-pass table against the
 * final table and the q-values written into the assignments. The variants cover several models,
 * one model with value grids, decoy flags left to the database setting, and a three-query sample.
 */
package ixvevo.ms.fdr.svm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ixvevo.common.MScanException;
import ixvevo.common.MScanParameters;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.fdr.FDRTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineSearchConfig;
import ixvevo.ms.msms.dbengines.DbEngineTools;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

public class FDRWorkerSVMTest
{
  /**
   * For i = 0, 3, ..., 87 the target is wrong (i % 3 == 0): 30 wrong and 60 right targets.
   */
  private static final int QUERIES = 90;

  // Every query has a target and a decoy assignment. In 2 of 3 queries the target is right: its
  // score overlaps the decoys' (20-60 against 10-35) but its mass error is tiny, the decoys' large.
  // The wrong targets look like decoys.
  private static Sample sample()
  {
    // A fixed seed makes every run build the same scores and errors, so the counts asserted below
    // repeat.
    Random rnd = new Random(7);
    MsMsQuery[] queries = new MsMsQuery[QUERIES];
    for (int i = 0; i < QUERIES; i++)
    {
      queries[i] = new MsMsQuery(i + 1);
      // Masses climb by 15 and retention times by 20 s per query.
      queries[i].setMass(900 + 15 * i);
      queries[i].setCharge(2);
      queries[i].setCandidatesCount(100);
      queries[i].setRtInSec(600 + 20 * i);
      boolean right = i % 3 != 0;
      double target = right ? 20 + 40 * rnd.nextDouble() : 10 + 25 * rnd.nextDouble();
      double decoy = 10 + 25 * rnd.nextDouble();
      double targetError = right ? 0.002 * rnd.nextGaussian() : 0.3 + 0.5 * rnd.nextDouble();
      add(queries[i], "PEPTIDE" + (char) ('A' + i % 20) + "K", "sp|P" + i, target, targetError);
      // The decoy protein is the target's id prefixed with REV_, which setDecoy below flags as a
      // decoy.
      add(queries[i], "KEDITPEP" + (char) ('A' + i % 20), "REV_sp|P" + i, decoy, 0.3 + 0.5 * rnd.nextDouble());
    }
    FDRTools.setDecoy(queries, new String[] {"REV_"});
    Sample sample = new Sample("svm_fdr");
    sample.setHeader(DbEngineTools.createSampleHeader(new DbEngineSearchConfig()));
    sample.setQueries(queries, false);
    return sample;
  }

  private static void add(MsMsQuery query, String sequence, String protein, double score, double massError)
  {
    MsMsAssignment assignment = new MsMsAssignment(sequence, null);
    assignment.setScore(score);
    // The delta is score - 10. calcMass is the query mass minus massError, so massError is the
    // measured minus the calculated mass.
    assignment.setScoreDelta(score - 10);
    assignment.setCalcMass(query.getMass() - massError);
    assignment.addProteinHit(new MsMsProteinHit(protein), null);
    query.addAssignment(assignment, true);
  }

  // decoy flags as a reader leaves them: d for the decoys, t for the targets
  private static void flag(Sample sample, int d, int t)
  {
    // Only flag 1, which setDecoy leaves on REV_ proteins, maps to d and every other flag maps to
    // t, so this must run after setDecoy.
    for (MsMsQuery query : sample.getQueries())
      for (MsMsAssignment assignment : query.getAssignmentsList())
        assignment.setDecoy(assignment.getDecoy() == 1 ? d : t);
  }

  private static FDRWorkerSVM run(Sample sample, MScanParameters params) throws InterruptedException
  {
    FDRConfigSVM config = new FDRConfigSVM();
    config.setParameters(params);
    return run(sample, config);
  }

  // The worker as MScanDb runs it: null parent, started, its end told to a listener.
  private static FDRWorkerSVM run(Sample sample, FDRConfigSVM config) throws InterruptedException
  {
    // Each run gets a new one-sample array and a null parent.
    FDRWorkerSVM worker = new FDRWorkerSVM(null, new Sample[] {sample}, config);
    final CountDownLatch done = new CountDownLatch(1);
    worker.addWorkerListener(new MScanWorkerListener()
    {
      public void workerFinished(MScanWorker w) { done.countDown(); }
      public void workerError(MScanWorker w, MScanException mse) { }
    });
    worker.start();
    // workerError does nothing, so a failed run shows as the latch not released within 60 seconds.
    assertTrue("worker did not finish", done.await(60, TimeUnit.SECONDS));
    return worker;
  }

  // targets with q-value at most 0.01 in a q-values table
  private static int targetsBelow(double[][] table)
  {
    int count = 0;
    // Row 3 holds the q-values and row 4 the decoy flags, with 0 for a target.
    for (int i = 0; i < table[3].length; i++)
      if (table[4][i] == 0 && table[3][i] <= 0.01) count++;
    return count;
  }

  private static void assertSeparated(Sample sample, FDRWorkerSVM worker)
  {
    double[][] first = worker.getFirstPassQValues().get(0), svm = worker.getQValues().get(0);
    // The SVM table has one entry per assignment, target and decoy, of all 90 queries: 180.
    assertEquals(2 * QUERIES, svm[3].length);
    // The first pass must leave some of the 60 right targets above 1 percent, so the final pass
    // has something to improve.
    assertTrue(targetsBelow(first) + " targets in the first pass", targetsBelow(first) < 2 * QUERIES / 3);
    // every right target under the threshold, every decoy over it
    int right = 0;
    // Query numbers are i + 1, so a right target (i % 3 != 0) has nr % 3 != 1.
    for (MsMsQuery query : sample.getQueries())
      for (MsMsAssignment assignment : query.getAssignmentsList())
      {
        if (assignment.getDecoy() == 1) assertTrue(assignment.getQValue() > 0.01);
        else if (query.getNr() % 3 != 1 && assignment.getQValue() <= 0.01) right++;
      }
    // All 60 right targets must reach a q-value of at most 0.01.
    assertEquals(2 * QUERIES / 3, right);
  }

  @Test
  public void svmQValuesWithCrossValidatedModels() throws InterruptedException
  {
    Sample sample = sample();
    MScanParameters params = new MScanParameters();
    // Only fdr.svm.boost_iter and fdr.svm.models are set; the other keys keep the MScanParameters
    // defaults.
    params.setValue("fdr.svm.boost_iter", "2");
    params.setValue("fdr.svm.models", "3");
    assertSeparated(sample, run(sample, params));
  }

  @Test
  public void svmQValuesWithOneOptimizedModel() throws InterruptedException
  {
    Sample sample = sample();
    MScanParameters params = new MScanParameters();
    params.setValue("fdr.svm.models", "1");
    params.setValue("fdr.svm.optimize", "true");
    params.setValue("fdr.svm.kernel", "2");
    // These values are given as comma-separated lists of two each.
    params.setValue("fdr.svm.gamma", "0.5,5");
    params.setValue("fdr.svm.c", "1,10");
    params.setValue("fdr.svm.cneg_pos", "1,3");
    assertSeparated(sample, run(sample, params));
  }

  @Test
  public void svmQValuesWithDecoyFlagsOfTheDatabase() throws InterruptedException
  {
    // as read from a Mascot search of a concatenated target/decoy database (0): no flags yet
    Sample sample = sample();
    flag(sample, 0, 0);
    FDRConfigSVM config = new FDRConfigSVM();
    config.setDatabase(0);
    assertSeparated(sample, run(sample, config));

    // Mascot's own decoy search flags its decoys 3 and its targets 4, kept with another database
    sample = sample();
    flag(sample, 3, 4);
    config.setDatabase(1);
    // The same config object is reused with database 1 on a freshly built sample.
    assertSeparated(sample, run(sample, config));
  }

  @Test
  public void crossValidationFoldWithTiedQValuesFinishes() throws InterruptedException
  {
    Random rnd = new Random(2);
    MsMsQuery[] queries = new MsMsQuery[3];
    for (int i = 0; i < queries.length; i++)
    {
      queries[i] = new MsMsQuery(i + 1);
      queries[i].setMass(900 + 15 * i);
      queries[i].setCharge(2);
      queries[i].setCandidatesCount(100);
      queries[i].setRtInSec(600 + 20 * i);
      // Target and decoy scores share the range 20 to 40 under seed 2, and every decoy error is
      // 0.3.
      add(queries[i], "PEPTIDE" + (char) ('A' + i) + "K", "sp|P" + i, 20 + 20 * rnd.nextDouble(), 0.01 * rnd.nextGaussian());
      add(queries[i], "KEDITPEP" + (char) ('A' + i), "REV_sp|P" + i, 20 + 20 * rnd.nextDouble(), 0.3);
    }
    FDRTools.setDecoy(queries, new String[] {"REV_"});
    Sample sample = new Sample("tiny");
    sample.setHeader(DbEngineTools.createSampleHeader(new DbEngineSearchConfig()));
    sample.setQueries(queries, false);
    MScanParameters params = new MScanParameters();
    params.setValue("fdr.svm.models", "3");
    params.setValue("fdr.svm.boost_iter", "1");
    // With three queries and fdr.svm.models 3, the worker must still finish and give a table of 3
    // * 2 = 6 entries.
    assertEquals(6, run(sample, params).getQValues().get(0)[3].length);
  }
}
