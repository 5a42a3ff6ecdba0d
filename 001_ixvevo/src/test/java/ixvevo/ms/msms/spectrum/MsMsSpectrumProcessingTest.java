/*
 * Checks the static spectrum processing steps on small hand-built spectra whose results can be
 * traced by hand. The steps covered are windowed peak picking, m/z sorting, precursor removal,
 * isotope removal, normalization, near-peak removal, ion matching and neutral-loss removal. Most
 * steps change the spectrum passed in, so each result is read back from that same object.
 */
package ixvevo.ms.msms.spectrum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ixvevo.ms.mass.NeutralLoss;
import ixvevo.ms.spectrum.MsPeak;

public class MsMsSpectrumProcessingTest
{
  /**
   * Intensities are varargs, so each spectrum is written inline as m/z values followed by their
   * intensities.
   */
  private static MsMsSpectrum spectrum(double[] mz, float... in)
  {
    return new MsMsSpectrum(mz, in);
  }

  @Test
  public void processingSteps()
  {
    // top 2 per 100 Da window; the gap after 120 leaves 450-480 in one window
    MsMsSpectrum s = spectrum(new double[] {100, 110, 120, 450, 460, 470, 480}, 10, 50, 30, 5, 40, 20, 60);
    List<Double> top = new ArrayList<Double>();
    for (MsPeak peak : MsMsSpectrumProcessing.getHighestPeaksList(s, 2, 100))
      top.add(peak.getMz());
    // The first window holds intensities 10, 50 and 30, so 110 (50) then 120 (30) are kept. The
    // second holds 5, 40, 20 and 60, so 480 (60) then 460 (40) are kept, highest first within each
    // window.
    assertEquals(Arrays.asList(110d, 120d, 480d, 460d), top);
    // The count of two shows that no window spectrum is returned for the empty stretch between 120
    // and 450.
    assertEquals(2, MsMsSpectrumProcessing.getWindowSpectra(s, 100).size());

    s = spectrum(new double[] {300, 100, 200}, 3, 1, 2);
    // Each intensity moves with its m/z: 300 carries 3, 100 carries 1 and 200 carries 2.
    MsMsSpectrumProcessing.sortSpectrumMz(s);
    assertArrayEquals(new double[] {100, 200, 300}, s.getMzValues(), 0);
    assertArrayEquals(new float[] {1, 2, 3}, s.getIntensityValues(), 0);

    // precursor 500, charge 2: 499 < m/z < 501 goes
    s = spectrum(new double[] {300, 499, 500.5, 501, 700}, 1, 1, 1, 1, 1);
    // The spectrum is changed in place; only 500.5 lies strictly inside the window, while 499 and
    // 501 sit on its bounds and stay.
    MsMsSpectrumProcessing.useParent(s, 500, 2);
    assertArrayEquals(new double[] {300, 499, 501, 700}, s.getMzValues(), 0);

    // isotopes from m/z 200 on: of two peaks within 0.95 the higher stays
    s = spectrum(new double[] {150, 150.5, 300, 300.5, 301}, 10, 20, 50, 80, 10);
    // 150 and 150.5 are below 200 and are both kept. 300 (50) goes because 300.5, only 0.5 away,
    // is higher at 80.
    MsMsSpectrumProcessing.removeIsotopes(s);
    assertArrayEquals(new double[] {150, 150.5, 300.5, 301}, s.getMzValues(), 0);

    // scaled to 100; below 1 goes
    s = spectrum(new double[] {200, 300, 400}, 10, 100, 5000);
    // With the largest peak scaled to 100, the intensities 10, 100 and 5000 become 0.2, 2 and 100,
    // and 0.2 is dropped.
    MsMsSpectrumProcessing.normalizeIntensities(s, 100);
    assertArrayEquals(new float[] {2, 100}, s.getIntensityValues(), 1e-4f);

    List<MsMsIonPeak> ions = new ArrayList<MsMsIonPeak>();
    for (double mz : new double[] {200, 200.01, 200.5})
      ions.add(new MsMsIonPeak(mz, 1));
    // 200 and 200.01 are only 0.01 apart, inside 0.02, so one of them is dropped and 200.5 becomes
    // the second ion.
    MsMsSpectrumProcessing.removeNearPeaks(ions, 0.02, 1);
    assertEquals(2, ions.size());
    assertEquals(200.5, ions.get(1).getMz(), 0);
  }

  @Test
  public void matchesIonsWithinTolerance()
  {
    MsMsSpectrum s = spectrum(new double[] {147.10, 244.16, 244.18, 400}, 5, 10, 30, 7);
    List<MsMsIonPeak> ions = new ArrayList<MsMsIonPeak>();
    // The fourth argument is the ion number, ions.size() + 1, which gives 1, 2 and 3; the second
    // ion's label, y(2), shows it.
    for (double mz : new double[] {147.113, 244.166, 300})
      ions.add(new MsMsIonPeak(mz, 1, 4, ions.size() + 1, 1, "K", (NeutralLoss) null, true));

    // 147.113 matches 147.10 (0.013 off). 244.166 lies within 0.02 of both 244.16 and 244.18, and
    // the match is the 244.18 peak of intensity 30 rather than the nearer peak of 10. 300 has no
    // peak.
    List<MsMsIonPeak> matched = MsMsSpectrumProcessing.matchPeaks(s, ions, 0.02, 1, true);
    assertEquals(2, matched.size());
    assertEquals(244.18, matched.get(1).getMz(), 0);
    assertEquals(244.18 - 244.166, matched.get(1).getDeltaMz(), 1e-9);
    assertEquals("y(2)", matched.get(1).getLabel());

    // The fast variant works on the ion list itself: a matched ion takes the peak intensity, and
    // an unmatched ion is replaced by null.
    MsMsSpectrumProcessing.matchPeaksFast(s, ions, 0.02, 1);
    assertEquals(30, ions.get(1).getIntensity(), 0);
    assertNull(ions.get(2));
  }

  @Test
  public void neutralLossRemovesOnlyPeaksAtTheLoss()
  {
    MsMsSpectrum s = spectrum(new double[] {300, 481.99, 499, 700}, 1, 1, 1, 1);
    // 500 - 18.0106 = 481.9894, so 481.99 lies within 0.5 of the loss and is removed, while 499 is
    // far from it and stays.
    MsMsSpectrumProcessing.removeNeutralLoss(s, 18.0106, 0.5, 500);
    assertArrayEquals(new double[] {300, 499, 700}, s.getMzValues(), 0);
  }
}
