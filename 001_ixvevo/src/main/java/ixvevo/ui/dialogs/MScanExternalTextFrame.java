package ixvevo.ui.dialogs;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ixvevo.ui.MScanAppFrame;

/**
 * A window of its own, outside the desktop, that shows a read-only text (for example an error's
 * stack trace). It shows itself when built; the owner may be null.
 */
public class MScanExternalTextFrame extends JDialog
{
  private static final long serialVersionUID = 1L;

  private JTextArea mTextArea = null;

  public MScanExternalTextFrame(MScanAppFrame owner, String title, Dimension size)
  {
    super(owner, title, false);
    mTextArea = new JTextArea();
    mTextArea.setEditable(false);
    add(new JScrollPane(mTextArea));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(size);
    setLocationRelativeTo(owner);
    setVisible(true);
  }

  public void setText(String text)
  {
    mTextArea.setText(text);
    mTextArea.setCaretPosition(0);
  }
}
