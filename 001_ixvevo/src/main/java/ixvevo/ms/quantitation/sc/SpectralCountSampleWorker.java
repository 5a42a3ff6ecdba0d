package ixvevo.ms.quantitation.sc;

import java.util.HashMap;
import java.util.Map;

import ixvevo.ms.exp.Sample;

/**
 * Thread processing one sample of a multi-threaded spectral count worker; the last of the
 * worker's samples to end finishes the worker.
 */
public class SpectralCountSampleWorker extends Thread
{
  // finished sample threads of each running worker
  private static final Map<SpectralCountWorker, Integer> FINISHED = new HashMap<SpectralCountWorker, Integer>();

  private Sample mSample = null;
  private int mProteinsCount = 0;
  private SpectralCountWorker mParent = null;
  private int mSamplesCount = 0;

  public SpectralCountSampleWorker(Sample sample, int proteinsCount, SpectralCountWorker parent, int index, int samplesCount)
  {
    super("Spectral count sample " + index);
    mSample = sample;
    mProteinsCount = proteinsCount;
    mParent = parent;
    mSamplesCount = samplesCount;
  }

  @Override
  public void run()
  {
    int finished = 0;

    mParent.processSample(mSample, mProteinsCount);
    synchronized (FINISHED)
    {
      if ((finished = FINISHED.merge(mParent, 1, Integer::sum)) == mSamplesCount)
      {
        FINISHED.remove(mParent);
      }
    }
    if (finished == mSamplesCount)
    {
      mParent.finishThread();
    }
  }
}
