package ixvevo.math.stats.regression;

import java.util.Arrays;

/**
 * LOESS smoother: the smoothed value at each point is the weighted linear least-squares fit over
 * the nearest bandwidth fraction of the points, with tricube weights.
 */
public class Loess
{
  public double[] m_pdSmoothData;


  public Loess(double[] x, double[] y, double bandwidth)
  {
    int span = Math.max(2, Math.min(x.length, (int) Math.ceil(bandwidth * x.length)));
    double[] distances = new double[x.length];
    double[] sorted = null;
    double radius = 0, weight = 0, u = 0;
    double sw = 0, sx = 0, sy = 0, sxx = 0, sxy = 0, slope = 0;

    m_pdSmoothData = new double[x.length];
    for (int i = 0; i < x.length; i++)
    {
      for (int j = 0; j < x.length; j++)
      {
        distances[j] = Math.abs(x[j] - x[i]);
      }
      sorted = distances.clone();
      Arrays.sort(sorted);
      radius = (sorted[span - 1] > 0) ? sorted[span - 1] * 1.000001 : 1;
      sw = sx = sy = sxx = sxy = 0;
      for (int j = 0; j < x.length; j++)
      {
        u = distances[j] / radius;
        weight = (u < 1) ? Math.pow(1 - u * u * u, 3) : 0;
        sw += weight;
        sx += weight * x[j];
        sy += weight * y[j];
        sxx += weight * x[j] * x[j];
        sxy += weight * x[j] * y[j];
      }
      slope = (sw * sxx - sx * sx != 0) ? (sw * sxy - sx * sy) / (sw * sxx - sx * sx) : 0;
      m_pdSmoothData[i] = (sy - slope * sx) / sw + slope * x[i];
    }
  }
}
