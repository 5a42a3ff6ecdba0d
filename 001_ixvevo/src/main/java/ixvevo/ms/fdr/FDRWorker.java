/*
 * Runs in the background: it sets decoy flags on every sample's queries, computes q-value tables
 * through FDRTools, writes the q-values back onto the assignments and keeps the tables for the
 * caller. With merging on it ranks all samples together once; otherwise it ranks each sample on
 * its own.
 */
package ixvevo.ms.fdr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

/**
 * Computes target-decoy q-values for each sample, or once for all samples merged.
 */
public class FDRWorker extends MScanWorker
{
  private Sample[] mSamples = null;
  private FDRConfig mConfig = null;
  // one q-values table per sample (one in all when merged), see FDRTools
  private List<double[][]> mQValues = null;

  public FDRWorker(MScanAppFrame af, Sample[] samples, FDRConfig config)
  {
    super(af);
    mSamples = samples;
    mConfig = config;
  }

  @Override
  public Object construct()
  {
    mQValues = new ArrayList<double[][]>();
    // This has to run before any q-values are computed, because computeQValues reads each
    // assignment's decoy flag to get its hit type.
    for (Sample sample : mSamples)
      FDRTools.setDecoy(sample.getQueries(true), mConfig);
    if (mConfig.isMergeSamples())
    {
      List<MsMsQuery> merged = new ArrayList<MsMsQuery>();
      for (Sample sample : mSamples)
        merged.addAll(Arrays.asList(sample.getQueries(true)));
      // Columns of the table hold query indices into this merged array, so setQValues must be
      // given this same array and not a single sample's queries.
      MsMsQuery[] queries = merged.toArray(new MsMsQuery[merged.size()]);
      updateProgressArea("Merged samples: " + mSamples.length);
      double[][] qValues = FDRTools.computeQValues(queries, mConfig, this, 100.0);
      FDRTools.setQValues(queries, qValues, mConfig);
      mQValues.add(qValues);
    }
    else for (Sample sample : mSamples)
    {
      updateProgressArea("Sample: " + sample.getName());
      // Each sample adds an equal share of the progress; with 4 samples, each adds 25.
      double[][] qValues = FDRTools.computeQValues(sample.getQueries(true), mConfig, this, 100.0 / mSamples.length);
      FDRTools.setQValues(sample, qValues, mConfig);
      mQValues.add(qValues);
    }
    updateProgressArea("\nDone\n");
    return "Done";
  }

  public FDRConfig getConfig()
  {
    return mConfig;
  }

  public Sample[] getSamples()
  {
    return mSamples;
  }

  /**
   * Null until construct runs; after that it holds one table per sample, in sample order, or a
   * single table when samples are merged.
   */
  public List<double[][]> getQValues()
  {
    return mQValues;
  }
}
