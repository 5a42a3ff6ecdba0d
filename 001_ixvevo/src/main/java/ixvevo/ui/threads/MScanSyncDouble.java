/*
 * Double holder with locked get, set and increment, for sharing a running value across worker
 * threads.
 */
package ixvevo.ui.threads;

import java.io.Serializable;

/**
 * Synchronised Double class.
 * 
 * 
 * @see MScanMtWorker
 * @see MScanSyncInt
 */
public final class MScanSyncDouble implements Serializable {

	private static final long serialVersionUID = -5422863559344507053L;

	// ============ SyncDouble-members ============

	public double mValue = 0d;

	// ============ Constructor ============

	public MScanSyncDouble() {
	}

	public MScanSyncDouble(double value) {
		this.mValue = value;
	}

	// ============ Public methods ============

	public synchronized void set(double value) {
		this.mValue = value;
	}

	public synchronized double get() {
		return mValue;
	}

	/**
	 * += is a read followed by a write, and the lock stops concurrent increments from losing
	 * updates.
	 */
	public synchronized void increment(double value) {
		this.mValue += value;
	}
}
