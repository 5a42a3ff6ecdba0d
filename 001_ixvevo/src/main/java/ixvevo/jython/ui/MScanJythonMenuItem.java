package ixvevo.jython.ui;

import javax.swing.JMenuItem;

/**
 * A menu item that stands for a Python script, named after it.
 */
public class MScanJythonMenuItem extends JMenuItem
{
  private static final long serialVersionUID = 1L;

  private String mFilename = null;


  /**
   * @param filename The script's file name without ".py".
   */
  public MScanJythonMenuItem(String filename)
  {
    super(filename);
    mFilename = filename;
  }


  public String getFilename()
  {
    return mFilename;
  }
}
