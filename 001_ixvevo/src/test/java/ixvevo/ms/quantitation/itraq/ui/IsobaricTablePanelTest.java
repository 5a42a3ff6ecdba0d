/*
 * Shows iTRAQ 4plex reporter peaks in the isobaric table panel and reads chosen columns back. One
 * test builds peaks whose intensities are the purity table applied to known amounts, and expects
 * the amounts back in column 4. The other reads shifted reporters off a spectrum and expects each
 * shift in the delta m/z column.
 */
package ixvevo.ms.quantitation.itraq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Test;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.isobaric.IsobaricMethod;
import ixvevo.ms.quantitation.itraq.iTraqTools;
import ixvevo.ui.SwingTests;

public class IsobaricTablePanelTest
{
  /**
   * The cells of the columns, row by row, of an iTRAQ 4plex table panel shown in a frame with the
   * peaks.
   */
  private static List<Object> showPeaks(List<MsMsIonPeak> peaks, int... columns) throws Exception
  {
    JFrame frame = SwingTests.onEdt(() ->
    {
      JFrame f = new JFrame("Reporters");
      IsobaricTablePanel panel = new IsobaricTablePanel(200);
      f.add(panel);
      // The 4 tells the panel how many reporters the peaks hold.
      panel.setPeaks(peaks, 4);
      f.pack();
      f.setVisible(true);
      return f;
    });
    // The test thread waits until the table is showing before reading it.
    JTable table = SwingTests.waitFor(JTable.class);
    List<Object> cells = SwingTests.onEdt(() ->
    {
      List<Object> row = new ArrayList<Object>();
      // Cells are flattened row-major: with columns 0 and 4, index 2i is row i's column 0 and
      // index 2i + 1 is its column 4.
      for (int i = 0; i < table.getRowCount(); i++)
      {
        for (int column : columns)
        {
          row.add(table.getValueAt(i, column));
        }
      }
      return row;
    });
    // The frame is disposed before returning, so the assertions work on copied values and no
    // window is left open.
    SwingTests.onEdt(() ->
    {
      frame.dispose();
      return null;
    });
    return cells;
  }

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
      // Each peak sits exactly at its tag mass, with the mixed intensity.
      peaks.add(new MsMsIonPeak(IsobaricMethod.ITRAQ4PLEX.getTagMasses()[i], observed));
    }
    List<Object> cells = showPeaks(peaks, 0, 4);

    // 4 rows × 2 columns give 8 cells.
    assertEquals(8, cells.size());
    // Index 0 is row 0, column 0, and index 6 is row 3, column 0, so the first and last rows are
    // the 114 and 117 tags.
    assertTrue(cells.get(0).toString().contains("114") && cells.get(6).toString().contains("117"));
    assertEquals(List.of("100.0", "200.0", "50.0", "100.0"), List.of(cells.get(1), cells.get(3), cells.get(5), cells.get(7)));
  }

  @Test
  public void showsDeltaMzOfReportersReadFromASpectrum() throws Exception
  {
    double[] deltas = {0.004, -0.003, 0.002, -0.001};
    // The clone keeps the shifts out of the array that getTagMasses returned.
    double[] mz = IsobaricMethod.ITRAQ4PLEX.getTagMasses().clone();
    for (int i = 0; i < mz.length; i++)
    {
      mz[i] += deltas[i];
    }
    // The largest shift, 0.004, is well inside the 0.02 Da tolerance, so each reporter takes its
    // own shifted peak.
    List<MsMsIonPeak> peaks = iTraqTools.getITraqFromSpectrum(new MsMsSpectrum(mz, new float[] {100, 200, 50, 100}), 4, 0.02,
        MassTools.MMD_UNIT_DA);
    List<Object> cells = showPeaks(peaks, 2);

    for (int i = 0; i < deltas.length; i++)
    {
      // Column 2 is the peak's offset from the tag mass, so it equals the shift to within 1e-9.
      assertEquals(deltas[i], Double.parseDouble(cells.get(i).toString()), 1e-9);
    }
  }
}
