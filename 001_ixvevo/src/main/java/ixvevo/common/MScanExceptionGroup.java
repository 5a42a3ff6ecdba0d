/*
 * Thread group whose uncaught-exception handler resets UI parts of the registered thread's
 * instance, then passes the full stack trace to a new MScanExternalTextFrame. Without a prior
 * setThread call the glass panel and status bar are not reset, and the frame receives null as its
 * first argument.
 */
package ixvevo.common;

import java.awt.Dimension;

import ixvevo.ui.dialogs.MScanExternalTextFrame;
import ixvevo.ui.threads.MScanThread;

public class MScanExceptionGroup extends ThreadGroup
{
  protected MScanThread mThread = null;
  
  public MScanExceptionGroup()
  {
    super("MScanExceptionGroup");
  }
  
  public MScanThread getThread()
  {
    return mThread;
  }
  
  public void setThread(MScanThread thread)
  {
    mThread = thread;
  }
  
  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    MScanExternalTextFrame logFrame = null;
    StackTraceElement[] stackTrace = null;
    StringBuffer stackTraceString = null;
         
    if ((mThread != null) && (mThread.getInstance().mGlassPanel != null))
    {
      if (mThread.getInstance().mGlassPanel.isActive()) mThread.getInstance().mGlassPanel.deactivate();
    }
    
    if ((mThread != null) && (mThread.getInstance().mStatusBar != null)) mThread.getInstance().mStatusBar.resetStatus();
      
    stackTrace = e.getStackTrace();
    stackTraceString = new StringBuffer(e.toString());
    stackTraceString.append("\n");
    // The text is the exception line, a blank line, then one stack frame per line.
    for (int i = 0; i < stackTrace.length; i++)
    {
      stackTraceString.append("\n");
      stackTraceString.append(stackTrace[i].toString());
    }
    
    // ClassCastExceptions whose message mentions BufImgSurfaceData open no frame; they only reach
    // the console trace printed below.
    if (!((e instanceof ClassCastException) && (e.getMessage() != null) && (e.getMessage().contains("sun.awt.image.BufImgSurfaceData cannot be cast"))))
    {
      logFrame = new MScanExternalTextFrame((mThread != null) ? mThread.getInstance() : null, "Error", new Dimension(500, 400));
      logFrame.setText(stackTraceString.toString());      
    }    
    e.printStackTrace();
  }
}
