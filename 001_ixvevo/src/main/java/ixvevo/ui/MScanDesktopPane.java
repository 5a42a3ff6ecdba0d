package ixvevo.ui;

import javax.swing.JDesktopPane;

/**
 * The desktop of an MScanAppFrame: it holds the internal frames and is the parent of the internal
 * dialogs that workers show.
 */
public class MScanDesktopPane extends JDesktopPane
{
  private static final long serialVersionUID = 1L;
}
