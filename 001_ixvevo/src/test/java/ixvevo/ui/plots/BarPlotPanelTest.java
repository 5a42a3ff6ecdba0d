/*
 * Checks the colours and heights of the bars a BarPlotPanel paints for plots placed in slots 0 and
 * 2. The slot colours come from resetting the panel's colour cycle and stepping it three times.
 * The panel is then painted into an image. For each colour, the pixels per column are counted and
 * grouped into bars, and the bar heights are compared in units taken from the tallest bar.
 */
package ixvevo.ui.plots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ixvevo.math.BarPlotData;
import ixvevo.ui.SwingTests;

public class BarPlotPanelTest
{
  /**
   * Heights of the bars of the colour, left to right.
   */
  private static List<Integer> bars(int[] columns)
  {
    List<Integer> bars = new ArrayList<Integer>();
    for (int x = 0; x < columns.length; x++)
    {
      // A nonzero column after a zero column (or at x 0) starts a new bar, and the bar's height is
      // the largest count in its run. For example, columns {0, 3, 3, 0, 5} give bars [3, 5].
      if (columns[x] > 0 && (x == 0 || columns[x - 1] == 0)) bars.add(0);
      if (columns[x] > 0) bars.set(bars.size() - 1, Math.max(bars.get(bars.size() - 1), columns[x]));
    }
    return bars;
  }

  @Test
  public void barsOfEachPlotInTheColourOfItsSlot() throws Exception
  {
    BarPlotPanel panel = SwingTests.onEdt(() ->
    {
      BarPlotPanel barPanel = new BarPlotPanel();
      barPanel.setSize(barPanel.getPreferredSize());
      barPanel.setBarPlot(new BarPlotData("run 1", new String[] {"A", "B"}, new double[] {2, 4}, "Protein", "Count", false), 0, false);
      // slot 1 stays empty and keeps its colour, so slot 2 gets the third one
      barPanel.setBarPlot(new BarPlotData("run 3", new String[] {"A", "B"}, new double[] {1, 3}, "", "", true), 2, true);
      return barPanel;
    });
    Color[] colors = SwingTests.onEdt(() ->
    {
      Color[] slotColors = new Color[3];
      panel.resetPlotColor();
      // The loop's update clause advances the colour only after each read, so index i holds slot
      // i's colour.
      for (int i = 0; i < 3; i++, panel.nextPlotColor())
        slotColors[i] = panel.getPlotColor();
      return slotColors;
    });
    BufferedImage image = SwingTests.paint(panel);

    List<Integer> slot0 = bars(SwingTests.columns(image, colors[0]));
    List<Integer> slot2 = bars(SwingTests.columns(image, colors[2]));
    // The empty slot 1 has a colour but draws nothing in it.
    assertEquals(0, bars(SwingTests.columns(image, colors[1])).size());
    assertEquals(2, slot0.size());
    assertEquals(2, slot2.size());
    // heights follow the values 2, 4 and 1, 3 on one axis from 0
    double unit = slot0.get(1) / 4.0;
    assertArrayEquals(new double[] {2, 1, 3}, new double[] {slot0.get(0) / unit, slot2.get(0) / unit, slot2.get(1) / unit}, 0.05);
  }
}
