/*
 * Drives an MScanPlotArea on the Swing event thread through zoom calls, a mouse drag and two
 * clicks. An anonymous listener appends to mEvents, so the final assertion checks both how many
 * zoom events fired and in what order relative to the click report. The x range is checked after
 * each step: zoom calls push ranges that zoomOut(false) pops one at a time, and zoomOut(true)
 * returns to the full range.
 */
package ixvevo.plots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ixvevo.ui.SwingTests;

public class MScanPlotAreaTest
{
  private List<String> mEvents = new ArrayList<String>();

  /**
   * Maps data coordinates to pixels through the area's own toScreenX and toScreenY, so an event
   * hits the intended data point under whatever range is current. Rounding to whole pixels is why
   * the drag assertion needs a tolerance.
   */
  private void mouse(MScanPlotArea area, int id, double x, double y)
  {
    area.dispatchEvent(new MouseEvent(area, id, 0, InputEvent.BUTTON1_DOWN_MASK, (int) Math.round(area.toScreenX(x)),
                                      (int) Math.round(area.toScreenY(y)), 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void zoomStepsMouseZoomAndClicks() throws Exception
  {
    SwingTests.onEdt(() ->
    {
      MScanPlotArea area = new MScanPlotArea(400, 300, false);
      area.addPlotListener(new MScanPlotListener()
      {
        public void plotZoomed(MScanPlotArea plotArea) { mEvents.add("zoomed"); }
        public void plotClicked(MScanPlotArea plotArea, MScanPlot sender, MScanPlottable item) { mEvents.add(sender.getName()); }
        public void plotResized(MScanPlotArea plotArea) { }
        public void plotPopupAction(MScanPlotArea plotArea, ActionEvent event) { }
        public void plotError(MScanPlotArea plotArea, MScanPlotException exception) { }
      });
      // 5% margins round the data
      area.addLinePlot(new double[] {0, 10}, new double[] {0, 5}, "a");
      // The data spans 0 to 10, so each side gets 0.05 × 10 = 0.5.
      assertArrayEquals(new double[] {-0.5, 10.5}, area.getRangeX(), 1e-9);
      area.zoomIn(new double[][] {{2, 4}, {}});
      // With no range given, the test expects the view to narrow around its centre: the span 2 to
      // 4 (centre 3, width 2) becomes 2.5 to 3.5 (width 1).
      area.zoomIn(null);
      assertArrayEquals(new double[] {2.5, 3.5}, area.getRangeX(), 1e-9);
      area.zoomOut(false);
      assertArrayEquals(new double[] {2, 4}, area.getRangeX(), 1e-9);
      area.zoomOut(true);
      assertArrayEquals(new double[] {-0.5, 10.5}, area.getRangeX(), 1e-9);

      // dragging zooms x only, when y is not zoomable
      area.setZoomable(true, false, true);
      mouse(area, MouseEvent.MOUSE_PRESSED, 1, 4);
      mouse(area, MouseEvent.MOUSE_DRAGGED, 5, 1);
      mouse(area, MouseEvent.MOUSE_RELEASED, 5, 1);
      // The press at x 1 and the release at x 5 set the range, but only to within the pixel
      // rounding of mouse.
      assertArrayEquals(new double[] {1, 5}, area.getRangeX(), 0.05);
      area.zoomOut(true);
      // a click on the line reports its series
      mouse(area, MouseEvent.MOUSE_CLICKED, 6, 3);
      // The line runs from (0,0) to (10,5), so at x 6 it lies at y 3. The click at (6,3) reports
      // series "a"; the click at (6,1) misses the line and adds nothing.
      mouse(area, MouseEvent.MOUSE_CLICKED, 6, 1);
      // Six zooms: two zoomIn, two zoomOut, the drag and the final zoomOut(true).
      assertEquals("[zoomed, zoomed, zoomed, zoomed, zoomed, zoomed, a]", mEvents.toString());
      return null;
    });
  }
}
