package ixvevo.math.stats.distrib;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

import ixvevo.math.MathFun;
import ixvevo.math.MathObj;

/**
 * Gaussian kernel density estimate of the finite values, on equally spaced points from three
 * bandwidths below the smallest value to three above the largest. The bandwidth follows Silverman's
 * rule: 0.9 min(SD, IQR / 1.34) n^(-1/5), with the SD alone when the IQR is 0.
 */
public class KernelDensityEstimator extends MathObj
{
  private int mPointsCount = 0;
  private double[] mX = null;
  private double[] mY = null;

  public KernelDensityEstimator(int pointsCount)
  {
    mPointsCount = pointsCount;
  }

  public void setValues(double[] values)
  {
    double[] finite = MathFun.finiteElements(values);
    DescriptiveStatistics stats = new DescriptiveStatistics(finite);
    double iqr = stats.getPercentile(75) - stats.getPercentile(25);
    double sd = stats.getStandardDeviation();
    double bandwidth = 0.9 * ((iqr > 0) ? Math.min(sd, iqr / 1.34) : sd) * Math.pow(finite.length, -0.2);
    double from = stats.getMin() - 3 * bandwidth;
    double step = (stats.getMax() + 3 * bandwidth - from) / (mPointsCount - 1);
    double sum = 0;

    resetProgress();
    mX = new double[mPointsCount];
    mY = new double[mPointsCount];
    for (int i = 0; i < mPointsCount; i++)
    {
      mX[i] = from + i * step;
      sum = 0;
      for (double value : finite)
        sum += Math.exp(-0.5 * Math.pow((mX[i] - value) / bandwidth, 2));
      mY[i] = sum / (finite.length * bandwidth * Math.sqrt(2 * Math.PI));
      updatePorgress(100.0 * (i + 1) / mPointsCount);
    }
    mNeedUpdate = false;
    finalizeProgress();
  }

  /**
   * The points of the estimate; null until computed.
   */
  public double[] getX()
  {
    return mX;
  }

  public double[] getY()
  {
    return mY;
  }
}
