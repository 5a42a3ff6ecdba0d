package ixvevo.ms.quantitation;

import java.util.Set;

import ixvevo.common.ConfigParam;
import ixvevo.common.MScanConfiguration;
import ixvevo.ms.msms.dbengines.DbEngineScoring;

/**
 * Base of the quantitation settings (isobaric, spectral count): which queries, peptides and
 * proteins are quantified, and how the work is run.
 */
public abstract class QuantitationConfig extends MScanConfiguration
{
  private static final long serialVersionUID = 1L;

  // peptide sequence keys found in more than one protein, and ids of the proteins whose peptides
  // are a subset of another protein's; filled by the workers for one run
  public Set<String> mSharedPeptidesHash = null;
  public Set<String> mSubsetProteinsSet = null;

  // DbEngineScoring.SCORE_* of the query filter (SCORE_NONE: no filter)
  @ConfigParam(name = "score_method", def = "-1")
  private int mScoreMethod = DbEngineScoring.SCORE_NONE;

  @ConfigParam(name = "score_threshold", def = "0")
  private double mScoreThreshold = 0;

  @ConfigParam(name = "min_peptides", def = "1")
  private int mMinPeptidesCount = 1;

  @ConfigParam(name = "exclude_shared", def = "false")
  private boolean mExcludeSharedPeptides = false;

  @ConfigParam(name = "exclude_subset", def = "false")
  private boolean mExcludeSubsetProteins = false;

  @ConfigParam(name = "multithreading", def = "false")
  private boolean mMultiThreading = false;

  @ConfigParam(name = "separate_samples", def = "false")
  private boolean mSeparateSamples = false;

  public QuantitationConfig()
  {
  }

  public QuantitationConfig(QuantitationConfig config)
  {
    mSharedPeptidesHash = config.mSharedPeptidesHash;
    mSubsetProteinsSet = config.mSubsetProteinsSet;
    mScoreMethod = config.mScoreMethod;
    mScoreThreshold = config.mScoreThreshold;
    mMinPeptidesCount = config.mMinPeptidesCount;
    mExcludeSharedPeptides = config.mExcludeSharedPeptides;
    mExcludeSubsetProteins = config.mExcludeSubsetProteins;
    mMultiThreading = config.mMultiThreading;
    mSeparateSamples = config.mSeparateSamples;
  }

  public int getScoreMethod() { return mScoreMethod; }
  public double getScoreThreshold() { return mScoreThreshold; }
  public int getMinPeptidesCount() { return mMinPeptidesCount; }
  public boolean isExcludeSharedPeptides() { return mExcludeSharedPeptides; }
  public boolean isExcludeSubsetProteins() { return mExcludeSubsetProteins; }
  public boolean isMultiThreading() { return mMultiThreading; }
  public boolean isSeparateSamples() { return mSeparateSamples; }

  public void setSharedPeptidesHash(Set<String> sharedPeptides)
  {
    mSharedPeptidesHash = sharedPeptides;
  }

  public void setSubsetProteinsSet(Set<String> subsetProteins)
  {
    mSubsetProteinsSet = subsetProteins;
  }

  @Override
  public String toString()
  {
    return "Score: " + (mScoreMethod == DbEngineScoring.SCORE_NONE ? "none" : DbEngineScoring.getScoreName(mScoreMethod) + " (threshold " + mScoreThreshold + ")")
        + "\nMin. peptides: " + mMinPeptidesCount + "\nExclude shared peptides: " + mExcludeSharedPeptides
        + "\nExclude subset proteins: " + mExcludeSubsetProteins;
  }
}
