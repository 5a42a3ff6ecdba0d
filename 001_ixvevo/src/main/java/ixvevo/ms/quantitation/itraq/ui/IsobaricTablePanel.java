/*
 * Shows the reporter-ion peaks of one spectrum in a table, one row per entry of the peak list. The
 * constructor builds the table once through doGui. setPeaks then refills it: it collects the raw
 * intensities, gets corrected values from iTraqTools.correctITraq, and writes each row with the
 * channel name, m/z, delta m/z, raw intensity and corrected intensity. After each fill the table
 * is resized to the panel width.
 */
package ixvevo.ms.quantitation.itraq.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ixvevo.math.MathFun;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.quantitation.itraq.iTraqConfig;
import ixvevo.ms.quantitation.itraq.iTraqTools;
import ixvevo.text.MScanTextTools;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.panels.MScanPanel;
import ixvevo.ui.tables.MScanSimpleTable;

public class IsobaricTablePanel extends MScanPanel {

  // Static fields
  private static final int MIN_WIDTH = 350;

  // Resources
  private static final String[] COLUMN_STR = {"Reporter", "m/z", "\u0394 m/z", "Intensity", "Corrected"};
  private static final int COLUMN_COUNT = COLUMN_STR.length;
  private static final int[] COLUMN_WIDTH = {60, 70, 70, 70, 70};
  /**
   * New int arrays start as all zeros, so every column is given the same alignment value.
   */
  private static final int[] COLUMN_ALIGNMENT = new int[COLUMN_COUNT];

  /**
   * These indices into each row must follow the order of COLUMN_STR and COLUMN_WIDTH.
   */
  protected static final int COLUMN_ION = 0;
  protected static final int COLUMN_MZ = 1;
  protected static final int COLUMN_MZ_DELTA = 2;
  protected static final int COLUMN_INTENSITY = 3;
  protected static final int COLUMN_CINTENSITY = 4;

  // GUI components
  // Tables
  private MScanSimpleTable mPeaksTable = null;

  /**
  * Constructor.
  *
  * @param panelWidth desired width of the element panel.
  */
  public IsobaricTablePanel(int panelWidth) {
    
    // A smaller requested width is raised to the minimum, e.g. 200 becomes 350.
    super(Math.max(panelWidth, MIN_WIDTH));
    doGui();
  }

  /**
  * Sets the peaks list.
  *
  * @param peaks peaks list.
  * @param itraqType type of iTraq.
  */
  public void setPeaks(List<MsMsIonPeak> peaks, int itraqType) {

    // Local variables
    MsMsIonPeak peak = null;
    List<Object[]> tableData = null;
    String[] tableDataRow = null;

    // With a null list or a type of zero or less, tableData stays null and that null is passed to
    // setData below.
    if (peaks != null && itraqType > 0) {

      String[] cNames = iTraqConfig.getChannelTable(itraqType);
      Color[] cColors = iTraqConfig.ITRAQ_COLORS;
      mPeaksTable.setMaxVisibleRows(itraqType);

      // Positions with a null peak keep intensity 0, so the correction still gets one value per
      // list position.
      double[] values = new double[peaks.size()];

      for (int i = 0; i < peaks.size(); i++) {

        if (peaks.get(i) != null) {
          values[i] = peaks.get(i).getIntensity();
        }
      }

      // cValues is read at the same index as peaks below, so it needs at least peaks.size()
      // entries.
      double[] cValues = iTraqTools.correctITraq(values, null);
      
      // Initialize table data
      tableData = new ArrayList(peaks.size());

      for (int i = 0; i < peaks.size(); i++) {

        tableDataRow = new String[COLUMN_COUNT];
        // Names and colours are looked up by list position, so the list must not be longer than
        // the channel table or ITRAQ_COLORS.
        tableDataRow[COLUMN_ION] = MScanTextTools.formatHTML(cNames[i], true, false, cColors[i]);

        // A null peak keeps these placeholders, so every cell of its row still holds text.
        for (int j = COLUMN_MZ; j < COLUMN_COUNT; j++) {
          tableDataRow[j] = "-";
        }

        if ((peak = peaks.get(i)) != null) {

          // m/z values are given with precision 5 and intensities with precision 1.
          tableDataRow[COLUMN_MZ] = String.valueOf(MathFun.toPrecision(peak.getMz(), 5));
          tableDataRow[COLUMN_MZ_DELTA] = String.valueOf(MathFun.toPrecision(peak.getDeltaMz(), 5));
          tableDataRow[COLUMN_INTENSITY] = String.valueOf(MathFun.toPrecision(peak.getIntensity(), 1));
          tableDataRow[COLUMN_CINTENSITY] = String.valueOf(MathFun.toPrecision(cValues[i], 1));
        }

        tableData.add(tableDataRow);
      }
    }

    // The height is read after setData, so it comes from the table's state once the new rows are
    // set.
    mPeaksTable.setData(tableData);
    // Set table size
    MScanGuiTools.setSize(mPeaksTable, mPanelWidth - 10, mPeaksTable.getTableSize().height);
  }

  /**
  * Make all graphical elements of the panel.
  */
  private void doGui() {

    // Reporter ion table
    JPanel listPanel = MScanGuiTools.createBoxLayoutYPanel("Reporter ion peaks:");
    add(listPanel);

    // Table initialization
    mPeaksTable = new MScanSimpleTable(COLUMN_STR, COLUMN_WIDTH, 12);
    mPeaksTable.setColumnAlignments(COLUMN_ALIGNMENT);
    mPeaksTable.setPasteAllowed(false);
    listPanel.add(mPeaksTable);

    // Set table size
    MScanGuiTools.setSize(mPeaksTable, mPanelWidth - 10, mPeaksTable.getTableSize().height);
    // The rigid area keeps the list panel at least the panel width, and the glue takes up any
    // spare vertical space.
    listPanel.add(Box.createRigidArea(new Dimension(mPanelWidth, 1)));
    listPanel.add(Box.createVerticalGlue());

    // Initialize popup menu
    setPopupMenu();
  }

  /**
  * Set Popup menu variables.
  */
  private void setPopupMenu() {

    // Popup menu initialization
    mPeaksTable.mPopupMenu = new JPopupMenu();
  }
}
