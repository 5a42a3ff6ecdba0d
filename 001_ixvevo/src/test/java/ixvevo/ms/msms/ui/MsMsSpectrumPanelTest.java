/*
 * Checks the spectrum panel's plot range and drawing. Matched b and y ions of PEPTIDE are placed
 * on the plot, and their colours are located in a painted image by mean pixel column. The m/z
 * range fields and the first checkbox are driven as a user would, by setting text and posting
 * action events on the event thread. The helpers find components recursively and reduce a colour's
 * per-column pixel counts to a mean column.
 */
package ixvevo.ms.msms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.Test;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.msms.MsMsFragmentationConfig;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessing;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.SwingTests;

public class MsMsSpectrumPanelTest
{
  /**
   * The search is depth-first in getComponents order, and a component of the wanted type is not
   * searched further. The tests rely on this order: edits.get(0) is the min field and get(1) the
   * max field.
   */
  private static <T> void find(Container container, Class<T> type, List<T> found)
  {
    for (Component component : container.getComponents())
    {
      if (type.isInstance(component)) found.add(type.cast(component));
      else if (component instanceof Container) find((Container) component, type, found);
    }
  }

  /**
   * Mean pixel column of the colour, NaN when it is not drawn.
   */
  private static double column(BufferedImage image, Color color)
  {
    // The mean is the count-weighted column index; for example, counts {0, 2, 2} give (1*2 + 2*2)
    // / 4 = 1.5.
    int[] columns = SwingTests.columns(image, color);
    double sum = 0, count = 0;
    for (int x = 0; x < columns.length; x++)
    {
      sum += x * columns[x];
      count += columns[x];
    }
    return sum / count;
  }

  @Test
  public void queryWithMatchedIonsAndTypedRange() throws Exception
  {
    MsMsFragmentationConfig config = new MsMsFragmentationConfig();
    // Ion types 1 and 4 at charge 1 give the b and y ions, labelled as in b(2) and y(3).
    config.addIonTypes(1, 4);
    config.addCharges(1);
    HashMap<String, Double> ions = new HashMap<String, Double>();
    List<MsMsIonPeak> ionsList = MsMsFragmentationTools.getIonsList(new AminoAcidSequence("PEPTIDE"), 1, config);
    Collections.sort(ionsList);
    for (MsMsIonPeak ion : ionsList)
      ions.put(ion.getLabel(), ion.getMz());
    MsMsQuery query = new MsMsQuery(1);
    // b(2) at 227.1, y(3) at 377.2, two unmatched peaks
    query.setSpectrum(new MsMsSpectrum(new double[] {150, ions.get("b(2)") + 0.005, 300, ions.get("y(3)") - 0.005, 450},
                                       new float[] {20, 50, 30, 100, 10}));
    // Both offsets of 0.005 are inside 0.02, so exactly the b(2) and y(3) peaks match; 150, 300
    // and 450 match nothing.
    List<MsMsIonPeak> matched = MsMsSpectrumProcessing.matchPeaks(query.getSpectrum(), ionsList, 0.02, 1, true);
    assertEquals(2, matched.size());
    MsMsSpectrumPanel panel = SwingTests.onEdt(() ->
    {
      MsMsSpectrumPanel spectrumPanel = new MsMsSpectrumPanel(true);
      spectrumPanel.setSpectrum(query.getSpectrum());
      spectrumPanel.getPlotPanel().setMatched(matched, true);
      return spectrumPanel;
    });
    // The colours are read after setMatched, and they are what the painted image is searched for.
    Color b = matched.get(0).getColor(), y = matched.get(1).getColor();

    // the range rounds out to hundreds; b ions are drawn left of y ions
    assertArrayEquals(new double[] {100, 500}, panel.getPlotPanel().getRangeX(), 0);
    BufferedImage image = SwingTests.paint(panel.getPlotPanel());
    assertTrue(column(image, b) < column(image, y));

    // a typed m/z range zooms in; the b ion at 227 is left out, and the min field turns red
    List<MScanNumberEdit> edits = new ArrayList<MScanNumberEdit>();
    find(panel, MScanNumberEdit.class, edits);
    SwingTests.onEdt(() ->
    {
      // Setting the text alone does not apply the value; posting the action event does.
      edits.get(0).setText("300");
      edits.get(0).postActionEvent();
      return null;
    });
    assertArrayEquals(new double[] {300, 500}, panel.getPlotPanel().getRangeX(), 0);
    image = SwingTests.paint(panel.getPlotPanel());
    // NaN means no pixel of the b colour was drawn, while y at about 377 is still inside 300 to
    // 500.
    assertTrue(Double.isNaN(column(image, b)) && !Double.isNaN(column(image, y)));
    assertEquals(Color.red, edits.get(0).getForeground());
  }

  @Test
  public void untickingFixedPutsThePlotOnTheSpectrumRange() throws Exception
  {
    MsMsSpectrumPanel panel = SwingTests.onEdt(() -> new MsMsSpectrumPanel(true));
    List<MScanNumberEdit> edits = new ArrayList<MScanNumberEdit>();
    find(panel, MScanNumberEdit.class, edits);
    List<JCheckBox> boxes = new ArrayList<JCheckBox>();
    find(panel, JCheckBox.class, boxes);
    // The first checkbox found is the fixed-range box.
    JCheckBox fixed = boxes.get(0);
    SwingTests.onEdt(() ->
    {
      // The first spectrum is set before the box is ticked. The range is then typed as 200 to 700,
      // and a second spectrum spanning 120 to 950 is loaded while the range is fixed.
      panel.setSpectrum(new MsMsSpectrum(new double[] {150, 450}, new float[] {10, 20}));
      fixed.doClick();
      edits.get(0).setText("200");
      edits.get(0).postActionEvent();
      edits.get(1).setText("700");
      edits.get(1).postActionEvent();
      panel.setSpectrum(new MsMsSpectrum(new double[] {120, 950}, new float[] {10, 20}));
      return null;
    });
    // While fixed, the new spectrum does not move the typed range.
    assertArrayEquals(new double[] {200, 700}, panel.getPlotPanel().getRangeX(), 0);

    SwingTests.onEdt(() ->
    {
      fixed.doClick();
      return null;
    });
    // Once unticked, the range follows the current spectrum, 120 to 950, widened out to 100 and
    // 1000.
    assertArrayEquals(new double[] {100, 1000}, panel.getPlotPanel().getRangeX(), 0);
  }
}
