package ixvevo.ms.msms.spectrum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;

import ixvevo.math.MathFun;
import ixvevo.ms.spectrum.MsPeak;

/**
 * An MS/MS spectrum: parallel m/z and intensity arrays with their m/z and intensity ranges.
 * The ranges are set by the constructors that take peaks and by setMzRange/setIntRange; setPeak
 * and setPeaks leave them as they are.
 */
public class MsMsSpectrum
{
  protected double[] mMz = null;
  protected float[] mIntensity = null;
  protected double[] mMzRange = new double[2];
  protected float[] mIntRange = new float[2];

  public MsMsSpectrum()
  {
    this(0);
  }

  public MsMsSpectrum(int peaksCount)
  {
    mMz = new double[peaksCount];
    mIntensity = new float[peaksCount];
  }

  public MsMsSpectrum(MsMsSpectrum spectrum)
  {
    mMz = spectrum.mMz.clone();
    mIntensity = spectrum.mIntensity.clone();
    mMzRange = spectrum.mMzRange.clone();
    mIntRange = spectrum.mIntRange.clone();
  }

  public MsMsSpectrum(List<? extends MsPeak> peaks)
  {
    this(peaks.size());
    for (int i = 0; i < mMz.length; i++)
      setPeak(i, peaks.get(i).getMz(), (float) peaks.get(i).getIntensity());
    setMzRange();
    setIntRange();
  }

  public MsMsSpectrum(double[] mz, float[] intensity)
  {
    setPeaks(mz, intensity);
    setMzRange();
    setIntRange();
  }

  public int getPeaksCount()
  {
    return mMz.length;
  }

  /**
   * Resizes the peak arrays, keeping the first peaks.
   */
  public void setPeaksCount(int peaksCount)
  {
    mMz = Arrays.copyOf(mMz, peaksCount);
    mIntensity = Arrays.copyOf(mIntensity, peaksCount);
  }

  /**
   * The live array: changes made to it change the spectrum.
   */
  public double[] getMzValues()
  {
    return mMz;
  }

  /**
   * The live array: changes made to it change the spectrum.
   */
  public float[] getIntensityValues()
  {
    return mIntensity;
  }

  public void setPeaks(double[] mz, float[] intensity)
  {
    mMz = mz;
    mIntensity = intensity;
  }

  public void setPeak(int i, double mz, float intensity)
  {
    mMz[i] = mz;
    mIntensity[i] = intensity;
  }

  public double getPeakMz(int i)
  {
    return mMz[i];
  }

  public void setPeakMz(int i, double mz)
  {
    mMz[i] = mz;
  }

  public float getPeakIntensity(int i)
  {
    return mIntensity[i];
  }

  /**
   * The peaks as "mz:intensity" joined by ",", m/z rounded to the decimals (all kept if negative).
   */
  public String getPeaksStr(int decimals)
  {
    StringBuilder str = new StringBuilder("");

    for (int i = 0; i < mMz.length; i++)
    {
      str.append(i == 0 ? "" : ",").append(decimals < 0 ? mMz[i] : MathFun.toPrecision(mMz[i], decimals));
      str.append(":").append(mIntensity[i]);
    }
    return str.toString();
  }

  public List<MsPeak> getPeaks()
  {
    List<MsPeak> peaks = new ArrayList<MsPeak>(mMz.length);

    for (int i = 0; i < mMz.length; i++)
      peaks.add(new MsPeak(mMz[i], mIntensity[i]));
    return peaks;
  }

  /**
   * A copy of the range {min, max}.
   */
  public double[] getMzRange()
  {
    return mMzRange.clone();
  }

  /**
   * Sets the m/z range from the peaks ({0, 0} without peaks).
   */
  public void setMzRange()
  {
    DoubleSummaryStatistics mz = Arrays.stream(mMz).summaryStatistics();
    mMzRange = mMz.length == 0 ? new double[2] : new double[] {mz.getMin(), mz.getMax()};
  }

  public void setMzRange(double[] range)
  {
    mMzRange = range.clone();
  }

  public double getMzMin()
  {
    return mMzRange[0];
  }

  public double getMzMax()
  {
    return mMzRange[1];
  }

  /**
   * A copy of the range {min, max}.
   */
  public float[] getIntensityRange()
  {
    return mIntRange.clone();
  }

  /**
   * Sets the intensity range from the peaks ({0, 0} without peaks).
   */
  public void setIntRange()
  {
    mIntRange = new float[2];
    for (int i = 0; i < mIntensity.length; i++)
    {
      if (i == 0 || mIntensity[i] < mIntRange[0])
        mIntRange[0] = mIntensity[i];
      if (i == 0 || mIntensity[i] > mIntRange[1])
        mIntRange[1] = mIntensity[i];
    }
  }

  /**
   * The highest intensity of the peaks with from &lt;= m/z &lt;= to (0 if none).
   */
  public double getIntensityMax(double from, double to)
  {
    double max = 0d;

    for (int i = 0; i < mMz.length; i++)
      if (mMz[i] >= from && mMz[i] <= to && mIntensity[i] > max)
        max = mIntensity[i];
    return max;
  }
}
