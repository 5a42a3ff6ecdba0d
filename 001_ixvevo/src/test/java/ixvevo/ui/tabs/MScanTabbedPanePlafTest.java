/*
 * Checks that the close buttons added by two tabbed pane UIs each close their own tab. The helper
 * places a three-tab JTabbedPane with the given UI into the frame, lays it out, and clicks the
 * close button whose tab index is 1. It then removes the pane and reports the tab count and the
 * remaining titles. The same frame serves both UIs in turn.
 */
package ixvevo.ui.tabs;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.TabbedPaneUI;

import org.junit.Test;

import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.SwingTests;

public class MScanTabbedPanePlafTest
{
  /**
   * Shows tabs A, B, C with the UI, clicks the close button of B and returns the tabs left.
   */
  private List<String> closeSecondTab(MScanAppFrame frame, TabbedPaneUI ui) throws Exception
  {
    return SwingTests.onEdt(() ->
    {
      JTabbedPane tabs = new JTabbedPane();
      tabs.setUI(ui);
      for (String title : new String[] { "A", "B", "C" })
        tabs.addTab(title, new JLabel(title));
      frame.getContentPane().add(tabs);
      frame.validate();
      tabs.doLayout();
      for (Component c : tabs.getComponents())
      {
        // The close buttons are searched for among the pane's child components, and getTabIndex
        // tells which tab each one belongs to.
        if (c instanceof MScanTabbedPanePlafCloseButton && ((MScanTabbedPanePlafCloseButton) c).getTabIndex() == 1)
          ((MScanTabbedPanePlafCloseButton) c).doClick();
      }
      // Taking the pane out leaves the frame empty for the second UI's pane.
      frame.getContentPane().remove(tabs);
      return List.of(tabs.getTabCount() + "", tabs.getTitleAt(0), tabs.getTitleAt(1));
    });
  }

  @Test
  public void closeButtonsCloseTheirTab() throws Exception
  {
    MScanAppFrame frame = SwingTests.showFrame();
    assertEquals(List.of("2", "A", "C"), closeSecondTab(frame, new MScanTabbedPanePlaf(frame)));
    assertEquals(List.of("2", "A", "C"), closeSecondTab(frame, new MScanPgsTabbedPanePlaf(frame)));
    frame.dispose();
  }
}
