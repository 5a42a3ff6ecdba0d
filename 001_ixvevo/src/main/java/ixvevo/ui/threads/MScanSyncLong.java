/*
 * Long counter with the same locked increment, add, decrement, set and get operations, giving
 * counts that can grow past the int range.
 */
package ixvevo.ui.threads;

import java.io.Serializable;

/**
 * Synchronised long class.
 * 
 * 
 * @see MScanMtWorker
 */
public final class MScanSyncLong implements Serializable {

	private static final long serialVersionUID = 7759651584688777050L;

	// ============ SyncLong-members ============

	private long mValue = 0L;

	// ============ Constructor ============

	public MScanSyncLong() {
	}

	public MScanSyncLong(long value) {
		set(value);
	}

	/**
	 * The int is widened and stored through set(long).
	 */
	public MScanSyncLong(int value) {
		set(value);
	}

	// ============ Public methods ============

	public synchronized void increment() {
		++this.mValue;
	}

	public synchronized void add(int value) {
		// The value is widened and passed to add(long), and because Java monitors are reentrant,
		// the nested call on the same lock does not block.
		add((long) value);
	}

	/**
	 * Long overflow wraps, so Long.MAX_VALUE plus 1 becomes Long.MIN_VALUE.
	 */
	public synchronized void add(long value) {
		this.mValue += value;
	}

	public synchronized void decrement() {
		--this.mValue;
	}

	public synchronized void set(long value) {
		this.mValue = value;
	}

	public synchronized long get() {
		return mValue;
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}
}
