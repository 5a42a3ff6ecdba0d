/*
 * Calls a worker's dialog helpers from a background thread while the worker has locked the frame,
 * the way a running worker would. The answer helper waits for the JOptionPane to show and sets its
 * value. It then checks that the helper returns and that the lock, with its wait cursor, is back
 * in place. Further tests cover an internal modal dialog that hands back its result, and an
 * exception group that shows an uncaught error in a text frame and leaves the frame unlocked.
 */
package ixvevo.ui.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ixvevo.common.MScanExceptionGroup;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.SwingTests;
import ixvevo.ui.dialogs.MScanExternalTextFrame;
import ixvevo.ui.dialogs.MScanInternalDialogFrame;

public class MScanWorkerDialogsTest
{
  private MScanAppFrame mFrame = null;
  private MScanWorker mWorker = null;

  @Before
  public void setUp() throws Exception
  {
    mFrame = SwingTests.showFrame();
    // Any worker bound to the frame serves here; only lockGui and the dialog helpers are used.
    mWorker = new GcWorker(mFrame);
    // a busy window: locked, with the wait cursor
    SwingTests.onEdt(() ->
    {
      mWorker.lockGui("Busy");
      return null;
    });
  }

  @After
  public void tearDown()
  {
    mFrame.dispose();
  }

  /**
   * Calls the dialog helper off the event thread, as a worker does, picks the answer in the option
   * pane it shows and returns the helper's result. An internal dialog lifts the glass panel meanwhile
   * (it would block the desktop); a dialog window of its own does not need to.
   */
  private <T> T answer(Callable<T> dialog, Object answer, boolean internal) throws Exception
  {
    FutureTask<T> task = new FutureTask<T>(dialog);
    // The helper blocks until the dialog is answered, so it runs on its own thread and the test
    // thread stays free to answer it.
    new Thread(task).start();
    JOptionPane pane = SwingTests.waitFor(JOptionPane.class);
    assertEquals(!internal, SwingTests.onEdt(() -> mFrame.mGlassPanel.isActive()));
    SwingTests.onEdt(() ->
    {
      // Setting the pane's value is expected to close the dialog. The helper then returns that
      // option's position in the options array: "Cancel" gives 1 and "Skip" gives 0.
      pane.setValue(answer);
      return null;
    });
    // Bounded so a dialog that never closes fails the test instead of hanging it.
    T result = task.get(10, TimeUnit.SECONDS);
    // locked again as before, wait cursor included
    assertEquals(List.of(true, true), SwingTests.onEdt(() -> List.of(mFrame.mGlassPanel.isActive(), mFrame.mGlassPanel.isWaitCursor())));
    return result;
  }

  @Test
  public void internalOptionDialog() throws Exception
  {
    int option = answer(() -> mWorker.showInternalOptionDialog(mFrame.getDesktop(), "File not found", "Test", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] { "Skip", "Cancel" }, "Cancel"), "Cancel", true);
    assertEquals(1, option);
  }

  @Test
  public void parentOptionDialog() throws Exception
  {
    int option = answer(() -> mWorker.showOptionDialog(mFrame, "File not found", "Test", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] { "Skip", "Cancel" }, "Cancel"), "Skip", false);
    assertEquals(0, option);
  }

  @Test
  public void internalMessageDialog() throws Exception
  {
    answer(() ->
    {
      mWorker.showInternalMessageDialog(mFrame.getDesktop(), "Done", "Test", JOptionPane.INFORMATION_MESSAGE, null);
      return null;
    }, JOptionPane.OK_OPTION, true);
  }

  @Test
  public void internalModalDialogReturnsResult() throws Exception
  {
    MScanInternalDialogFrame dialog = SwingTests.onEdt(() -> new MScanInternalDialogFrame(mFrame.getDesktop(), "Pick"));
    // Expected to block until the dialog is disposed, then return the result set on it.
    FutureTask<Object> task = new FutureTask<Object>(() -> mWorker.showInternalModalDialog(dialog));
    new Thread(task).start();
    // The result is set only once the dialog is showing, so the helper is already waiting on it.
    SwingTests.waitFor(MScanInternalDialogFrame.class);
    SwingTests.onEdt(() ->
    {
      dialog.setResult("uniprot");
      dialog.dispose();
      return null;
    });
    assertEquals("uniprot", task.get(10, TimeUnit.SECONDS));
  }

  @Test
  public void exceptionGroupShowsTheError() throws Exception
  {
    MScanExceptionGroup group = new MScanExceptionGroup();
    // The thread is built with the exception group and tied to the frame. The group is then given
    // that thread, so an uncaught exception in any thread of the group can reach the frame.
    MScanThread thread = new MScanThread(group, new String[0]);
    thread.setInstance(mFrame);
    group.setThread(thread);
    Thread failing = new Thread(group, () ->
    {
      throw new IllegalStateException("broken index");
    });
    failing.start();
    // The thread has ended, but the error frame may appear later, so waitFor polls for it. The log
    // is expected to begin with the exception's toString, and the glass panel is expected to be
    // inactive.
    failing.join();
    MScanExternalTextFrame log = SwingTests.waitFor(MScanExternalTextFrame.class);
    String text = SwingTests.onEdt(() -> SwingTests.find(log, JTextArea.class).getText());
    assertTrue(text, text.startsWith("java.lang.IllegalStateException: broken index"));
    assertFalse(SwingTests.onEdt(() -> mFrame.mGlassPanel.isActive()));
    log.dispose();
  }
}
