/*
 * Tests two panel types inside a live MScanAppFrame. Before each test, setUp builds and shows the
 * frame on the event thread; tearDown disposes it. The frame's panelAction is overridden to log
 * each call as the panel's simple class name plus the action command. One test toggles a panel
 * through the check box drawn in its titled border and watches both its listener and its child
 * button. The other drives the frame's status bar and checks the value it shows and the actions it
 * forwards to the frame.
 */
package ixvevo.ui.panels;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ixvevo.common.MScanException;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.SwingTests;
import ixvevo.ui.interfaces.MScanPanelListener;

public class MScanPanelTest
{
  private MScanAppFrame mFrame = null;
  /**
   * What reached the frame's panelAction: panel class and action command.
   */
  private List<String> mFrameActions = new ArrayList<String>();

  @Before
  public void setUp() throws Exception
  {
    mFrame = SwingTests.onEdt(() ->
    {
      MScanAppFrame frame = new MScanAppFrame("Test")
      {
        private static final long serialVersionUID = 1L;

        @Override
        public void panelAction(JPanel panel, ActionEvent evt)
        {
          mFrameActions.add(panel.getClass().getSimpleName() + " " + evt.getActionCommand());
        }
      };
      frame.setSize(640, 480);
      frame.setVisible(true);
      return frame;
    });
  }

  @After
  public void tearDown()
  {
    mFrame.dispose();
  }

  @Test
  public void checkBoxBorderDisablesPanel() throws Exception
  {
    final List<String> events = new ArrayList<String>();
    MScanPanel panel = SwingTests.onEdt(() ->
    {
      MScanPanel p = new MScanPanel("Options", true);
      p.add(new JButton("Run"));
      p.addPanelListener(new MScanPanelListener()
      {
        public void panelAction(JPanel source, ActionEvent evt)
        {
        }

        public void panelResized(JPanel source)
        {
        }

        public void panelDisabled(JPanel source)
        {
          events.add("disabled " + source.isEnabled());
        }

        public void panelError(JPanel source, MScanException mse)
        {
        }
      });
      mFrame.getContentPane().add(p, BorderLayout.NORTH);
      mFrame.validate();
      // Paints the panel once into an image of the size validate gave it, before any click reaches
      // it.
      p.paint(new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
      return p;
    });
    // a click on the check box drawn in the title, twice
    for (int i = 0; i < 2; i++)
    {
      SwingTests.onEdt(() ->
      {
        // The point (12, 8) lies in the panel's title area, where the check box is drawn. The
        // first pass is expected to disable the panel, the second to enable it again.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 12, 8, 1, false, MouseEvent.BUTTON1));
        events.add("button " + panel.getComponent(0).isEnabled());
        return null;
      });
    }
    // In each pass, panelDisabled fires before the child button is read, and the button's state
    // follows the panel's: false after the first click, true after the second.
    assertEquals(List.of("disabled false", "button false", "disabled true", "button true"), events);
  }

  @Test
  public void statusBarShowsProgressAndPassesActions() throws Exception
  {
    MScanStatusPanel status = mFrame.mStatusBar;
    List<Object> shown = SwingTests.onEdt(() ->
    {
      List<Object> values = new ArrayList<Object>();
      // The range is 0 to 200, so a status at 150 reads back as value 150 with maximum 200. A
      // negative value set afterwards reads back unchanged as -1, and resetStatus leaves the text
      // empty and the value 0.
      status.setRange(0, 200);
      status.setStatus("Reading", 150);
      values.addAll(List.of(status.getText(), status.getValue(), status.getMaximum()));
      status.setValue(-1);
      values.add(status.getValue());
      status.resetStatus();
      values.addAll(List.of(status.getText(), status.getValue()));
      // a click on the heap view and Enter in the find field
      HeapView heap = SwingTests.find(status, HeapView.class);
      // Both events are expected to reach the frame's panelAction: the heap view click as command
      // "gc" from the status panel, and Enter in the find field as its text from the find panel.
      heap.dispatchEvent(new MouseEvent(heap, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
      JTextField find = SwingTests.find(status.getFindPanel(), JTextField.class);
      find.setText("P12345");
      find.postActionEvent();
      return values;
    });
    assertEquals(List.of("Reading", 150, 200, -1, "", 0), shown);
    assertEquals(List.of("MScanStatusPanel gc", "MScanFindPanel P12345"), mFrameActions);
  }
}
