/*
 * Runs MScanCalcWorker and MScanMtWorker subclasses and observes them through a Listener whose
 * latch is released in workerFinished. Each test waits on that latch, with a 10 s limit, before
 * reading what the worker recorded. The tests cover a worker with no parent frame calling every
 * GUI helper, a worker reporting progress to a shown frame, an interrupt reaching the running
 * calcValue, and a multi-threaded worker running four sub-workers.
 */
package ixvevo.ui.threads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ixvevo.common.MScanException;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.SwingTests;
import ixvevo.ui.interfaces.MScanWorkerListener;

public class MScanWorkerTest
{
  /**
   * Records what a worker tells its listeners.
   */
  static class Listener implements MScanWorkerListener
  {
    /**
     * The latch counts down once, on finish. mError holds only the last error reported, and
     * mFinished captures isFinished as it stands during the callback.
     */
    CountDownLatch mDone = new CountDownLatch(1);
    MScanException mError = null;
    boolean mFinished = false;

    @Override
    public void workerFinished(MScanWorker worker)
    {
      mFinished = worker.isFinished();
      mDone.countDown();
    }

    @Override
    public void workerError(MScanWorker worker, MScanException mse)
    {
      mError = mse;
    }

  }

  /**
   * Starts the worker and waits for its end.
   */
  private static Listener run(MScanWorker worker) throws InterruptedException
  {
    Listener listener = new Listener();
    worker.addWorkerListener(listener);
    worker.start();
    // Fails rather than hangs if workerFinished never fires.
    assertTrue(listener.mDone.await(10, TimeUnit.SECONDS));
    return listener;
  }

  @Test
  public void runsWithNoWindow() throws Exception
  {
    // Starts as true, so reading false afterwards shows that calcValue ran on a non-daemon thread.
    final boolean[] daemon = { true };
    MScanWorker worker = new MScanCalcWorker(null)
    {
      @Override
      public Object calcValue()
      {
        daemon[0] = Thread.currentThread().isDaemon();
        // With a null parent, these calls must not fail. Afterwards the progress message holds the
        // area text, and mProgress holds 50.
        lockGui("Reading");
        updateProgress("Half", 50d);
        updateProgressArea("line 1 skipped\n");
        notifyError(new MScanException("Bad line 1"));
        unlockGui();
        return "Done";
      }
    };
    Listener listener = run(worker);
    assertFalse(daemon[0]);
    assertTrue(listener.mFinished);
    assertEquals("Bad line 1", listener.mError.toString());
    assertEquals("line 1 skipped\n", worker.getProgressMsg());
    assertEquals(50d, worker.mProgress, 0);
  }

  @Test
  public void reportsToParentFrame() throws Exception
  {
    MScanAppFrame frame = SwingTests.showFrame();
    final List<Object> seen = new ArrayList<Object>();
    MScanWorker worker = new MScanCalcWorker(frame)
    {
      @Override
      public Object calcValue()
      {
        lockGui("Reading");
        // The number and the text go to separate places: the test expects value 40 and text "Half
        // way" in the status bar.
        updateProgress(40);
        updateProgress("Half way");
        try
        {
          // runs after the updates queued above
          seen.addAll(SwingTests.onEdt(() -> List.of(mGlassPanel.isActive(), mStatusBar.getText(), getProgress())));
        }
        catch (Exception e)
        {
          // calcValue declares no checked exceptions, so the failure from onEdt is rethrown
          // unchecked.
          throw new RuntimeException(e);
        }
        unlockGui();
        return "Done";
      }
    };
    run(worker);
    assertEquals(List.of(true, "Half way", 40), seen);
    // After unlockGui and the finish, the frame is expected to be back at rest: glass panel off,
    // text empty, value 0.
    assertEquals(List.of(false, "", 0), SwingTests.onEdt(() -> List.of(frame.mGlassPanel.isActive(), frame.mStatusBar.getText(), frame.mStatusBar.getValue())));
    frame.dispose();
  }

  @Test
  public void interruptReachesTask() throws Exception
  {
    final CountDownLatch running = new CountDownLatch(1);
    MScanWorker worker = new MScanCalcWorker(null)
    {
      @Override
      public Object calcValue()
      {
        running.countDown();
        // Thread.interrupted reads and clears the flag. The loop ends only if worker.interrupt()
        // reaches the thread that runs calcValue.
        while (!Thread.interrupted())
          Thread.onSpinWait();
        updateProgressArea("stopped");
        return "Stopped";
      }
    };
    Listener listener = new Listener();
    worker.addWorkerListener(listener);
    worker.start();
    // Waiting here ensures the interrupt is sent only after calcValue has started spinning.
    running.await();
    worker.interrupt();
    assertTrue(listener.mDone.await(10, TimeUnit.SECONDS));
    assertEquals("stopped", worker.getProgressMsg());
  }

  @Test
  public void mtWorkerRunsSubWorkersInParallel() throws Exception
  {
    // Each sub-worker writes only its own index k, so no two share an element. The result 0, 1, 4,
    // 9 shows that all four ran before the finish.
    final int[] squares = new int[4];
    List<MScanCalcWorker> threads = new ArrayList<MScanCalcWorker>();
    for (int i = 0; i < squares.length; i++)
    {
      final int k = i;
      threads.add(new MScanCalcWorker(null)
      {
        @Override
        public Object calcValue()
        {
          squares[k] = k * k;
          return null;
        }
      });
    }
    // An empty anonymous subclass; the sub-workers passed to setThreads do the work.
    MScanMtWorker worker = new MScanMtWorker(null)
    {
    };
    worker.setThreads(threads);
    run(worker);
    assertArrayEquals(new int[] { 0, 1, 4, 9 }, squares);
    // The test expects each sub-worker's id to be its list position as a string: "3" for the
    // fourth.
    assertEquals("3", threads.get(3).getId());
  }
}
