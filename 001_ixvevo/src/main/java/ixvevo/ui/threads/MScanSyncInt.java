/*
 * Integer counter whose updates happen under the instance lock, so several threads can count, for
 * example, finished workers without losing increments.
 */
package ixvevo.ui.threads;

import java.io.Serializable;

/**
 * Synchronised Integer class.
 * 
 * 
 * @see MScanMtWorker
 */
public final class MScanSyncInt implements Serializable {

	private static final long serialVersionUID = 2952204122702581406L;

	// ============ SyncInt-members ============

	private int mValue = 0;

	// ============ Constructor ============

	public MScanSyncInt() {
	}

	public MScanSyncInt(int value) {
		set(value);
	}

	// ============ Public methods ============

	public synchronized void increment() {
		// ++ alone is not atomic, and synchronized makes the read-modify-write indivisible.
		++this.mValue;
	}

	public synchronized void add(int value) {
		// Overflow wraps silently, so add(1) on Integer.MAX_VALUE yields Integer.MIN_VALUE.
		this.mValue += value;
	}

	public synchronized void decrement() {
		--this.mValue;
	}

	public synchronized void set(int value) {
		this.mValue = value;
	}

	public synchronized int get() {
		return mValue;
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}
}
