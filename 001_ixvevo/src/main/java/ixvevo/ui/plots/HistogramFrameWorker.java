/*
 * Recomputes the outdated histograms and kernel density estimates of an
 * MScanIntHistogramPlotFrame, then refreshes that frame's plot. The worker holds the frame's own
 * histogram, KDE and visibility vectors, not copies, and items are matched by index across them.
 * The progress range 0 to 100 is split equally per item, and each share is halved when both
 * histograms and KDEs are updated. finished redraws the plot, then clears the status bar and glass
 * panel.
 */
package ixvevo.ui.plots;

import java.util.Vector;

import ixvevo.math.stats.distrib.Histogram;
import ixvevo.math.stats.distrib.KernelDensityEstimator;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

final class HistogramFrameWorker extends MScanWorker {

    private MScanIntHistogramPlotFrame mParentFrame = null;
    private Vector<Histogram> mHistograms = null;
    private Vector<KernelDensityEstimator> mKDEs = null;
    private Vector<Boolean> mVisible = null;
    private boolean mUpdateHistograms = true;
    private boolean mUpdateKDEs = true;

    public HistogramFrameWorker(MScanIntHistogramPlotFrame parentFrame, boolean updateHistograms, boolean updateKDEs) {
        // The app frame is taken as the parent of the desktop's root pane, and the cast requires
        // it to be an MScanAppFrame.
        super((MScanAppFrame) parentFrame.mDesktop.getRootPane().getParent());
        mParentFrame = parentFrame;
        mUpdateHistograms = updateHistograms;
        mUpdateKDEs = updateKDEs;
        mHistograms = mParentFrame.mHistograms;
        mKDEs = mParentFrame.mKdes;
        mVisible = mParentFrame.mVisible;
    }

    @Override
    public Object construct() {
        updateHistograms();
        return "Done";
    }

    @Override
    public void finished() {
        // Ranges are updated before the plot is redrawn, so the plot picks up the new ranges.
        mParentFrame.getPlot().updateRanges();
        mParentFrame.getPlot().updatePlot();
        mGlassPanel.setWaitCursor(false);
        mStatusBar.resetStatus();
        mGlassPanel.deactivate(true);
    }

    private void updateHistograms() {
        Histogram histogram = null;
        KernelDensityEstimator kde = null;
        double progressStep = -1;

        // For example, 4 histograms with both flags set give 100/4 * 0.5 = 12.5 per step; with an
        // empty vector the loop never runs.
        progressStep = (100d / mHistograms.size()) * ((mUpdateHistograms && mUpdateKDEs) ? 0.5 : 1);

        for (int i = 0; i < mHistograms.size(); i++) {
            histogram = mHistograms.get(i);
            kde = mKDEs.get(i);
            // Item 2 of 4 starts at 50.
            double itemStart = i * (100d / mHistograms.size());

            // update kde
            if (mUpdateKDEs && (kde != null) && kde.getNeedUpdate()) {
                // In the example the KDE reports progress from 50 to 62.5.
                kde.setWorker(this, itemStart, itemStart + progressStep);
                // The KDE is fed the raw values of the histogram at the same index.
                kde.setValues(mHistograms.get(i).mValues);
                mParentFrame.setKDE(kde, i, mVisible.get(i), false);
            }

            // update histogram
            if (mUpdateHistograms && (histogram != null) && histogram.getNeedUpdate()) {
                // The histogram takes the second half of the share (62.5 to 75) when KDE updates
                // are on. With histograms only the step is 25 and it starts at itemStart.
                double histStart = itemStart + (mUpdateKDEs ? progressStep : 0);
                histogram.setWorker(this, histStart, histStart + progressStep);
                histogram.setValues(mHistograms.get(i).mValues);
                mParentFrame.setHistogram(histogram, i, mVisible.get(i), false);
            }
        }
    }
}
