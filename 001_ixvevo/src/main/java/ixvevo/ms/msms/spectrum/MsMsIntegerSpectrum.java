package ixvevo.ms.msms.spectrum;

import java.util.HashMap;

/**
 * The binned spectrum of X!Tandem scoring: m/z times getNormCoeff() (1 / fragment MMD),
 * truncated, gives the bin. Each peak is spread over blurWidth bins on either side; a bin hit by
 * several peaks keeps the highest intensity.
 */
public class MsMsIntegerSpectrum extends MsMsSpectrum
{
  private double mNormCoeff = 1d;
  private HashMap<Long, Float> mBins = new HashMap<Long, Float>();
  private boolean mMultiplePeaks = false;

  public MsMsIntegerSpectrum(MsMsSpectrum spectrum, double fragmentMMD, int blurWidth)
  {
    super(spectrum);
    mNormCoeff = 1d / fragmentMMD;
    HashMap<Long, Float> peakBins = new HashMap<Long, Float>();
    for (int i = 0; i < mMz.length; i++)
    {
      long bin = (long) (mMz[i] * mNormCoeff);
      mMultiplePeaks |= peakBins.put(bin, mIntensity[i]) != null;
      for (long b = bin - blurWidth; b <= bin + blurWidth; b++)
        mBins.merge(b, mIntensity[i], Math::max);
    }
  }

  public double getNormCoeff()
  {
    return mNormCoeff;
  }

  /**
   * The intensity in a bin (0 if empty).
   */
  public float getIntensity(long bin)
  {
    return mBins.getOrDefault(bin, 0f);
  }

  /**
   * True if two or more peaks fell in the same bin.
   */
  public boolean isMultiplePeaks()
  {
    return mMultiplePeaks;
  }
}
