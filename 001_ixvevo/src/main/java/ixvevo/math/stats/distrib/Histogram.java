package ixvevo.math.stats.distrib;

import ixvevo.math.MathObj;

/**
 * Counts of values in bins of equal width from the smallest to the largest finite value; the last
 * bin holds the largest value too. Values that are not finite are not counted.
 */
public class Histogram extends MathObj
{
  public double[] mValues = null;
  private int mBinsCount = 0;
  private double[] mEdges = null;
  private int[] mCounts = null;

  /**
   * The values are counted by setValues.
   */
  public Histogram(double[] values, int binsCount)
  {
    mValues = values;
    mBinsCount = binsCount;
  }

  public void setValues(double[] values)
  {
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    double width = 0;

    resetProgress();
    mValues = values;
    for (double value : values)
    {
      if (Double.isFinite(value))
      {
        min = Math.min(min, value);
        max = Math.max(max, value);
      }
    }
    width = (max - min) / mBinsCount;
    mEdges = new double[mBinsCount + 1];
    for (int i = 0; i <= mBinsCount; i++)
      mEdges[i] = min + i * width;
    mCounts = new int[mBinsCount];
    for (int i = 0; i < values.length; i++)
    {
      if (Double.isFinite(values[i]))
        mCounts[(width > 0) ? Math.min((int) ((values[i] - min) / width), mBinsCount - 1) : 0]++;
      updatePorgress(100.0 * (i + 1) / values.length);
    }
    mNeedUpdate = false;
    finalizeProgress();
  }

  /**
   * The bins' bounds, one more than bins; null until computed.
   */
  public double[] getEdges()
  {
    return mEdges;
  }

  public int[] getCounts()
  {
    return mCounts;
  }
}
