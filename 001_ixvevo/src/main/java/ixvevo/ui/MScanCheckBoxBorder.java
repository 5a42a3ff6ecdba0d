package ixvevo.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A border whose title is a check box. The box is only painted, so clicks on the owner over the
 * title are passed on to it (doClick), which fires its action listeners.
 */
public class MScanCheckBoxBorder implements Border
{
  private static final int OFFSET = 5;

  private Border mBorder = null;
  private JCheckBox mCheckBox = null;
  private Rectangle mRect = null;

  public MScanCheckBoxBorder(Border border, String title, Component owner)
  {
    mBorder = border;
    mCheckBox = new JCheckBox(title);
    owner.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (mRect != null && mRect.contains(e.getPoint()) && mCheckBox.isEnabled())
          mCheckBox.doClick();
      }
    });
  }

  public JCheckBox getCheckBox()
  {
    return mCheckBox;
  }

  /**
   * The inner border runs through the middle of the check box.
   */
  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    Insets borderInsets = mBorder.getBorderInsets(c);
    int shift = (getBorderInsets(c).top - borderInsets.top) / 2;
    mBorder.paintBorder(c, g, x, y + shift, width, height - shift);
    Dimension size = mCheckBox.getPreferredSize();
    mRect = new Rectangle(OFFSET, 0, size.width, size.height);
    SwingUtilities.paintComponent(g, mCheckBox, (Container) c, mRect);
  }

  @Override
  public Insets getBorderInsets(Component c)
  {
    Insets insets = (Insets) mBorder.getBorderInsets(c).clone();
    insets.top = Math.max(insets.top, mCheckBox.getPreferredSize().height);
    return insets;
  }

  @Override
  public boolean isBorderOpaque()
  {
    return true;
  }
}
