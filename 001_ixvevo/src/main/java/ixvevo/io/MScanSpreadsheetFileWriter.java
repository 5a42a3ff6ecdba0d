package ixvevo.io;

import java.awt.Component;

import javax.swing.JTable;

import ixvevo.common.MScanException;
import ixvevo.ui.threads.MScanWorker;

/**
 * Base of the writers that put a JTable (or rows of strings) into a spreadsheet-like file.
 */
public abstract class MScanSpreadsheetFileWriter
{
  protected String mFilename = null;
  protected boolean mWriteHeader = true;

  protected MScanWorker mWorker = null;
  protected double mMinWorkerProgress = 0;
  protected double mMaxWorkerProgress = 100;

  public MScanSpreadsheetFileWriter(String filename, boolean writeHeader) throws MScanException
  {
    if (filename == null) throw new MScanException("Missing file name");
    mFilename = filename;
    mWriteHeader = writeHeader;
  }

  /**
   * The cell as the table shows it, for its font and colours.
   */
  protected Component getRendererComponent(JTable table, int row, int column)
  {
    return table.prepareRenderer(table.getCellRenderer(row, column), row, column);
  }

  /**
   * HTML cell text as plain text: tags go, &nbsp; and &amp; are decoded, and underlined parts (<u>) are
   * kept between '<' and '>', e.g. "<html>a <u>b</u> c</html>" gives "a <b> c".
   */
  protected String clearHtml(String html)
  {
    return html.replaceAll("(?i)<u>", "\u0001").replaceAll("(?i)</u>", "\u0002").replaceAll("<[^>]*>", "")
        .replace("&nbsp;", " ").replace("&amp;", "&")
        .replace('\u0001', '<').replace('\u0002', '>');
  }
}
