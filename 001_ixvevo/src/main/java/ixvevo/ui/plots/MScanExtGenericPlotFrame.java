package ixvevo.ui.plots;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ixvevo.plots.MScanPlotArea;
import ixvevo.ui.MScanAppFrame;

/**
 * A window of its own ("external") holding one plot of line series. The parent application frame
 * may be null.
 */
public class MScanExtGenericPlotFrame extends JFrame
{
  private static final long serialVersionUID = 1L;

  private static final int PLOT_WIDTH = 600;
  private static final int PLOT_HEIGHT = 400;

  private MScanAppFrame mParent = null;
  private MScanPlotArea mPlot = null;

  public MScanExtGenericPlotFrame(MScanAppFrame parent, String title)
  {
    super(title);
    mParent = parent;
    mPlot = new MScanPlotArea(PLOT_WIDTH, PLOT_HEIGHT, true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  public MScanPlotArea getPlot()
  {
    return mPlot;
  }

  /**
   * Lays the plot out and shows the window, centred on the parent (or the screen).
   */
  public void setFrame()
  {
    getContentPane().add(mPlot, BorderLayout.CENTER);
    pack();
    setLocationRelativeTo(mParent);
    setVisible(true);
  }

  /**
   * Gives the plot a menu to zoom and to save it as an image.
   */
  public void setPopupMenu()
  {
    JPopupMenu popupMenu = new JPopupMenu();
    String[][] items = {{"Zoom in", "plot_zoom_in"}, {"Zoom out", "plot_zoom_out"}, {"Reset zoom", "plot_zoom_reset"}, {"Save plot", "plot_save"}};

    for (String[] item : items)
    {
      JMenuItem menuItem = new JMenuItem(item[0]);
      menuItem.setActionCommand(item[1]);
      menuItem.addActionListener(mPlot);
      popupMenu.add(menuItem);
    }
    mPlot.setPopupMenu(popupMenu);
  }
}
