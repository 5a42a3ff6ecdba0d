package ixvevo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import ixvevo.plots.io.ImageTools;

/**
 * Small helpers for building Swing panels.
 */
public final class MScanGuiTools
{
  private MScanGuiTools()
  {
  }

  /**
   * Enables or disables every component inside the container, at any depth.
   */
  public static void lockChildComponents(Container container, boolean enabled)
  {
    for (Component component : container.getComponents())
    {
      component.setEnabled(enabled);
      if (component instanceof Container) lockChildComponents((Container) component, enabled);
    }
  }

  /**
   * HTML colour, e.g. "#ff0000" for red.
   */
  public static String colorToHex(Color color)
  {
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  /**
   * Fixes the preferred, minimum and maximum size, so box layouts keep it.
   */
  public static void setSize(JComponent component, int width, int height)
  {
    Dimension size = new Dimension(width, height);
    component.setPreferredSize(size);
    component.setMinimumSize(size);
    component.setMaximumSize(size);
  }

  public static JPanel createBoxLayoutYPanel(String title)
  {
    JPanel panel = createBoxLayoutYPanel();
    panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
    return panel;
  }

  public static JPanel createBoxLayoutYPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    return panel;
  }

  /**
   * A row of the given fixed size.
   */
  public static JPanel createBoxLayoutXPanel(int width, int height)
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    setSize(panel, width, height);
    return panel;
  }

  public static void setHtmlText(JTextPane pane, String html)
  {
    pane.setText(html);
    pane.setCaretPosition(0);
  }

  public static void removeActionListeners(JComboBox<?> combo)
  {
    for (ActionListener listener : combo.getActionListeners())
      combo.removeActionListener(listener);
  }

  /**
   * A menu item with an icon from ImageTools. mnemonic and accelerator are key codes (KeyEvent.VK_*),
   * -1 for none; the accelerator goes with the platform's menu shortcut key.
   */
  public static JMenuItem createMenuItem(String text, int mnemonic, int accelerator, ActionListener listener, String iconName)
  {
    JMenuItem item = new JMenuItem(text, ImageTools.getImageIcon(iconName));
    if (mnemonic != -1) item.setMnemonic(mnemonic);
    if (accelerator != -1) item.setAccelerator(KeyStroke.getKeyStroke(accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    item.addActionListener(listener);
    return item;
  }
}
