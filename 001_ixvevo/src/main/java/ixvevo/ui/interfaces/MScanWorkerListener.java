package ixvevo.ui.interfaces;

import ixvevo.common.MScanException;
import ixvevo.ui.threads.MScanWorker;

/**
 * Told when a worker has ended or has failed.
 */
public interface MScanWorkerListener
{
  void workerFinished(MScanWorker worker);

  void workerError(MScanWorker worker, MScanException mse);
}
