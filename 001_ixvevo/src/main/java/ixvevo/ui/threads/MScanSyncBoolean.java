/*
 * Boolean holder whose reads and writes share one lock, so threads see each other's latest value.
 */
package ixvevo.ui.threads;

import java.io.Serializable;

/**
 * Synchronised Boolean class.
 * 
 * 
 * @see MScanMtWorker
 * @see MScanSyncInt
 */
public final class MScanSyncBoolean implements Serializable {

	private static final long serialVersionUID = 3726756702997617988L;

	// ============ SyncBoolean-members ============

	private boolean mValue = false;

	// ============ Constructor ============

	public MScanSyncBoolean() {
	}

	public MScanSyncBoolean(boolean value) {
		set(value);
	}

	// ============ Public methods ============

	public synchronized void set(boolean value) {
		mValue = value;
	}

	/**
	 * This getter is synchronized like set, so a reader sees the last completed write.
	 */
	public synchronized boolean get() {
		return mValue;
	}
}
