package ixvevo.ui.threads;

import ixvevo.ui.dialogs.MScanInternalDialogFrame;

/**
 * Run through invokeAndWait; run returns only once the internal dialog is closed, with its result.
 */
final class MScanWorkerInternalModalDialog implements Runnable
{
  private MScanInternalDialogFrame mDialog = null;

  public Object mResult = null;

  public MScanWorkerInternalModalDialog(MScanInternalDialogFrame dialog)
  {
    mDialog = dialog;
  }

  @Override
  public void run()
  {
    mResult = mDialog.showModal();
  }
}
