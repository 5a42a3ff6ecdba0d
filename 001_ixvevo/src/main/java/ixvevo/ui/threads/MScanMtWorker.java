package ixvevo.ui.threads;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvevo.common.MScanException;
import ixvevo.system.MScanSystemTools;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.interfaces.MScanWorkerListener;

/**
 * 
 * Abstract class for controlloing multi-threaded operations. Sub-threads are
 * defined in mThreads and must extend MScanCalcWorker.
 * 
 * @see MScanWorker
 */
public abstract class MScanMtWorker extends MScanWorker implements MScanWorkerListener {

	// ============ Instance variables ============

	protected boolean mMultiThreading = true;

	protected List<MScanCalcWorker> mThreads = null;
	/**
	 * Incremented from worker threads, hence the synchronized counter.
	 */
	protected MScanSyncInt mFinishedThreads = new MScanSyncInt(0);

	protected ExecutorService mExecutorService = null;

	// ============ Constructor ============

	public MScanMtWorker(MScanAppFrame parent, boolean mt) {
		super(parent);
		mMultiThreading = mt;
	}

	public MScanMtWorker(MScanAppFrame parent) {
		this(parent, true);
	}

	// ============ Public methods ============

	public void setThreads(List<MScanCalcWorker> threads) {
		mThreads = threads;
	}

	public Object construct() {
		// add listener and run threads
		if (mThreads != null) {
			int counter = 0;

			// add a listener to each thread and set an ID
			for (MScanCalcWorker worker : mThreads) {
				worker.addWorkerListener(this);
				// IDs are "0", "1", ... in list order.
				worker.setId(String.valueOf(counter++));
			}

			// run single threaded
			if (mMultiThreading == false) {
				// Calls calcValue directly on this thread, one worker after another, in list
				// order.
				for (MScanCalcWorker worker : mThreads) {
					worker.calcValue();
				}
				return "Done";
			}

			// run multi-threaded using an executor service
			mExecutorService = Executors.newFixedThreadPool(MScanSystemTools.getCpuCount());

			try {
				// Blocks until every worker's call() has returned.
				mExecutorService.invokeAll(mThreads);
			} catch (InterruptedException e) {
				e.printStackTrace();
				mExecutorService.shutdownNow();
				Thread.currentThread().interrupt();
				return null;
			}
			// The tasks are done by now; this only lets the pool threads end.
			mExecutorService.shutdown();

			System.out.println("MScanMtWorker (construct): executorService finished");
		}

		return "Done";
	}

	@Override
	public void workerFinished(MScanWorker worker) {
		System.out.println("MScanMtWorker (workerfinished): finished thread" + worker.getId());
		mFinishedThreads.increment();
	}

	@Override
	public void workerError(MScanWorker worker, MScanException mse) {
	}
}
