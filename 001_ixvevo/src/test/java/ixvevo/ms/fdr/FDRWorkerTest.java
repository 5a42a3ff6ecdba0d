/*
 * Runs FDRWorker on samples built with the FDRToolsTest helpers and checks the q-values it writes
 * into their assignments. The cases are per sample, with samples merged, and with the decoy flags
 * taken from the database setting instead of setDecoy. The worker runs on its own thread. A latch
 * released by the listener's workerFinished makes each test wait for the end before it reads
 * results.
 */
package ixvevo.ms.fdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ixvevo.common.MScanException;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

public class FDRWorkerTest
{
  private static Sample sample(String name, Object... scoresAndProteins)
  {
    Sample sample = new Sample(name);
    MsMsQuery[] queries = FDRToolsTest.queries(scoresAndProteins);
    // Proteins starting with REV_ are flagged as decoys before the worker sees them.
    FDRTools.setDecoy(queries, new String[] { "REV_" });
    // an empty slot, as samples have for queries that are not read
    MsMsQuery[] slots = new MsMsQuery[queries.length + 1];
    System.arraycopy(queries, 0, slots, 1, queries.length);
    sample.setQueries(slots, false);
    return sample;
  }

  private static FDRWorker run(boolean merge, Sample... samples) throws InterruptedException
  {
    FDRConfig config = new FDRConfig();
    config.setMergeSamples(merge);
    return run(config, samples);
  }

  private static FDRWorker run(FDRConfig config, Sample... samples) throws InterruptedException
  {
    final CountDownLatch done = new CountDownLatch(1);
    FDRWorker worker = new FDRWorker(null, samples, config);
    worker.addWorkerListener(new MScanWorkerListener()
    {
      // workerError does nothing, so a run that never calls workerFinished shows only as await
      // returning false after 10 seconds.
      public void workerFinished(MScanWorker worker) { done.countDown(); }
      public void workerError(MScanWorker worker, MScanException mse) { }
    });
    worker.start();
    assertTrue(done.await(10, TimeUnit.SECONDS));
    return worker;
  }

  @Test
  public void qValuesOverSamples() throws Exception
  {
    Sample a = sample("a", 30.0, "P1", 20.0, "REV_P2", 10.0, "P3");
    Sample b = sample("b", 25.0, "REV_P4", 15.0, "P5");
    FDRWorker worker = run(false, a, b);

    // Unmerged, there is one q-value table per sample. Sample a is 30 T, 20 D, 10 T: ratios 0, 1,
    // 1/2 give q-values 0, 1/2, 1/2. Sample b starts with its decoy at 25 and ends at 1/1, so both
    // its q-values are 1.
    assertEquals(2, worker.getQValues().size());
    assertArrayEquals(new double[] { 0, 0.5, 0.5 }, FDRToolsTest.qValues(a.getQueries(true)), 1e-9);
    assertArrayEquals(new double[] { 1, 1 }, FDRToolsTest.qValues(b.getQueries(true)), 1e-9);

    // The same samples run again, and this run overwrites their q-values.
    worker = run(true, a, b);
    // merged: 30 T, 25 D, 20 D, 15 T, 10 T
    assertEquals(1, worker.getQValues().size());
    // The merged ratios are 0, 1, 2, 1, 2/3, so every q-value below the top score takes the last
    // 2/3.
    assertArrayEquals(new double[] { 0, 2 / 3.0, 2 / 3.0 }, FDRToolsTest.qValues(a.getQueries(true)), 1e-9);
    assertArrayEquals(new double[] { 2 / 3.0, 2 / 3.0 }, FDRToolsTest.qValues(b.getQueries(true)), 1e-9);
    assertTrue(worker.getProgressMsg().contains("Merged samples: 2"));
  }

  @Test
  public void decoyFlagsOfTheDatabase() throws Exception
  {
    // as read from a search of a concatenated target/decoy database (0): no decoy flags yet
    Sample a = sample("a", 30.0, "P1", 20.0, "REV_P2", 10.0, "P3");
    for (MsMsQuery query : a.getQueries(true))
      query.getAssignment().setDecoy(0);
    FDRConfig config = new FDRConfig();
    config.setDatabase(0);
    run(config, a);
    // With database 0 and every flag 0, the result must match the one from the flags set by
    // setDecoy.
    assertArrayEquals(new double[] { 0, 0.5, 0.5 }, FDRToolsTest.qValues(a.getQueries(true)), 1e-9);

    // Mascot's own decoy search flags its decoys 3 and its targets 4, kept with another database
    for (MsMsQuery query : a.getQueries(true))
      query.getAssignment().setDecoy(query.getNr() == 2 ? 3 : 4);
    config.setDatabase(1);
    run(config, a);
    // Flags 3 and 4 with database 1 must give the same q-values as before, with query 2, holding
    // REV_P2, as the decoy.
    assertArrayEquals(new double[] { 0, 0.5, 0.5 }, FDRToolsTest.qValues(a.getQueries(true)), 1e-9);
  }
}
