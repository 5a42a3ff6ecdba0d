/*
 * Holds one peak's m/z and intensity, both mutable; the natural order looks at m/z alone and
 * ignores intensity.
 */
package ixvevo.ms.spectrum;

/**
 * A spectrum peak: m/z and intensity. Ordered by ascending m/z.
 */
public class MsPeak implements Comparable<MsPeak>
{
  protected double mMz = 0d;
  protected double mIntensity = 0d;

  public MsPeak(double mz, double intensity)
  {
    mMz = mz;
    mIntensity = intensity;
  }

  public double getMz()
  {
    return mMz;
  }

  /**
   * Changing the m/z of a peak held in a sorted collection leaves that collection out of order.
   */
  public void setMz(double mz)
  {
    mMz = mz;
  }

  public double getIntensity()
  {
    return mIntensity;
  }

  public void setIntensity(double intensity)
  {
    mIntensity = intensity;
  }

  @Override
  public int compareTo(MsPeak peak)
  {
    // Double.compare gives a total order, with NaN after every number; peaks with equal m/z
    // compare as 0 whatever their intensities.
    return Double.compare(mMz, peak.mMz);
  }
}
