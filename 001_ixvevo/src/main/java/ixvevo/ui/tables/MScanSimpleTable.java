/*
 * A fixed model holds the rows, and only setData and paste change them. showColumn sets each
 * column's width from mColumnWidths, and getTableSize sums those widths and mMaxVisibleRows rows
 * to give a size that callers can set on the scroll pane.
 */
package ixvevo.ui.tables;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * A read-only table in a scroll pane, sized to show a given number of rows. Cells may hold HTML
 * text. mPopupMenu, when set, opens on a right click; pasting (Ctrl+V, tab-separated rows) replaces
 * the data only when allowed.
 */
public class MScanSimpleTable extends JScrollPane
{
  private static final long serialVersionUID = 1L;

  public JPopupMenu mPopupMenu = null;

  private JTable mTable = null;
  private DefaultTableModel mModel = null;
  private int[] mColumnWidths = null;
  private int mMaxVisibleRows = 0;
  /**
   * Pasting is on until setPasteAllowed(false).
   */
  private boolean mPasteAllowed = true;

  public MScanSimpleTable(String[] columnNames, int[] columnWidths, int maxVisibleRows)
  {
    mColumnWidths = columnWidths;
    mMaxVisibleRows = maxVisibleRows;
    // No cell can be edited in place, but paste and setData still write straight into the model.
    mModel = new DefaultTableModel(columnNames, 0)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    };
    mTable = new JTable(mModel);
    // Without auto-resize, columns keep the given widths and the pane scrolls sideways.
    mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // columnWidths must not name more columns than columnNames, or getColumn throws.
    for (int i = 0; i < columnWidths.length; i++)
      showColumn(i, true);
    mTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        // Both the press and the release are checked because platforms differ in which one is the
        // popup trigger.
        showPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        showPopup(e);
      }
    });
    // This binding sends Ctrl+V to paste() in place of the table's own paste action.
    mTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ctrl V"), "paste");
    mTable.getActionMap().put("paste", new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        paste();
      }
    });
    setViewportView(mTable);
  }

  public void setColumnAlignments(int[] alignments)
  {
    for (int i = 0; i < alignments.length; i++)
    {
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
      renderer.setHorizontalAlignment(alignments[i]);
      mTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
    }
  }

  public void setPasteAllowed(boolean pasteAllowed)
  {
    mPasteAllowed = pasteAllowed;
  }

  public void setMaxVisibleRows(int maxVisibleRows)
  {
    // The new count takes effect at the next getTableSize call.
    mMaxVisibleRows = maxVisibleRows;
  }

  /**
   * Replaces the rows; null leaves the table empty.
   */
  public void setData(List<Object[]> rows)
  {
    mModel.setRowCount(0);
    if (rows != null)
    {
      for (Object[] row : rows)
        mModel.addRow(row);
    }
  }

  /**
   * A hidden column keeps its place with no width.
   */
  public void showColumn(int column, boolean show)
  {
    TableColumn tableColumn = mTable.getColumnModel().getColumn(column);
    int width = show ? mColumnWidths[column] : 0;
    // The minimum is lowered first so that a maximum of 0 can hold the column at no width.
    tableColumn.setMinWidth(0);
    tableColumn.setMaxWidth(width);
    tableColumn.setPreferredWidth(width);
    tableColumn.setWidth(width);
  }

  /**
   * Room for the header and the visible rows, as wide as the columns.
   */
  public Dimension getTableSize()
  {
    int width = 0;
    for (int i = 0; i < mTable.getColumnCount(); i++)
      width += mTable.getColumnModel().getColumn(i).getPreferredWidth();
    // For example, a 20-pixel header and 10 rows of 16 pixels give 180, then 183 after the margin.
    int height = mTable.getTableHeader().getPreferredSize().height + mMaxVisibleRows * mTable.getRowHeight();
    return new Dimension(width + 3, height + 3);
  }

  private void showPopup(MouseEvent e)
  {
    if (mPopupMenu != null && e.isPopupTrigger()) mPopupMenu.show(mTable, e.getX(), e.getY());
  }

  private void paste()
  {
    if (!mPasteAllowed) return;
    try
    {
      String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
      // The old rows are cleared only once the clipboard text is read, so a failed read keeps
      // them.
      mModel.setRowCount(0);
      // A limit of -1 keeps trailing empty cells, so "a\t\t" gives three cells: "a", "" and "".
      for (String line : text.split("\r?\n"))
        mModel.addRow(line.split("\t", -1));
    }
    catch (Exception e)
    {
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
