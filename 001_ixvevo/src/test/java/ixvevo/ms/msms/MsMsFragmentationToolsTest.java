/*
 * Checks fragment ion m/z values from MsMsFragmentationTools against values worked out by hand for
 * PEPTIDE, and that MsMsFragmentationPanel gives back the same config it was set to.
 */
package ixvevo.ms.msms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.ui.MsMsFragmentationPanel;
import ixvevo.ui.SwingTests;

public class MsMsFragmentationToolsTest
{
  // residue masses of P, E, T, I, D; proton and water
  private static final double P = 97.052764, E = 129.042593, T = 101.047679, I = 113.084064, D = 115.026943;
  private static final double H = 1.007276, H2O = 18.010565;

  /**
   * Maps each ion label to its m/z for PEPTIDE at the given precursor charge.
   */
  private static HashMap<String, Double> ions(MsMsFragmentationConfig config, int charge)
  {
    HashMap<String, Double> map = new HashMap<String, Double>();
    for (MsMsIonPeak ion : MsMsFragmentationTools.getIonsList(new AminoAcidSequence("PEPTIDE"), charge, config))
      map.put(ion.getLabel(), ion.getMz());
    return map;
  }

  @Test
  public void ionsAtHandComputedMz()
  {
    MsMsFragmentationConfig config = new MsMsFragmentationConfig();
    // Types 0 to 5 give the six series a, b, c, x, y and z checked below.
    config.addIonTypes(0, 1, 2, 3, 4, 5);
    config.addCharges(1, 2);
    config.addFragmentNL(0, 1);
    config.setFullPeaksInfo(true);
    HashMap<String, Double> ions = ions(config, 2);

    // b2 = P 97.052764 + E 129.042593 + proton = 227.102633; y2 adds water for the C-terminus: D +
    // E + H2O + proton = 263.087377.
    double b2 = P + E + H, y2 = D + E + H2O + H;
    assertEquals(b2, ions.get("b(2)"), 1e-4);
    assertEquals(y2, ions.get("y(2)"), 1e-4);
    // The doubly charged ion adds a second proton and halves.
    assertEquals((b2 + H) / 2, ions.get("b(2)++"), 1e-4);
    // a = b − CO (27.994915); c = b + NH3; x = y + CO − H2 (25.979265); z = y − NH3.
    assertEquals(b2 - 27.994915, ions.get("a(2)"), 1e-4);
    assertEquals(b2 + 17.026549, ions.get("c(2)"), 1e-4);
    assertEquals(y2 + 25.979265, ions.get("x(2)"), 1e-4);
    assertEquals(y2 - 17.026549, ions.get("z(2)"), 1e-4);
    // water loss from the first S/T/E/D on: b1 (P) has none, b2 (PE) has one
    assertEquals(b2 - H2O, ions.get("b(2)o"), 1e-4);
    assertTrue(!ions.containsKey("b(1)o"));
    // six series, six ions each, two charges, plus five water-loss b ions per charge
    assertEquals(6 * 6 * 2 + 5 * 2, ions.size());
    // a precursor of charge 1 gives no doubly charged fragments
    assertEquals(6 * 6 + 5, ions(config, 1).size());
    // y6 is EPTIDE; adding P back gives the whole peptide plus water and a proton.
    assertEquals(P + E + P + T + I + D + E + H2O + H, ions.get("y(6)") + P, 1e-4);
  }

  @Test
  public void panelRoundTrip() throws Exception
  {
    MsMsFragmentationConfig config = new MsMsFragmentationConfig();
    config.addIonTypes(0, 1, 4);
    config.addCharges(1, 2);
    config.addFragmentNL(1, 0);
    config.addFragmentNL(0, 1);
    config.addFragmentNL(1, 4);
    config.setPrecursorNLPeaks(true);
    // Swing components are built on the event dispatch thread; the config read back must equal the
    // one set.
    MsMsFragmentationConfig back = SwingTests.onEdt(() ->
    {
      MsMsFragmentationPanel panel = new MsMsFragmentationPanel(300);
      panel.setConfig(config);
      return panel.getConfig();
    });
    assertEquals(config, back);
  }
}
