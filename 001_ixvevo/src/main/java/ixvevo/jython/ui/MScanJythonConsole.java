package ixvevo.jython.ui;

import java.awt.BorderLayout;
import java.io.Writer;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.python.core.PySystemState;
import org.python.util.InteractiveInterpreter;

import ixvevo.jython.MScanJythonSession;
import ixvevo.jython.MScanJythonTools;

/**
 * A window that shows Python output in a text area. A standalone console has its own interpreter
 * with the session's objects bound, and runs each line typed in its input field; otherwise it only
 * shows what a script run elsewhere writes to getOut() and getErr(). It shows itself when built.
 */
public class MScanJythonConsole extends JFrame
{
  private static final long serialVersionUID = 1L;

  private JTextArea mOutput = new JTextArea();
  private JTextField mInput = new JTextField();
  private InteractiveInterpreter mInterpreter = null;
  private StringBuilder mBuffer = new StringBuilder();
  private Writer mOut = new Writer()
  {
    public void write(char[] chars, int offset, int length)
    {
      mOutput.append(new String(chars, offset, length));
    }

    public void flush()
    {
    }

    public void close()
    {
    }
  };


  public MScanJythonConsole(MScanJythonSession session, boolean standalone)
  {
    super("Jython Console");
    mOutput.setEditable(false);
    add(new JScrollPane(mOutput), BorderLayout.CENTER);
    if (standalone)
    {
      mInterpreter = new InteractiveInterpreter(null, new PySystemState());
      mInterpreter.setOut(mOut);
      mInterpreter.setErr(mOut);
      MScanJythonTools.initInterpreter(mInterpreter, session);
      mInput.addActionListener(e -> runLine(mInput.getText()));
      add(mInput, BorderLayout.SOUTH);
      mOutput.append(">>> ");
    }
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(600, 400);
    SwingUtilities.invokeLater(() -> setVisible(true));
  }


  /**
   * Runs a line, or gathers it while a statement goes on over more lines.
   */
  private void runLine(String line)
  {
    mInput.setText("");
    mOutput.append(line + "\n");
    if (mBuffer.length() > 0)
    {
      mBuffer.append("\n");
    }
    mBuffer.append(line);
    if (!mInterpreter.runsource(mBuffer.toString(), "<console>"))
    {
      mBuffer.setLength(0);
    }
    mOutput.append((mBuffer.length() > 0) ? "... " : ">>> ");
  }


  public Writer getOut()
  {
    return mOut;
  }


  public Writer getErr()
  {
    return mOut;
  }
}
