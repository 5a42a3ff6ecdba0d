package ixvevo.ui.threads;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own and then finished() on the event dispatch thread. The
 * thread is not a daemon, so a command-line main may return right after start() and the task still
 * ends. If construct() throws, finished() is not called.
 */
public abstract class MScanSwingWorker
{
  private Thread mThread = null;

  public MScanSwingWorker()
  {
  }

  public abstract Object construct();

  public void finished()
  {
  }

  public void start()
  {
    mThread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        construct();
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            finished();
          }
        });
      }
    });
    // A thread started from a daemon would be one too.
    mThread.setDaemon(false);
    mThread.start();
  }

  /**
   * Interrupts the construct() thread, which a task may poll with Thread.interrupted().
   */
  public void interrupt()
  {
    if (mThread != null) mThread.interrupt();
  }
}
