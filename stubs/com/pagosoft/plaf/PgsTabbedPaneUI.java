// Stand-in for the tabbed pane UI of the PgsLookAndFeel (com.pagosoft.plaf), which no package
// registry serves: a Basic tab UI whose tabs are filled with a light vertical gradient, the selected
// one brighter. Only what MScanPgsTabbedPanePlaf uses is here.
package com.pagosoft.plaf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class PgsTabbedPaneUI extends BasicTabbedPaneUI
{
  @Override
  protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
  {
    Color top = isSelected ? Color.WHITE : new Color(235, 235, 235);
    Color bottom = isSelected ? new Color(220, 230, 245) : new Color(200, 200, 200);
    ((Graphics2D) g).setPaint(new GradientPaint(x, y, top, x, y + h, bottom));
    g.fillRect(x, y, w, h);
  }
}
