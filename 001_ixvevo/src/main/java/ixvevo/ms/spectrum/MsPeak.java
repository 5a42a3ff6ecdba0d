package ixvevo.ms.spectrum;

/**
 * A spectrum peak: m/z and intensity.
 */
public class MsPeak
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
}
