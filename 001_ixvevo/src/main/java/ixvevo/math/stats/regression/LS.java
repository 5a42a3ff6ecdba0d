package ixvevo.math.stats.regression;

/**
 * Least squares fit of a line y = a*x + b.
 */
public class LS
{
  public LS()
  {
  }

  /**
   * Returns {a, b}; without intercept the line goes through the origin and b is 0.
   */
  public double[] regress(double[] x, double[] y, boolean intercept)
  {
    double mx = 0.0, my = 0.0;
    if (intercept)
    {
      for (int i = 0; i < x.length; i++)
      {
        mx += x[i] / x.length;
        my += y[i] / x.length;
      }
    }
    double sxy = 0.0, sxx = 0.0;
    for (int i = 0; i < x.length; i++)
    {
      sxy += (x[i] - mx) * (y[i] - my);
      sxx += (x[i] - mx) * (x[i] - mx);
    }
    double a = sxy / sxx;
    return new double[]{a, my - a * mx};
  }
}
