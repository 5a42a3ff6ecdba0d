package ixvevo.ui.threads;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ixvevo.common.MScanException;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.MScanDesktopPane;
import ixvevo.ui.MScanGlassPanel;
import ixvevo.ui.dialogs.MScanInternalDialogFrame;
import ixvevo.ui.interfaces.MScanDialog;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.panels.MScanStatusPanel;

/**
 * General subclass of a SwingWorker for running multiple threads. Extends
 * MScanSwingWorker.
 * 
 * 
 * @see MScanMtWorker
 * @see MScanCalcWorker
 */
public abstract class MScanWorker extends MScanSwingWorker implements Callable<Object> {

	// ============ MScanWorker-members ============

	public MScanAppFrame mParent = null;
	public MScanDialog mDialogFrame = null;

	protected String mId = "";

	public MScanStatusPanel mStatusBar = null;
	public MScanGlassPanel mGlassPanel = null;
	protected boolean mFinished = false;

	public double mProgress = 0d;
	protected double mLastNotifiedProgress = 0d;
	/**
	 * updateProgress(double) pushes to the bar only after progress has moved at least this much
	 * since the last push, e.g. from 10.0 a value of 10.3 is skipped and 10.5 is shown.
	 */
	protected double mProgressStep = 0.5D;

	public JTextArea mProgressArea = null;
	protected StringBuffer mProgressMsg = null;

	// ============ Multithreading ============

	public int mThreadId = 0;
	public int mThreadsCount = 1;

	public boolean mIsFirstThread = false;
	public boolean mIsLastThread = false;

	/**
	 * Static, so every worker shares it.
	 */
	public static long mStart = 0;

	// ============ listeners ============

	protected List<MScanWorkerListener> mListeners = null;

	// ============ Constructor ============

	public MScanWorker(MScanAppFrame parent) {
		super();

		mParent = parent;
		// With no parent the status bar and glass panel stay null, and the GUI calls that check
		// them do nothing.
		if (mParent != null) {
			mStatusBar = mParent.mStatusBar;
			mGlassPanel = mParent.mGlassPanel;
		}
		mProgressMsg = new StringBuffer();
		mListeners = new ArrayList<MScanWorkerListener>();
	}

	// ============ Abstract methods ============

	public abstract Object construct();

	// ============ Public methods ============

	@Override
	public void finished() {
		// Set before listeners run, so they see isFinished() as true.
		mFinished = true;
		notifyFinished();
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}

	@Override
	public Object call() throws Exception {
		// Lets an ExecutorService run the worker; finished() is not called on this path.
		return construct();
	}

	// ============ Setters and getters ============

	/**
	 * Set string ID.
	 * 
	 * @param id
	 */
	public void setId(String id) {
		mId = id;
	}

	public void setProgressArea(JTextArea progressArea) {
		mProgressArea = progressArea;
	}

	public void setDialogFrame(MScanDialog dialog) {
		mDialogFrame = dialog;
	}

	/**
	 * @return string ID
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @return the progress dialog string
	 */
	public String getProgressMsg() {
		return mProgressMsg.toString();
	}

	public boolean isFinished() {
		return mFinished;
	}

	/**
	 * Adds all listeners from a list.
	 * 
	 * @param listeners
	 */
	public void addWorkerListeners(Vector<MScanWorkerListener> listeners) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); ++i)
				mListeners.add(listeners.get(i));
		}
	}

	/**
	 * Adds a single listener.
	 * 
	 * @param listener
	 */
	public void addWorkerListener(MScanWorkerListener listener) {
		if (listener != null)
			mListeners.add(listener);
	}

	/**
	 * Removes an existing listener.
	 * 
	 * @param listener
	 */
	public void removeWorkerListener(MScanWorkerListener listener) {
		// Removes only the first occurrence if a listener was added twice.
		if (mListeners.indexOf(listener) != -1)
			mListeners.remove(listener);
	}

	public List<MScanWorkerListener> getWorkerListeners() {
		// The live list, not a copy.
		return mListeners;
	}

	// ============ Private methods ============

	protected void notifyFinished() {
		for (int i = 0; i < mListeners.size(); ++i)
			mListeners.get(i).workerFinished(this);
	}

	protected void notifyError(MScanException mse) {
		for (int i = 0; i < mListeners.size(); ++i)
			mListeners.get(i).workerError(this, mse);
	}

	/**
	 * Locks GUI elements. To enable the lock, mParent must be set.
	 * 
	 * @param msg
	 *            message, can be null
	 * @see ixvevo.ui.panels.MScanStatusPanel
	 * @see ixvevo.ui.MScanGlassPanel
	 */
	public void lockGui(String msg) {
		// Runs on the calling thread, unlike unlockGui, which queues onto the event thread.
		if (mGlassPanel != null)
			mGlassPanel.activate(true);
		if (mStatusBar != null) {
			// The status bar range is 0 to 100, and a null message shows as empty text.
			mStatusBar.setRange(0, 100);
			mStatusBar.setStatus((msg == null) ? "" : msg, 0);
		}
	}

	/**
	 * Unlocks GUI elements. To disable the lock, mParent must be set.
	 * 
	 * @see ixvevo.ui.panels.MScanStatusPanel
	 * @see ixvevo.ui.MScanGlassPanel
	 */
	public void unlockGui() {
		Runnable doUnlockGui = new Runnable() {
			public void run() {
				if (mStatusBar != null)
					mStatusBar.resetStatus();
				if (mGlassPanel != null)
					mGlassPanel.deactivate(true);
			}
		};

		SwingUtilities.invokeLater(doUnlockGui);
	}

	/**
	 * Sets progressbar as indeterminate
	 * 
	 * @param intremediate
	 *            true: Bar displayed as indeterminate
	 */
	public void setIndeterminate(boolean intremediate) {
		final boolean fIntremediate = intremediate;
		Runnable doSetProgressBarValue = new Runnable() {
			@Override
			public void run() {
				if (mStatusBar != null)
					mStatusBar.setIndeterminate(fIntremediate);
			}
		};

		SwingUtilities.invokeLater(doSetProgressBarValue);
	}

	/**
	 * Sets the progressbar to the current progress.
	 */
	public void updateProgress() {
		// Recorded even when no repaint is queued, so the next step is measured from here.
		mLastNotifiedProgress = mProgress;

		Runnable doSetProgressBarValue = new Runnable() {
			@Override
			public void run() {
				// Reads mProgress when it runs, so it may show a later value than the one checked
				// below.
				mStatusBar.setValue((int) Math.round(mProgress));
			}
		};
		// The check truncates while the display rounds: 10.6 is compared as 10 but shown as 11.
		if (mStatusBar != null && (int) mProgress != mStatusBar.getValue())
			SwingUtilities.invokeLater(doSetProgressBarValue);
	}

	public void updateProgress(double value) {
		mProgress = value;
		if (Math.abs(mProgress - mLastNotifiedProgress) >= mProgressStep)
			updateProgress();
	}

	public void updateProgress(int value) {
		updateProgress((double) value);
	}

	/**
	 * Sets the info message.
	 * 
	 * @param msg
	 */
	public void updateProgress(final String msg) {
		if (mParent != null) {
			Runnable doSetProgressBarValue = new Runnable() {
				@Override
				public void run() {
					mStatusBar.setText(msg);
				}
			};

			SwingUtilities.invokeLater(doSetProgressBarValue);
		}
	}

	public void updateProgress(String msg, double value) {
		updateProgress(msg);
		updateProgress(value);
	}

	public void incrementProgress(double value) {
		updateProgress(mProgress + value);
	}

	/**
	 * Returns the current value of the progress bar.
	 * 
	 * @return current progress value
	 */
	public int getProgress() {
		return mStatusBar.getValue();
	}

	/**
	 * Returns the min value of the progress bar.
	 * 
	 * @return min value of progressbar
	 */
	public int getMinProgress() {
		return mStatusBar.getMinimum();
	}

	/**
	 * Returns the max value of the progress bar.
	 * 
	 * @return max value of progressbar
	 */
	public int getMaxProgress() {
		return mStatusBar.getMaximum();
	}

	/**
	 * Appends the specified string to the default progress area.
	 * 
	 * @param msg
	 *            message to append
	 */
	public void updateProgressArea(final String msg) {
		// update Appended area
		mProgressMsg.append(msg);

		// update GUI
		Runnable doSetProgressArea = new Runnable() {
			@Override
			public void run() {
				if (mProgressArea != null && msg != null)
					mProgressArea.append(msg);
			}
		};

		// The buffer was already appended on the calling thread; only the text area update waits
		// for the event thread. A null msg adds "null" to the buffer but nothing to the area.
		SwingUtilities.invokeLater(doSetProgressArea);
	}

	/**
	 * Appends the specified string buffer to the default progress area.
	 * 
	 * @param msg
	 *            message to append
	 */
	public void updateProgressArea(final StringBuffer msg) {
		// msg must not be null.
		updateProgressArea(msg.toString());
	}

	public int showOptionDialog(MScanAppFrame parent, String message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
		MScanWorkerParentOptionDialog optionDialog = new MScanWorkerParentOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);

		try {
			// invokeAndWait blocks until the dialog closes and must not be called from the event
			// dispatch thread. On interruption or failure, JOptionPane.CLOSED_OPTION is returned.
			SwingUtilities.invokeAndWait(optionDialog);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return JOptionPane.CLOSED_OPTION;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return JOptionPane.CLOSED_OPTION;
		}

		return optionDialog.mSelectedOption;
	}

	/**
	 * Shows a modal message dialog.
	 * 
	 * @param parent
	 *            parent frame
	 * @param message
	 *            the message to show
	 * @param title
	 *            the title of the dialog
	 * @param messageType
	 *            the message-Type (warning, error)
	 * @param icon
	 *            an Icon type
	 */
	public void showMessageDialog(final Component parent, final String message, final String title, final int messageType, final Icon icon) {
		Runnable messageDialog = new Runnable() {
			@Override
			public void run() {
				// remember the glass panel's cursor state
				boolean isWaitCursor = false;
				// The cursor state is read before the dialog so the glass panel can be brought
				// back the same way afterwards.
				if (mGlassPanel != null)
					isWaitCursor = mGlassPanel.isWaitCursor();
				JOptionPane.showMessageDialog(parent, message, title, messageType, icon);

				// reactivate GlassPanel
				if (mGlassPanel != null)
					mGlassPanel.activate(isWaitCursor);
			}
		};

		try {
			SwingUtilities.invokeAndWait(messageDialog);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int waitForUserConfirmation(Component parent, String message, String title) throws InterruptedException {
		final class DoShowDialog implements Runnable {
			String mMessage = null;
			int mSelectedOption = -1;

			public DoShowDialog(String message) {
				super();
				mMessage = message;
			}

			@Override
			public void run() {
				// Skip is option 0 and Cancel is option 1, with Cancel preselected; closing the
				// dialog returns JOptionPane.CLOSED_OPTION.
				mSelectedOption = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] { "Skip", "Cancel" }, "Cancel");
			}
		}

		DoShowDialog doShowDialog = new DoShowDialog(message);

		try {
			// Unlike the other dialog helpers, an interrupt is passed to the caller.
			SwingUtilities.invokeAndWait(doShowDialog);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return doShowDialog.mSelectedOption;
	}

	public Object showInternalModalDialog(MScanInternalDialogFrame dialog) {
		MScanWorkerInternalModalDialog modalDialog = new MScanWorkerInternalModalDialog(dialog);

		try {
			SwingUtilities.invokeAndWait(modalDialog);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}

		return modalDialog.mResult;
	}

	public int showInternalOptionDialog(MScanDesktopPane desktop, String message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
		// Needs a non-null mParent, because the dialog reads its glass panel.
		MScanWorkerInternalOptionDialog optionDialog = new MScanWorkerInternalOptionDialog(mParent, desktop, message, title, optionType, messageType, icon, options, initialValue);

		try {
			SwingUtilities.invokeAndWait(optionDialog);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return JOptionPane.CLOSED_OPTION;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return JOptionPane.CLOSED_OPTION;
		}

		return optionDialog.mSelectedOption;
	}

	public void showInternalMessageDialog(MScanDesktopPane desktop, final String message, final String title, final int messageType, final Icon icon) {
		MScanWorkerInternalMessageDialog messageDialog = new MScanWorkerInternalMessageDialog(mParent, desktop, message, title, messageType, icon);

		try {
			SwingUtilities.invokeAndWait(messageDialog);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
