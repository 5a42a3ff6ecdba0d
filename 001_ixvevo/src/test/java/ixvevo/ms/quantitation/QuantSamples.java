/*
 * Builds the shared inputs for the quantitation tests. query makes a query with a single scored
 * assignment tied to the given proteins, and sample wraps queries in a sample whose header names
 * the quantitation method. run starts a worker and blocks until the worker reports that it has
 * finished.
 */
package ixvevo.ms.quantitation;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ixvevo.common.MScanException;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

/**
 * Samples for the quantitation tests.
 */
public final class QuantSamples
{
  /**
   * Not meant to be created; only the static helpers are used.
   */
  private QuantSamples()
  {
  }

  /**
   * Query nr (score 50, the given precursor mass) of the peptide of the proteins.
   */
  public static MsMsQuery query(int nr, String sequence, double mass, String... proteins)
  {
    MsMsQuery query = new MsMsQuery(nr);
    MsMsAssignment assignment = new MsMsAssignment(sequence, null);

    // Every query gets the same score of 50.
    assignment.setScore(50);
    for (String id : proteins)
    {
      // One protein hit is added per id, so passing several ids makes the peptide shared between
      // those proteins.
      assignment.addProteinHit(new MsMsProteinHit(id), null);
    }
    query.addAssignment(assignment, false);
    query.setMass(mass);
    return query;
  }

  public static Sample sample(String quantitation, MsMsQuery... queries)
  {
    Sample sample = new Sample("test");
    MsMsFileHeader header = new MsMsFileHeader();

    // The quantitation name, such as "iTRAQ 4plex", is what configs created from this sample read;
    // the tests also pass null.
    header.setQuantitation(quantitation);
    sample.setHeader(header);
    sample.setQueries(queries, true);
    return sample;
  }

  /**
   * Runs the worker (no parent) until its listeners are told it finished.
   */
  public static void run(MScanWorker worker) throws InterruptedException
  {
    // The latch is counted down once, from workerFinished.
    final CountDownLatch done = new CountDownLatch(1);

    worker.addWorkerListener(new MScanWorkerListener()
    {
      public void workerFinished(MScanWorker worker) { done.countDown(); }
      // Errors are ignored, so a worker that fails without finishing makes the await below time
      // out and the assertion fail.
      public void workerError(MScanWorker worker, MScanException mse) { }
    });
    worker.start();
    // await returns false if ten seconds pass without the finish call.
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }
}
