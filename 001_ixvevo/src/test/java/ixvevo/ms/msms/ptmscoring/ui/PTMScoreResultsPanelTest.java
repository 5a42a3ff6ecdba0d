/*
 * Checks that the PTM score results panel shows a computed score. Each test builds a score for the
 * shared test peptide and query under one scoring mode, calls computeScores, and shows the panel
 * in a frame on the Swing event thread. It then waits for the table to appear and reads back its
 * cells and the score-delta number field before disposing the frame.
 */
package ixvevo.ms.msms.ptmscoring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Test;

import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.msms.ptmscoring.PTMScore;
import ixvevo.ms.msms.ptmscoring.PTMScoreConfig;
import ixvevo.ms.msms.ptmscoring.PTMScoreTest;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.SwingTests;

public class PTMScoreResultsPanelTest
{
  @Test
  public void showsRankedVariantsAndScoreDelta() throws Exception
  {
    PTMScoreConfig config = PTMScoreTest.config(PTMScoreConfig.SCORING_PTMSCAN);
    // Peak picking is set on the config before getScore, because the score is created from this
    // config.
    config.getProcessingConfig().setPeakPicking(MsMsSpectrumProcessingConfig.PEAK_PICKING_FULL);
    PTMScore score = PTMScore.getScore(PTMScoreTest.peptide(), PTMScoreTest.query(), config);
    // Scores are computed before the panel is shown, since setResults only displays what the score
    // already holds.
    score.computeScores();
    JFrame frame = show(score);
    JTable table = SwingTests.waitFor(JTable.class);
    assertEquals(2, table.getRowCount());
    // the best variant first, its phospho S in bold and coloured
    assertTrue(table.getValueAt(0, 0).toString().matches(".*GDL<b><font color=\"#\\w+\">S</font></b>PAEGTK.*"));
    // Column 1 holds the score as text, so it is parsed and compared with the best score to within
    // 0.01.
    assertEquals(score.getBestScore(), Double.parseDouble(table.getValueAt(0, 1).toString()), 0.01);
    assertEquals("18", table.getValueAt(0, 2));
    // The number field shows the score delta, which is compared with its rounded value within 0.5.
    assertEquals(Math.round(score.getScoreDelta()), SwingTests.waitFor(MScanNumberEdit.class).getValue(), 0.5);
    dispose(frame);
  }

  @Test
  public void showsMatchedPeaksOfXTandemScore() throws Exception
  {
    PTMScore score = PTMScore.getScore(PTMScoreTest.peptide(), PTMScoreTest.query(), PTMScoreTest.config(PTMScoreConfig.SCORING_XTANDEM));
    score.computeScores();
    JFrame frame = show(score);
    JTable table = SwingTests.waitFor(JTable.class);
    // The cells are copied out before the frame is disposed, so a failing assertion does not leave
    // a window open.
    Object[] matched = {table.getValueAt(0, 2), table.getValueAt(1, 2)};
    dispose(frame);
    // the 18 b and y ions but b1 and y1 (below 150 m/z) for the true site; the other only matches
    // the ions holding both candidate sites or neither
    assertEquals("16", matched[0]);
    assertEquals("6", matched[1]);
  }

  private static JFrame show(PTMScore score) throws Exception
  {
    // Swing components are built, packed and shown inside onEdt, which runs the lambda on the
    // event dispatch thread and hands back its result.
    return SwingTests.onEdt(() ->
    {
      JFrame f = new JFrame("PTM score");
      PTMScoreResultsPanel panel = new PTMScoreResultsPanel(500);
      // The symbols map holds only phospho, so only the phospho site gets marked in the sequence
      // cell.
      panel.setResults(score, new PTMSymbolsMap(List.of(PTMScoreTest.PHOSPHO)));
      f.add(panel);
      f.pack();
      f.setVisible(true);
      return f;
    });
  }

  private static void dispose(JFrame frame) throws Exception
  {
    // onEdt expects a lambda that returns a value, so dispose is followed by return null.
    SwingTests.onEdt(() ->
    {
      frame.dispose();
      return null;
    });
  }
}
