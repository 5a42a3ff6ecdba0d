/*
 * Background worker that sleeps 100 ms, requests garbage collection, returns "Done" and then
 * notifies its listeners.
 */
package ixvevo.ui.threads;

import ixvevo.ui.MScanAppFrame;

public class GcWorker extends MScanWorker {

	public GcWorker(MScanAppFrame parent) {
		super(parent);
	}

	@Override
	public Object construct() {

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		System.gc();

		return "Done";
	}

	@Override
	public void finished() {
		notifyFinished();
	}
}
