package ixvevo.ui.threads;

import ixvevo.common.MScanExceptionGroup;
import ixvevo.ui.MScanAppFrame;

import org.simplericity.macify.eawt.DefaultApplication;

/**
 * Base class for all MScan-Threads. Applications (such as MScan or MStat)
 * should extend this class.
 * 
 * 
 * @see MScanWorker
 */
public class MScanThread extends Thread {

	// ============ Initialisation members ============

	protected MScanAppFrame mInstance = null;
	protected MScanExceptionGroup mExceptionGroup = null;
	protected String[] mArgs = null;

	// ============ Constructor ============

	public MScanThread(ThreadGroup exceptionThreadGroup, String[] args) {
		super(exceptionThreadGroup, "Init thread");

		// The group passed in must be an MScanExceptionGroup, or this cast throws
		// ClassCastException.
		mExceptionGroup = (MScanExceptionGroup) exceptionThreadGroup;
		mArgs = args;
	}

	// ============ Public methods ============

	public void setInstance(MScanAppFrame instance) {
		// Defaults to macify with preferences enabled.
		setInstance(instance, true, true);
	}

	public void setInstance(MScanAppFrame instance, boolean macify, boolean prefsEnabled) {
		mInstance = instance;

		// The instance must be non-null when macify is true.
		if (macify)
			mInstance.setMacifyApplication(new DefaultApplication(), prefsEnabled);
	}

	public MScanAppFrame getInstance() {
		return mInstance;
	}

	/**
	 * Does nothing here; subclasses supply the start-up work.
	 */
	public void run() {
	}
}
