package ixvevo.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.simplericity.macify.eawt.Application;

import ixvevo.common.MScanException;
import ixvevo.ui.interfaces.MScanPanelListener;
import ixvevo.ui.panels.MScanStatusPanel;
import ixvevo.ui.tabs.MScanTabbedPanePlafCloseButton;
import ixvevo.ui.threads.GcWorker;

/**
 * Main window of an application: a desktop for internal frames, a status bar that workers report
 * to and a glass panel that workers lock the window with. Applications extend it.
 */
public class MScanAppFrame extends JFrame implements ActionListener, MScanPanelListener
{
  private static final long serialVersionUID = 1L;

  public MScanStatusPanel mStatusBar = null;
  public MScanGlassPanel mGlassPanel = null;

  private MScanDesktopPane mDesktop = null;
  private String mAppName = null;

  public MScanAppFrame(String appName)
  {
    super(appName);
    mAppName = appName;
    mGlassPanel = new MScanGlassPanel();
    setGlassPane(mGlassPanel);
    mDesktop = new MScanDesktopPane();
    mStatusBar = new MScanStatusPanel(this);
    getContentPane().add(mDesktop, BorderLayout.CENTER);
    getContentPane().add(mStatusBar, BorderLayout.SOUTH);
  }

  public String getAppName()
  {
    return mAppName;
  }

  public MScanDesktopPane getDesktop()
  {
    return mDesktop;
  }

  public void setMacifyApplication(Application application, boolean prefsEnabled)
  {
    application.setEnabledPreferencesMenu(prefsEnabled);
  }

  /**
   * A tab's close button closes its tab.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() instanceof MScanTabbedPanePlafCloseButton)
    {
      MScanTabbedPanePlafCloseButton button = (MScanTabbedPanePlafCloseButton) e.getSource();
      ((JTabbedPane) button.getParent()).remove(button.getTabIndex());
    }
  }

  /**
   * A click on the status bar's heap view runs the garbage collector.
   */
  @Override
  public void panelAction(JPanel panel, ActionEvent evt)
  {
    if ("gc".equals(evt.getActionCommand())) new GcWorker(this).start();
  }

  @Override
  public void panelResized(JPanel panel)
  {
  }

  @Override
  public void panelDisabled(JPanel panel)
  {
  }

  @Override
  public void panelError(JPanel panel, MScanException mse)
  {
    JOptionPane.showMessageDialog(this, mse.toString(), mAppName, JOptionPane.ERROR_MESSAGE);
  }
}
