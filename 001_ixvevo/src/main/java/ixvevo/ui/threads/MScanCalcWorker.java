package ixvevo.ui.threads;

import ixvevo.ui.MScanAppFrame;

/**
 * 
 * 
 * At runtime, the subclass must be redefined as anonymous class in order to
 * implement method <code>calcValue</code> e.g create in a frame with the method
 * for inspecting a scan:
 * 
 * <code>MScanWorker wrk = new MScanCalcWorker (main) { 
 * public Object calcValue () { 
 * . 
 * . 
 * return inspect (selectedRows[0], scanId); 
 * } 
 * };
 * 
 * @see MScanWorker
 */
public abstract class MScanCalcWorker extends MScanWorker {

	// ============ Constructor ============

	public MScanCalcWorker(MScanAppFrame parent) {
		super(parent);
	}

	// ============ Abstract methods ============

	public abstract Object calcValue();

	// ============ Public methods ============

	public Object construct() {
		// Both the SwingWorker path and an executor calling call() end up here, so calcValue holds
		// the whole task.
		return calcValue();
	}
}
