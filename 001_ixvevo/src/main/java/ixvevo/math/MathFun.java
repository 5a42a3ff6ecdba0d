package ixvevo.math;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.apache.commons.math3.special.Beta;

/**
 * Static numeric helpers on numbers and arrays.
 */
public class MathFun
{
  private static final double LN2 = Math.log(2.0);

  protected MathFun()
  {
  }

  /**
   * value rounded (half up) to the given number of decimals; NaN and infinities stay as they are.
   */
  public static double toPrecision(double value, int decimals)
  {
    double scale = Math.pow(10.0, decimals);
    return Math.floor(value * scale + 0.5) / scale;
  }

  public static double log2(double value)
  {
    return Math.log(value) / LN2;
  }

  public static double log10(double value)
  {
    return Math.log10(value);
  }

  /**
   * n! as a double (Infinity above 170!).
   */
  public static double factorial(int n)
  {
    double result = 1.0;
    for (int i = 2; i <= n; i++)
    {
      result *= i;
    }
    return result;
  }

  /**
   * P(X >= k) for X ~ Binomial(n, p); 1 when k <= 0 or p >= 1.
   */
  public static double cumulativeBinomialProb(int k, int n, double p)
  {
    if (k <= 0 || p >= 1.0)
    {
      return 1.0;
    }
    return Beta.regularizedBeta(p, k, n - k + 1);
  }

  /**
   * Shannon entropy in bits of the probabilities p (zeros add nothing).
   */
  public static double entropy(double[] p)
  {
    double h = 0.0;
    for (double v : p)
    {
      if (v > 0.0)
      {
        h -= v * log2(v);
      }
    }
    return h;
  }

  /**
   * Kullback-Leibler divergence D(p||q) in bits (zeros of p add nothing).
   */
  public static double kullbackLeiber(double[] p, double[] q)
  {
    double d = 0.0;
    for (int i = 0; i < p.length; i++)
    {
      if (p[i] > 0.0)
      {
        d += p[i] * log2(p[i] / q[i]);
      }
    }
    return d;
  }

  /** Index of the first largest value. */
  public static int argmax(double[] a)
  {
    int index = 0;
    for (int i = 1; i < a.length; i++)
    {
      if (a[i] > a[index])
      {
        index = i;
      }
    }
    return index;
  }

  /** Index of the first largest value. */
  public static int argmax(float[] a)
  {
    return argmax(IntStream.range(0, a.length).mapToDouble(i -> a[i]).toArray());
  }

  public static double max(double[] a)
  {
    return a[argmax(a)];
  }

  public static float max(float[] a)
  {
    return a[argmax(a)];
  }

  public static double mean(double[] a)
  {
    return sum(a) / a.length;
  }

  /**
   * Median of a (NaN if empty); sorted tells that a is already in ascending order, otherwise a
   * sorted copy is used.
   */
  public static double median(double[] a, boolean sorted)
  {
    double[] s = a;
    if (!sorted)
    {
      s = a.clone();
      Arrays.sort(s);
    }
    int n = s.length;
    if (n == 0)
    {
      return Double.NaN;
    }
    return n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2.0;
  }

  /** Sample standard deviation (n - 1). */
  private static double sd(double[] a)
  {
    double mean = mean(a);
    double sum = 0.0;
    for (double v : a)
    {
      sum += (v - mean) * (v - mean);
    }
    return Math.sqrt(sum / (a.length - 1));
  }

  private static double sum(double[] a)
  {
    double sum = 0.0;
    for (double v : a)
    {
      sum += v;
    }
    return sum;
  }

  /** 0 for a null array. */
  public static int notZeroCount(double[] a)
  {
    return (a == null) ? 0 : a.length - zeroCount(a);
  }

  /** 0 for a null array. */
  public static int zeroCount(double[] a)
  {
    return (a == null) ? 0 : valueCount(a, 0.0);
  }

  /** Indexes of the values that are not 0, in order. */
  public static int[] notZeroIndex(double[] a)
  {
    int[] index = new int[notZeroCount(a)];
    int n = 0;
    for (int i = 0; i < a.length; i++)
    {
      if (a[i] != 0.0)
      {
        index[n++] = i;
      }
    }
    return index;
  }

  private static double[] notZeroElements(double[] a)
  {
    int[] index = notZeroIndex(a);
    double[] result = new double[index.length];
    for (int i = 0; i < index.length; i++)
    {
      result[i] = a[index[i]];
    }
    return result;
  }

  public static double notZeroMean(double[] a)
  {
    return mean(notZeroElements(a));
  }

  public static double notZeroMedian(double[] a)
  {
    return median(notZeroElements(a), false);
  }

  /** The values that are neither NaN nor infinite, in order. */
  public static double[] finiteElements(double[] a)
  {
    return Arrays.stream(a).filter(Double::isFinite).toArray();
  }

  public static int finiteCount(double[] a)
  {
    return finiteElements(a).length;
  }

  public static double finiteMean(double[] a)
  {
    return mean(finiteElements(a));
  }

  public static double finiteMedian(double[] a)
  {
    return median(finiteElements(a), false);
  }

  /** Sample standard deviation (n - 1) of the finite values. */
  public static double finiteSD(double[] a)
  {
    return sd(finiteElements(a));
  }

  public static double finiteSum(double[] a)
  {
    return sum(finiteElements(a));
  }

  /**
   * Number of entries equal to value; NaN counts the NaN entries.
   */
  public static int valueCount(double[] a, double value)
  {
    int n = 0;
    for (double v : a)
    {
      if (v == value || (Double.isNaN(v) && Double.isNaN(value)))
      {
        n++;
      }
    }
    return n;
  }

  /**
   * Copy of a in which the values below threshold are 0.
   */
  public static double[] copy(double[] a, double threshold)
  {
    double[] result = new double[a.length];
    for (int i = 0; i < a.length; i++)
    {
      result[i] = a[i] < threshold ? 0.0 : a[i];
    }
    return result;
  }

  public static void set(double[] a, double value)
  {
    Arrays.fill(a, value);
  }

  public static void set(int[] a, int value)
  {
    Arrays.fill(a, value);
  }

  /** The array {from, from + 1, ..., to - 1}. */
  public static int[] setRange(int from, int to)
  {
    int[] range = new int[to - from];
    for (int i = 0; i < range.length; i++)
    {
      range[i] = from + i;
    }
    return range;
  }

  /**
   * Permuted copy of a: result[i] = a[index[i]], or with inverse result[index[i]] = a[i].
   */
  public static double[] reorder(double[] a, int[] index, boolean inverse)
  {
    int[] source = getSource(index, inverse);
    double[] result = new double[a.length];
    for (int i = 0; i < source.length; i++)
    {
      result[i] = a[source[i]];
    }
    return result;
  }

  /**
   * Permuted copy of a: result[i] = a[index[i]], or with inverse result[index[i]] = a[i].
   */
  public static float[] reorder(float[] a, int[] index, boolean inverse)
  {
    int[] source = getSource(index, inverse);
    float[] result = new float[a.length];
    for (int i = 0; i < source.length; i++)
    {
      result[i] = a[source[i]];
    }
    return result;
  }

  /** For each target position, the position of a to take: index itself, or its inverse. */
  private static int[] getSource(int[] index, boolean inverse)
  {
    if (!inverse)
    {
      return index;
    }
    int[] source = new int[index.length];
    for (int i = 0; i < index.length; i++)
    {
      source[index[i]] = i;
    }
    return source;
  }

  /**
   * True if a and b differ by at most tolerance; equal infinities and two NaN count as equal.
   */
  public static boolean equals(double a, double b, double tolerance)
  {
    return a == b || (Double.isNaN(a) && Double.isNaN(b)) || Math.abs(a - b) <= tolerance;
  }

  /**
   * True if both are null, or both have the same length and equal entries within tolerance.
   */
  public static boolean equals(double[] a, double[] b, double tolerance)
  {
    if (a == null || b == null || a.length != b.length)
    {
      return a == b;
    }
    for (int i = 0; i < a.length; i++)
    {
      if (!equals(a[i], b[i], tolerance))
      {
        return false;
      }
    }
    return true;
  }
}
