package ixvevo.ui.plots;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

import ixvevo.math.stats.distrib.Histogram;
import ixvevo.math.stats.distrib.KernelDensityEstimator;
import ixvevo.plots.MScanPlotArea;
import ixvevo.ui.MScanAppFrame;

/**
 * A frame on the application's desktop ("internal") plotting distributions: at each index a
 * histogram, drawn as densities, and a kernel density estimate of the same values. Histograms and
 * estimates that need it are computed in the background by a HistogramFrameWorker.
 */
public class MScanIntHistogramPlotFrame extends JInternalFrame
{
  private static final long serialVersionUID = 1L;

  private static final int PLOT_WIDTH = 600;
  private static final int PLOT_HEIGHT = 400;

  JComponent mDesktop = null;
  Vector<Histogram> mHistograms = new Vector<Histogram>();
  Vector<KernelDensityEstimator> mKdes = new Vector<KernelDensityEstimator>();
  Vector<Boolean> mVisible = new Vector<Boolean>();
  private MScanPlotArea mPlot = null;

  public MScanIntHistogramPlotFrame(MScanAppFrame parent, String title)
  {
    super(title, true, true, true, true);
    mDesktop = parent.getDesktop();
    // the series are rebuilt from the frame's lists whenever the ranges are updated
    mPlot = new MScanPlotArea(PLOT_WIDTH, PLOT_HEIGHT, true)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void updateRanges()
      {
        double[][] steps = null;

        mPlottables.clear();
        resetPlotColor();
        for (int i = 0; i < mHistograms.size(); i++)
        {
          if (Boolean.TRUE.equals(mVisible.get(i)) && mHistograms.get(i) != null && mHistograms.get(i).getCounts() != null)
          {
            steps = steps(mHistograms.get(i));
            addLinePlot(steps[0], steps[1], mHistograms.get(i).getId());
          }
          if (Boolean.TRUE.equals(mVisible.get(i)) && mKdes.get(i) != null && mKdes.get(i).getX() != null)
          {
            addLinePlot(mKdes.get(i).getX(), mKdes.get(i).getY(), mKdes.get(i).getId());
          }
        }
        super.updateRanges();
      }
    };
    getContentPane().add(mPlot);
    pack();
    mDesktop.add(this);
    setVisible(true);
  }

  public MScanPlotArea getPlot()
  {
    return mPlot;
  }

  public void setHistogram(Histogram histogram, int index, boolean visible, boolean update)
  {
    setSlot(index, visible);
    mHistograms.set(index, histogram);
    if (update) updatePlot();
  }

  public void setKDE(KernelDensityEstimator kde, int index, boolean visible, boolean update)
  {
    setSlot(index, visible);
    mKdes.set(index, kde);
    if (update) updatePlot();
  }

  /**
   * Computes, in the background, the histograms and/or estimates that need it, then redraws; the
   * application is locked meanwhile.
   */
  public void updateHistograms(boolean histograms, boolean kdes)
  {
    HistogramFrameWorker worker = new HistogramFrameWorker(this, histograms, kdes);

    worker.lockGui("Computing distributions...");
    worker.start();
  }

  private void setSlot(int index, boolean visible)
  {
    if (mHistograms.size() <= index)
    {
      mHistograms.setSize(index + 1);
      mKdes.setSize(index + 1);
      mVisible.setSize(index + 1);
    }
    mVisible.set(index, visible);
  }

  private void updatePlot()
  {
    mPlot.updateRanges();
    mPlot.updatePlot();
  }

  /**
   * The outline of the histogram's bars at density height (count / (values * bin width)), so it
   * shares the scale of the estimate.
   */
  private static double[][] steps(Histogram histogram)
  {
    double[] edges = histogram.getEdges();
    int[] counts = histogram.getCounts();
    double[][] steps = new double[2][2 * counts.length + 2];
    double total = 0;

    for (int count : counts)
      total += count;
    steps[0][0] = edges[0];
    for (int i = 0; i < counts.length; i++)
    {
      steps[0][2 * i + 1] = edges[i];
      steps[0][2 * i + 2] = edges[i + 1];
      steps[1][2 * i + 1] = steps[1][2 * i + 2] = counts[i] / (total * (edges[i + 1] - edges[i]));
    }
    steps[0][steps[0].length - 1] = edges[counts.length];
    return steps;
  }
}
