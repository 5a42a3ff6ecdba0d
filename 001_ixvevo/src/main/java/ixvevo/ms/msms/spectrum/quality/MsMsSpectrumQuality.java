package ixvevo.ms.msms.spectrum.quality;

import ixvevo.common.MScanException;

/**
 * A spectrum-quality model, named by a short name such as "orbitrap.itraq.20.15", with its
 * probability threshold. The full name is the short name with the model prefix.
 */
public class MsMsSpectrumQuality
{
  private static final String PREFIX = "msms.quality.";

  private String mName = null;
  private double mThreshold = 0d;

  public MsMsSpectrumQuality(String name, double threshold) throws MScanException
  {
    if (name == null || name.isEmpty())
      throw new MScanException("Undefined spectrum quality model");
    mName = name;
    mThreshold = threshold;
  }

  public static String getFullName(String shortName)
  {
    return PREFIX + shortName;
  }

  public static String getShortName(String fullName)
  {
    return fullName.startsWith(PREFIX) ? fullName.substring(PREFIX.length()) : fullName;
  }
}
