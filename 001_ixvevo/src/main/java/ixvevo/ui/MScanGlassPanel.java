package ixvevo.ui;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane of an MScanAppFrame. While active it is shown over the frame and takes every mouse and
 * key event, so the window below cannot be used; it can show a wait cursor meanwhile.
 */
public class MScanGlassPanel extends JComponent
{
  private static final long serialVersionUID = 1L;

  private boolean mWaitCursor = false;

  public MScanGlassPanel()
  {
    // Listeners make the visible pane the target of the mouse events.
    addMouseListener(new MouseAdapter()
    {
    });
    addMouseMotionListener(new MouseAdapter()
    {
    });
    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        e.consume();
      }
    });
    setFocusTraversalKeysEnabled(false);
  }

  public void activate(boolean waitCursor)
  {
    setWaitCursor(waitCursor);
    setVisible(true);
    requestFocusInWindow();
  }

  /**
   * Hides the pane; resetCursor also drops the wait cursor.
   */
  public void deactivate(boolean resetCursor)
  {
    if (resetCursor) setWaitCursor(false);
    setVisible(false);
  }

  public void deactivate()
  {
    deactivate(true);
  }

  public boolean isActive()
  {
    return isVisible();
  }

  public boolean isWaitCursor()
  {
    return mWaitCursor;
  }

  public void setWaitCursor(boolean waitCursor)
  {
    mWaitCursor = waitCursor;
    setCursor(Cursor.getPredefinedCursor(waitCursor ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }
}
