package javams;

import java.util.ArrayList;

/**
 * Small replacement of javams.Peak (javams, a PhosphoRS-style site-localization library, is
 * served by no registry): one spectrum peak.
 */
public class Peak
{
  private double mMz;
  private double mIntensity;

  public Peak(double mz, double intensity)
  {
    mMz = mz;
    mIntensity = intensity;
  }

  /**
   * Reads "mz:intensity:mz:intensity..." (an empty text gives no peak).
   */
  public static ArrayList<Peak> parsePeaks(String line)
  {
    ArrayList<Peak> peaks = new ArrayList<Peak>();
    String[] values = line.isEmpty() ? new String[0] : line.split(":");

    for (int i = 0; i + 1 < values.length; i += 2)
      peaks.add(new Peak(Double.parseDouble(values[i]), Double.parseDouble(values[i + 1])));
    return peaks;
  }

  public double getMz()
  {
    return mMz;
  }

  public double getIntensity()
  {
    return mIntensity;
  }
}
