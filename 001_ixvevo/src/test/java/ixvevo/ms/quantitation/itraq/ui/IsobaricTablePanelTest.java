package ixvevo.ms.quantitation.itraq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Test;

import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.quantitation.isobaric.IsobaricMethod;
import ixvevo.ui.SwingTests;

public class IsobaricTablePanelTest
{
  @Test
  public void showsReporterPeaksInAFrame() throws Exception
  {
    // observed = purity table x amounts, so the corrected intensities are the amounts
    double[] amounts = {100, 200, 50, 100};
    double[][] purity = IsobaricMethod.ITRAQ4PLEX.getPurityTable();
    List<MsMsIonPeak> peaks = new ArrayList<MsMsIonPeak>();
    for (int i = 0; i < amounts.length; i++)
    {
      double observed = 0;
      for (int j = 0; j < amounts.length; j++)
      {
        observed += purity[i][j] * amounts[j];
      }
      peaks.add(new MsMsIonPeak(IsobaricMethod.ITRAQ4PLEX.getTagMasses()[i], observed));
    }
    JFrame frame = SwingTests.onEdt(() ->
    {
      JFrame f = new JFrame("Reporters");
      IsobaricTablePanel panel = new IsobaricTablePanel(200);
      f.add(panel);
      panel.setPeaks(peaks, 4);
      f.pack();
      f.setVisible(true);
      return f;
    });
    JTable table = SwingTests.waitFor(JTable.class);
    List<Object> cells = SwingTests.onEdt(() ->
    {
      List<Object> row = new ArrayList<Object>();
      for (int i = 0; i < table.getRowCount(); i++)
      {
        row.add(table.getValueAt(i, 0));
        row.add(table.getValueAt(i, 4));
      }
      return row;
    });
    SwingTests.onEdt(() ->
    {
      frame.dispose();
      return null;
    });

    assertEquals(8, cells.size());
    assertTrue(cells.get(0).toString().contains("114") && cells.get(6).toString().contains("117"));
    assertEquals(List.of("100.0", "200.0", "50.0", "100.0"), List.of(cells.get(1), cells.get(3), cells.get(5), cells.get(7)));
  }
}
