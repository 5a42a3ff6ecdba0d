package ixvevo.ms.calib;

import java.util.Arrays;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

import ixvevo.math.MathFun;
import ixvevo.math.stats.regression.LS;
import ixvevo.math.stats.regression.Loess;

/**
 * Fits of calibration points: the deltas against the points.
 */
public final class CalibrationTools
{
  /**
   * LOESS bandwidth: the fraction of the points in each local fit.
   */
  private static final double LOESS_BANDWIDTH = 0.3;
  /**
   * Method 3 drops the points whose residual exceeds this many standard deviations.
   */
  private static final double OUTLIER_SD = 2.0;

  private CalibrationTools()
  {
  }


  /**
   * Fits mPointsDelta against mPoints with the method of the params: 0 none (the identity), 1 a
   * constant shift B (A = 0 in domain 1, A = 1 in domain 0, where the reference RT is fitted),
   * 2 a line A*x+B, 3 a line refitted without the outliers of the first one (marked 1 in mOutliers),
   * 4 a LOESS curve (mS). mR is the correlation of the points kept for a line.
   */
  public static void getFit(CalibrationResults calResults, CalibrationParams params, int domain)
  {
    double[] x = calResults.mPoints, y = calResults.mPointsDelta;
    double[] ab = null, residuals = null;
    double sd = 0;

    if (params.mCalibrationMethod == 4)
    {
      calResults.mS = new Loess(x, y, LOESS_BANDWIDTH);
      return;
    }
    if (params.mCalibrationMethod <= 1)
    {
      double a = domain == 1 ? 0.0 : 1.0;
      ab = new double[] { a, params.mCalibrationMethod == 0 ? 0.0 : MathFun.mean(y) - a * MathFun.mean(x) };
    }
    else if (params.mCalibrationMethod == 2 || params.mCalibrationMethod == 3)
    {
      ab = new LS().regress(x, y, true);
    }
    else
    {
      return;
    }
    if (params.mCalibrationMethod == 3)
    {
      residuals = new double[x.length];
      for (int i = 0; i < x.length; i++)
      {
        residuals[i] = y[i] - (ab[0] * x[i] + ab[1]);
      }
      sd = MathFun.finiteSD(residuals);
      for (int i = 0; i < x.length; i++)
      {
        calResults.mOutliers[i] = Math.abs(residuals[i]) > OUTLIER_SD * sd ? 1 : 0;
      }
      x = keep(x, calResults.mOutliers);
      y = keep(y, calResults.mOutliers);
      ab = new LS().regress(x, y, true);
    }
    calResults.mA = ab[0];
    calResults.mB = ab[1];
    calResults.mR = x.length > 1 ? new PearsonsCorrelation().correlation(x, y) : Double.NaN;
  }


  private static double[] keep(double[] values, int[] outliers)
  {
    double[] kept = new double[values.length];
    int count = 0;

    for (int i = 0; i < values.length; i++)
    {
      if (outliers[i] == 0)
      {
        kept[count++] = values[i];
      }
    }
    return Arrays.copyOf(kept, count);
  }
}
