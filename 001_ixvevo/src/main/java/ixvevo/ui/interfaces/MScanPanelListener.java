package ixvevo.ui.interfaces;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import ixvevo.common.MScanException;

/**
 * Hears the events of an MScanPanel and of the sub-panels it passes on.
 */
public interface MScanPanelListener
{
  void panelAction(JPanel panel, ActionEvent evt);

  void panelResized(JPanel panel);

  void panelDisabled(JPanel panel);

  void panelError(JPanel panel, MScanException mse);
}
