/*
 * Runnable that MScanWorker passes to invokeAndWait so an internal message dialog opens on the
 * event thread while the worker waits. The parent frame must be non-null because the constructor
 * reads its glass panel.
 */
package ixvevo.ui.threads;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.MScanDesktopPane;
import ixvevo.ui.MScanGlassPanel;

final class MScanWorkerInternalMessageDialog implements Runnable {

	private MScanAppFrame mParent = null;
	private MScanDesktopPane mDesktop = null;
	private MScanGlassPanel mGlassPanel = null;

	private String mTitle = null;
	private String mMessage = null;
	private int mMessageType = 0;
	private Icon mIcon = null;

	public MScanWorkerInternalMessageDialog(MScanAppFrame parent, MScanDesktopPane desktop, String message, String title, int messageType, Icon icon) {
		super();

		mParent = parent;
		mDesktop = desktop;
		mGlassPanel = mParent.mGlassPanel;

		mMessage = message;
		mTitle = title;
		mMessageType = messageType;
		mIcon = icon;
	}

	@Override
	public void run() {
		// The cursor state is saved so that the same wait or normal cursor is restored after the
		// dialog.
		boolean isWaitCursor = mGlassPanel.isWaitCursor();
		// The glass panel comes down first so the dialog can receive input, and this call blocks
		// until it is dismissed.
		mGlassPanel.deactivate(true);
		JOptionPane.showInternalMessageDialog(mDesktop, mMessage, mTitle, mMessageType, mIcon);
		mGlassPanel.activate(isWaitCursor);
	}
}
