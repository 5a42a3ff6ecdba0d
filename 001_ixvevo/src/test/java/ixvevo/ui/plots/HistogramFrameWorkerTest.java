/*
 * Hands a Histogram and a KernelDensityEstimator to an MScanIntHistogramPlotFrame inside a shown
 * MScanAppFrame. updateHistograms computes both in the background. The test polls the frame's
 * glass panel until it is no longer active, then checks the bin edges and counts, checks that the
 * density integrates to about 1, and checks that the plot's x range covers the estimate.
 */
package ixvevo.ui.plots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixvevo.math.stats.distrib.Histogram;
import ixvevo.math.stats.distrib.KernelDensityEstimator;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.SwingTests;

public class HistogramFrameWorkerTest
{
  @Test
  public void histogramAndDensityComputedInTheBackground() throws Exception
  {
    // bins of width 0.75 from 1 to 4; the largest value goes to the last bin, NaN to none
    double[] values = {4, 1, 2, 2, 3, 3, 3, 4, 4, 4, Double.NaN};
    Histogram histogram = new Histogram(values, 4);
    KernelDensityEstimator kde = new KernelDensityEstimator(400);
    MScanAppFrame app = SwingTests.showFrame();
    MScanIntHistogramPlotFrame frame = SwingTests.onEdt(() ->
    {
      MScanIntHistogramPlotFrame plotFrame = new MScanIntHistogramPlotFrame(app, "Distributions");
      plotFrame.setHistogram(histogram, 0, true, false);
      plotFrame.setKDE(kde, 0, true, false);
      plotFrame.updateHistograms(true, true);
      return plotFrame;
    });
    // Polls up to 200 times at 50 ms, so for about 10 s at most, while the glass panel stays
    // active during the computation.
    for (int i = 0; i < 200 && SwingTests.onEdt(() -> app.mGlassPanel.isActive()); i++)
      Thread.sleep(50);

    assertArrayEquals(new double[] {1, 1.75, 2.5, 3.25, 4}, histogram.getEdges(), 1e-12);
    // Per bin: 1 lands in the first bin, 2 and 2 in the second, three 3s in the third (2.5 to
    // 3.25), and four 4s in the last.
    assertArrayEquals(new int[] {1, 2, 3, 4}, histogram.getCounts());
    // Trapezoid rule over the 400 estimate points; a density should enclose an area of 1.
    double area = 0;
    for (int i = 1; i < kde.getX().length; i++)
      area += (kde.getX()[i] - kde.getX()[i - 1]) * (kde.getY()[i] + kde.getY()[i - 1]) / 2;
    assertEquals(1, area, 0.01);
    // the plot spans the estimate, which reaches beyond the values
    double[] range = SwingTests.onEdt(() -> frame.getPlot().getRangeX());
    // Index 399 is the last of the 400 points. The estimate starts below the smallest value 1, and
    // the plot range goes beyond it on both sides.
    assertTrue(range[0] < kde.getX()[0] && kde.getX()[0] < 1 && range[1] > kde.getX()[399]);
    SwingTests.onEdt(() ->
    {
      app.dispose();
      return null;
    });
  }
}
