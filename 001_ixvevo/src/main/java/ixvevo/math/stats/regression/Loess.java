package ixvevo.math.stats.regression;

import java.util.Arrays;

/**
 * LOESS smoother: the smoothed value at each point is the weighted linear least-squares fit over
 * the nearest bandwidth fraction of the points, with tricube weights.
 */
public class Loess
{
  public double[] m_pdSmoothData;
  private double[] mX;
  private double[] mY;
  private int mSpan;


  public Loess(double[] x, double[] y, double bandwidth)
  {
    mX = x;
    mY = y;
    mSpan = Math.max(2, Math.min(x.length, (int) Math.ceil(bandwidth * x.length)));
    m_pdSmoothData = smoothAgain(x, null);
  }


  /**
   * The smoothed curve at the given x values, from the fitted points, each weighted also by its
   * robustness weight when robustWeights is not null.
   */
  public double[] smoothAgain(double[] newX, double[] robustWeights)
  {
    double[] smoothData = new double[newX.length];
    double[] distances = new double[mX.length];
    double[] sorted = null;
    double radius = 0, weight = 0, u = 0;
    double sw = 0, sx = 0, sy = 0, sxx = 0, sxy = 0, slope = 0;

    for (int i = 0; i < newX.length; i++)
    {
      for (int j = 0; j < mX.length; j++)
      {
        distances[j] = Math.abs(mX[j] - newX[i]);
      }
      sorted = distances.clone();
      Arrays.sort(sorted);
      radius = (sorted[mSpan - 1] > 0) ? sorted[mSpan - 1] * 1.000001 : 1;
      sw = sx = sy = sxx = sxy = 0;
      for (int j = 0; j < mX.length; j++)
      {
        u = distances[j] / radius;
        weight = ((u < 1) ? Math.pow(1 - u * u * u, 3) : 0) * (robustWeights != null ? robustWeights[j] : 1);
        sw += weight;
        sx += weight * mX[j];
        sy += weight * mY[j];
        sxx += weight * mX[j] * mX[j];
        sxy += weight * mX[j] * mY[j];
      }
      slope = (sw * sxx - sx * sx != 0) ? (sw * sxy - sx * sy) / (sw * sxx - sx * sx) : 0;
      smoothData[i] = (sy - slope * sx) / sw + slope * newX[i];
    }
    return smoothData;
  }
}
