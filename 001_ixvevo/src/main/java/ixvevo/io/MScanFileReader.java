package ixvevo.io;

import java.io.Reader;

import ixvevo.ui.threads.MScanWorker;

/**
 * Base of the file readers: the file, its reader, and the worker that the reading reports progress
 * to, within [mMinWorkerProgress, mMaxWorkerProgress].
 */
public class MScanFileReader
{
  protected String mFilename = null;
  protected long mFilesize = 0;
  protected Reader mReader = null;

  protected MScanWorker mWorker = null;
  protected double mMinWorkerProgress = 0;
  protected double mMaxWorkerProgress = 100;

  public MScanFileReader(String filename)
  {
    mFilename = filename;
  }

  public String getPath()
  {
    return mFilename;
  }

  public void setWorker(MScanWorker worker)
  {
    mWorker = worker;
  }

  public void setMinWorkerProgress(double minWorkerProgress)
  {
    mMinWorkerProgress = minWorkerProgress;
  }

  public void setMaxWorkerProgress(double maxWorkerProgress)
  {
    mMaxWorkerProgress = maxWorkerProgress;
  }
}
