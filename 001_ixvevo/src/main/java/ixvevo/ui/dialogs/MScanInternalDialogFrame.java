package ixvevo.ui.dialogs;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An internal frame used as a modal dialog on a desktop. A subclass sets the result with
 * setResult and closes the frame; showModal then returns that result (null if the frame was just
 * closed).
 */
public class MScanInternalDialogFrame extends JInternalFrame
{
  private static final long serialVersionUID = 1L;

  private JDesktopPane mDesktop = null;
  private Object mResult = null;

  public MScanInternalDialogFrame(JDesktopPane desktop, String title)
  {
    super(title, true, true);
    mDesktop = desktop;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  public void setResult(Object result)
  {
    mResult = result;
  }

  /**
   * Shows the frame in the middle of the desktop and, on the event thread, keeps dispatching events
   * until the frame is closed.
   */
  public Object showModal()
  {
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    final SecondaryLoop loop = queue.createSecondaryLoop();
    addInternalFrameListener(new InternalFrameAdapter()
    {
      @Override
      public void internalFrameClosed(InternalFrameEvent e)
      {
        loop.exit();
      }
    });
    pack();
    setLocation((mDesktop.getWidth() - getWidth()) / 2, (mDesktop.getHeight() - getHeight()) / 2);
    mDesktop.add(this, JDesktopPane.MODAL_LAYER);
    setVisible(true);
    loop.enter();
    return mResult;
  }
}
