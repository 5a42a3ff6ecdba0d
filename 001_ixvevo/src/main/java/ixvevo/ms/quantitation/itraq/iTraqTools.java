package ixvevo.ms.quantitation.itraq;

import java.util.ArrayList;
import java.util.List;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

/**
 * Reporter ions of iTRAQ 4/8-plex and TMT 6/10-plex.
 */
public final class iTraqTools
{
  private static final double[] ITRAQ4 = {114.1112, 115.1083, 116.1116, 117.1150};
  private static final double[] ITRAQ8 = {113.1079, 114.1112, 115.1083, 116.1116, 117.1150, 118.1120, 119.1153, 121.1220};
  private static final double[] TMT6 = {126.127726, 127.124761, 128.134436, 129.131471, 130.141145, 131.138180};
  private static final double[] TMT10 = {126.127726, 127.124761, 127.131081, 128.128116, 128.134436, 129.131471, 129.137790,
    130.134825, 130.141145, 131.138180};


  private iTraqTools()
  {
  }


  /**
   * The most intense peak within the tolerance of each reporter of the type (channels count):
   * one entry per channel, null where there is none.
   */
  public static List<MsMsIonPeak> getITraqFromSpectrum(MsMsSpectrum spectrum, int type, double mmd, int mmdUnit)
  {
    double[] reporters = (type == 4) ? ITRAQ4 : (type == 8) ? ITRAQ8 : (type == 6) ? TMT6 : TMT10;
    List<MsMsIonPeak> peaks = new ArrayList<MsMsIonPeak>();
    MsMsIonPeak peak = null;

    for (double mz : reporters)
    {
      peak = null;
      for (int i = 0; i < spectrum.getPeaksCount(); i++)
      {
        if (Math.abs(spectrum.getPeakMz(i) - mz) <= MassTools.getAbsoluteMMD(mmd, mmdUnit, mz)
            && (peak == null || spectrum.getPeakIntensity(i) > peak.getIntensity()))
        {
          peak = new MsMsIonPeak(spectrum.getPeakMz(i), spectrum.getPeakIntensity(i));
        }
      }
      peaks.add(peak);
    }
    return peaks;
  }
}
