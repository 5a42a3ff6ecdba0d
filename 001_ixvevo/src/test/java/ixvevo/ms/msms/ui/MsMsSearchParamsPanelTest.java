/*
 * Round-trips MS/MS search parameters through the search parameters panel. A header is filled,
 * loaded with setSearchParams, and, in the first test, edited through the panel's variable PTM
 * chooser. It is then written into a fresh header with getSearchParams and compared. All panel
 * creation and reading happens on the event thread through SwingTests.onEdt.
 */
package ixvevo.ms.msms.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.ui.PTMSelectPanel;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ui.SwingTests;

public class MsMsSearchParamsPanelTest
{
  @BeforeClass
  public static void initMaps() throws Exception
  {
    // Runs once before all tests in the class, so the mass maps are loaded before any panel is
    // built.
    MassTools.initMaps();
  }

  private static String params(MsMsFileHeader header)
  {
    // All plain fields are joined with "|" into one string, so a single assertEquals compares them
    // all; each tolerance becomes "neg pos unit".
    return String.join("|", header.getEnzymeName(), "" + header.getMissedCleavages(), header.getParentMassValues(),
                       header.getParentNegMMD() + " " + header.getParentPosMMD() + " " + header.getParentMMDUnitName(),
                       header.getFragmentMassValues(), header.getFragmentNegMMD() + " " + header.getFragmentPosMMD() + " "
                         + header.getFragmentMMDUnitName(), header.getCharges(), header.getInstrumentName());
  }

  private static String ptms(List<PTM> ptms)
  {
    StringBuilder text = new StringBuilder();
    // Each PTM becomes its name followed by " fixed; " or "; ", so the expected strings check
    // order, names and the fixed flag at once.
    for (PTM ptm : ptms)
      text.append(ptm.getName()).append(ptm.isFixed() ? " fixed; " : "; ");
    return text.toString();
  }

  @Test
  public void searchParamsRoundTripWithChosenPTMs() throws Exception
  {
    MsMsFileHeader header = new MsMsFileHeader();
    header.setEnzymeName("Trypsin/P");
    header.setMissedCleavages(2);
    header.setParentMassValues("Average");
    header.setParentNegMMD(10);
    header.setParentPosMMD(20);
    header.setParentMMDUnitName("ppm");
    header.setFragmentMassValues("Monoisotopic");
    header.setFragmentNegMMD(0.5);
    header.setFragmentPosMMD(0.5);
    header.setFragmentMMDUnitName("Da");
    header.setCharges("2+ and 3+");
    header.setInstrument("ESI-TRAP");
    header.addFixedPTM("Carbamidomethyl (C)");
    header.addVariablePTM("Oxidation (M)");
    // The frame is made first because the panel constructor takes it.
    JFrame frame = SwingTests.onEdt(() -> new JFrame());
    MsMsSearchParamsPanel panel = SwingTests.onEdt(() ->
    {
      MsMsSearchParamsPanel paramsPanel = new MsMsSearchParamsPanel(frame);
      paramsPanel.setSearchParams(header);
      frame.add(paramsPanel);
      frame.pack();
      frame.setVisible(true);
      return paramsPanel;
    });

    // the variable PTMs are chosen again in the list: Phospho (ST) is added
    PTMSelectPanel variable = (PTMSelectPanel) SwingTests.onEdt(() -> ((Container) panel.getComponent(2)).getComponent(1));
    // The click goes through invokeLater rather than onEdt because it opens a modal option dialog.
    // That dialog blocks the click's call until it closes, so waiting for the click would hang.
    SwingUtilities.invokeLater(() -> SwingTests.find(variable, JButton.class).doClick());
    // The test thread waits until the dialog's option pane is showing.
    JOptionPane dialog = SwingTests.waitFor(JOptionPane.class);
    SwingTests.onEdt(() ->
    {
      @SuppressWarnings("unchecked")
      JList<String> list = SwingTests.find(dialog, JList.class);
      // getNextMatch gives the index of the first entry starting with "Phospho (ST)". Using it for
      // both ends selects that one row in addition to the rows already selected. Setting the value
      // to OK then closes the dialog.
      list.addSelectionInterval(list.getNextMatch("Phospho (ST)", 0, null), list.getNextMatch("Phospho (ST)", 0, null));
      dialog.setValue(JOptionPane.OK_OPTION);
      return null;
    });
    MsMsFileHeader back = SwingTests.onEdt(() ->
    {
      MsMsFileHeader read = new MsMsFileHeader();
      // The panel writes its fields into a new header, so every asserted value comes from the
      // panel and not from the original object.
      panel.getSearchParams(read);
      frame.dispose();
      return read;
    });

    assertEquals(params(header), params(back));
    assertEquals("Carbamidomethyl (C) fixed; ", ptms(back.getFixedPTMsList()));
    // Phospho (ST) follows Oxidation (M), so the added PTM is appended after the one chosen
    // earlier.
    assertEquals("Oxidation (M); Phospho (ST); ", ptms(back.getVariablePTMsList()));
  }

  @Test
  public void unsetMissedCleavagesReadBack() throws Exception
  {
    MsMsFileHeader header = new MsMsFileHeader();
    header.setInstrument("ESI-TRAP");
    MsMsFileHeader back = SwingTests.onEdt(() ->
    {
      // A null parent is passed here; the panel is only filled and read, never shown.
      MsMsSearchParamsPanel panel = new MsMsSearchParamsPanel(null);
      panel.setSearchParams(header);
      MsMsFileHeader read = new MsMsFileHeader();
      panel.getSearchParams(read);
      return read;
    });

    // Missed cleavages were never set on the input header, and the panel hands back -1 for it.
    assertEquals(-1, back.getMissedCleavages());
  }
}
