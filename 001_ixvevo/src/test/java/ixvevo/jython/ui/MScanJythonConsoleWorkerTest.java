/*
 * Starts the console worker with a session that holds an Experiment named "e1" as "exp", and waits
 * on a latch until the worker reports that it has finished. Each test then drives the console's
 * Swing text field and reads back its text area, all on the event dispatch thread. The tests cover
 * a single statement, a multi-line block with its continuation prompt and a runtime error. They
 * also cover the menu item case, where the worker's interpreter writes to the console and the
 * title names the script file.
 */
package ixvevo.jython.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import ixvevo.common.MScanException;
import ixvevo.jython.MScanJythonSession;
import ixvevo.ms.exp.Experiment;
import ixvevo.ui.SwingTests;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

public class MScanJythonConsoleWorkerTest
{
  private MScanJythonConsoleWorker mWorker = null;

  private MScanJythonConsole start(MScanJythonMenuItem menuItem) throws Exception
  {
    // Only workerFinished counts down; an error leaves the latch at 1, so await times out after 60
    // seconds and the assertion fails.
    CountDownLatch done = new CountDownLatch(1);
    MScanJythonSession session = new MScanJythonSession(null);
    // Python code in the console refers to this object by the name "exp".
    session.setObject("exp", new Experiment("e1"));
    mWorker = new MScanJythonConsoleWorker(null, session, menuItem);
    mWorker.addWorkerListener(new MScanWorkerListener()
    {
      public void workerFinished(MScanWorker w) { done.countDown(); }
      public void workerError(MScanWorker w, MScanException e) { }
    });
    mWorker.start();
    assertTrue(done.await(60, TimeUnit.SECONDS));
    return mWorker.getConsole();
  }

  /**
   * Pressing Enter is simulated by postActionEvent, which fires the field's action listeners; the
   * whole transcript is returned so the caller can check the echo and the prompt.
   */
  private static String type(MScanJythonConsole console, String line) throws Exception
  {
    return SwingTests.onEdt(() ->
    {
      JTextField input = SwingTests.find(console, JTextField.class);
      input.setText(line);
      input.postActionEvent();
      return SwingTests.find(console, JTextArea.class).getText();
    });
  }

  @After
  public void close() throws Exception
  {
    // Swing components are disposed on the event thread, and mWorker is the worker from the latest
    // start call.
    SwingTests.onEdt(() ->
    {
      mWorker.getConsole().dispose();
      return null;
    });
  }

  @Test
  public void consoleRunsALineWithTheSessionObjects() throws Exception
  {
    MScanJythonConsole console = start(null);

    // The transcript holds the prompt and the echoed line, the output, then a new ">>> " prompt.
    assertEquals(">>> print exp.getName()\ne1\n>>> ", type(console, "print exp.getName()"));
  }

  @Test
  public void blockRunsOnceCompleteAndErrorsShowInTheConsole() throws Exception
  {
    MScanJythonConsole console = start(null);

    // An unfinished for header is buffered, not run.
    type(console, "for i in range(2):");
    // Inside the block, each line gets the continuation prompt "... ".
    assertTrue(type(console, "  print i * 10").endsWith("... "));
    // The empty line completes the block, which then runs once and prints 0 and 10.
    assertTrue(type(console, "").endsWith("\n0\n10\n>>> "));
    // The error text goes into the console, and the console then shows a fresh prompt.
    String text = type(console, "1 / 0");
    assertTrue(text, text.contains("ZeroDivisionError") && text.endsWith(">>> "));
  }

  @Test
  public void menuItemGetsAnInterpreterWritingToTheConsole() throws Exception
  {
    MScanJythonConsole console = start(new MScanJythonMenuItem("script"));

    // Code run through the interpreter shows only its output in the text area, with no prompt or
    // echoed line, as the exact "e1\n" shows.
    mWorker.getInterpreter().exec("print exp.getName()");
    // The title takes the menu item name "script" and adds ".py".
    assertEquals("Jython Console: script.py", console.getTitle());
    assertEquals("e1\n", SwingTests.onEdt(() -> SwingTests.find(console, JTextArea.class).getText()));
  }
}
