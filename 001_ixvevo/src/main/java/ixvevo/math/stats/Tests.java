package ixvevo.math.stats;

import org.apache.commons.math3.distribution.TDistribution;

/**
 * Statistical tests.
 */
public final class Tests
{
  private Tests()
  {
  }


  /**
   * Two-sided p-value of a one-sample t-test of the mean against 0, from the mean, the standard
   * deviation and the size of the sample (n >= 2).
   */
  public static double oneSampleTTest(double mean, double sd, int n)
  {
    double t = Math.abs(mean / (sd / Math.sqrt(n)));

    return 2.0 * (1.0 - new TDistribution(n - 1).cumulativeProbability(t));
  }
}
