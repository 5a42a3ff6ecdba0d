/*
 * Each tick of the timer only asks for a repaint, and every paint reads the heap totals from
 * Runtime again, so the text and bar always show the values at paint time. The timer runs only
 * while the view sits in a displayable hierarchy: addNotify starts it and removeNotify stops it.
 */
package ixvevo.ui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * Shows the heap in use against the heap size, as a bar and as "used/total MB", once a second. A
 * click tells the listeners with the action command "gc".
 */
public class HeapView extends MScanPanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Bytes per megabyte, 1048576.
   */
  private static final double MB = 1024d * 1024d;

  private Timer mTimer = null;

  public HeapView()
  {
    mTimer = new Timer(1000, e -> repaint());
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // The view itself is the event's source, so a listener can tell where the "gc" command
        // came from.
        notifyAction(new ActionEvent(HeapView.this, ActionEvent.ACTION_PERFORMED, "gc"));
      }
    });
  }

  public Dimension heapViewPreferredSize()
  {
    FontMetrics metrics = getFontMetrics(getFont());
    Insets insets = getInsets();
    // The sample text fits four integer digits on each side; the extra 4 pixels pad the text
    // height.
    return new Dimension(metrics.stringWidth(" 9999.9/9999.9MB ") + insets.left + insets.right,
                         metrics.getHeight() + 4 + insets.top + insets.bottom);
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
    mTimer.start();
  }

  @Override
  public void removeNotify()
  {
    // Stopping first means a removed view no longer repaints every second, and the running timer
    // no longer holds a reference to it.
    mTimer.stop();
    super.removeNotify();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    Runtime runtime = Runtime.getRuntime();
    double total = runtime.totalMemory() / MB;
    // Free memory is part of the heap already claimed, so used is the total minus free. For
    // example, 256 MB total and 64 MB free gives 192 MB used.
    double used = total - runtime.freeMemory() / MB;
    Insets insets = getInsets();
    int width = getWidth() - insets.left - insets.right;
    int height = getHeight() - insets.top - insets.bottom;
    g.setColor(new Color(160, 190, 230));
    // The bar width scales with used over total. For example, 200 pixels at 192/256 gives 150
    // pixels.
    g.fillRect(insets.left, insets.top, (int) (width * used / total), height);
    String text = String.format("%.1f/%.1fMB", used, total);
    FontMetrics metrics = g.getFontMetrics();
    g.setColor(getForeground());
    // The baseline is set so the text's ascent and descent sit evenly about the middle of the
    // inner area.
    g.drawString(text, insets.left + (width - metrics.stringWidth(text)) / 2,
                 insets.top + (height + metrics.getAscent() - metrics.getDescent()) / 2);
  }
}
