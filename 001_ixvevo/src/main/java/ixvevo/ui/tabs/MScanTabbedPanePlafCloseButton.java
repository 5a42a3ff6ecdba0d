package ixvevo.ui.tabs;

import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.plaf.UIResource;

/**
 * The small "x" button that the tab UIs put on a tab; its listener (the frame) reads the tab with
 * getTabIndex(). As a UIResource it is added to the JTabbedPane as a plain child, not as a new tab.
 */
public class MScanTabbedPanePlafCloseButton extends JButton implements UIResource
{
  private static final long serialVersionUID = 1L;

  private int mTabIndex = -1;

  public MScanTabbedPanePlafCloseButton(int tabIndex)
  {
    mTabIndex = tabIndex;
    setActionCommand("close_tab");
    setToolTipText("Close");
    setFocusable(false);
    setBorderPainted(false);
    setContentAreaFilled(false);
  }

  public int getTabIndex()
  {
    return mTabIndex;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    g.setColor(getForeground());
    g.drawLine(3, 2, getWidth() - 4, getHeight() - 3);
    g.drawLine(getWidth() - 4, 2, 3, getHeight() - 3);
  }
}
