package ixvevo.ms.fdr;

import java.util.Arrays;

import ixvevo.common.MScanConfiguration;
import ixvevo.common.MScanParameters;
import ixvevo.ms.msms.dbengines.DbEngineScoring;

/**
 * Settings of the target-decoy q-values (keys "fdr.*" of the search config).
 */
public class FDRConfig extends MScanConfiguration
{
  private static final long serialVersionUID = 3315870419263590121L;

  private boolean mEnabled = true;
  // protein id prefixes of the decoy entries
  private String[] mDecoyId = { "REV_" };
  // searched database (0: a concatenated target/decoy database, whose decoy flags the FDR workers
  // set from the decoy ids)
  private int mDatabase = 0;
  // score ranking the PSMs (DbEngineScoring.SCORE_*)
  private int mScoreMethod = DbEngineScoring.SCORE_STANDARD;
  // a PSM of target and decoy proteins counts: 0 not at all, 1 as target, 2 as decoy
  private int mBothDbMethod = 1;
  private double mPlotsMin = 0;
  private double mPlotsMax = 0.1;
  private boolean mSeparatePlots = false;
  private boolean mMergeSamples = false;

  public FDRConfig()
  {
  }

  @Override
  public void setParameters(MScanParameters params)
  {
    mEnabled = params.getBooleanValue("fdr.enabled", mEnabled);
    if (params.getValue("fdr.decoy_id") != null) mDecoyId = params.getStringArray("fdr.decoy_id");
    mScoreMethod = DbEngineScoring.getScoreIndex(params.getValue("fdr.score", DbEngineScoring.getScoreName(mScoreMethod)));
    mBothDbMethod = params.getIntValue("fdr.both_db", mBothDbMethod, 0, 2);
  }

  @Override
  public void checkParameters(MScanParameters params)
  {
    // nothing to check here
  }

  @Override
  public void getParameters(MScanParameters params)
  {
    // nothing to do here
  }

  public boolean isEnabled() { return mEnabled; }
  public String[] getDecoyId() { return mDecoyId; }
  public int getDatabase() { return mDatabase; }
  public int getScoreMethod() { return mScoreMethod; }
  public int getBothDbMethod() { return mBothDbMethod; }
  public double getPlotsMin() { return mPlotsMin; }
  public double getPlotsMax() { return mPlotsMax; }
  public boolean isSeparatePlots() { return mSeparatePlots; }
  public boolean isMergeSamples() { return mMergeSamples; }

  public void setDecoyId(String[] decoyId) { mDecoyId = decoyId; }
  public void setDatabase(int database) { mDatabase = database; }
  public void setScoreMethod(int scoreMethod) { mScoreMethod = scoreMethod; }
  public void setBothDbMethod(int bothDbMethod) { mBothDbMethod = bothDbMethod; }
  public void setPlotsMin(double min) { mPlotsMin = min; }
  public void setPlotsMax(double max) { mPlotsMax = max; }
  public void setMergeSamples(boolean merge) { mMergeSamples = merge; }

  @Override
  public String toString()
  {
    return "FDR: " + (mEnabled ? "on" : "off") + "\nDecoy id: " + Arrays.toString(mDecoyId)
        + "\nDatabase: " + mDatabase + "\nScore: " + DbEngineScoring.getScoreName(mScoreMethod)
        + "\nTarget+decoy PSMs: " + new String[] { "ignored", "target", "decoy" }[mBothDbMethod]
        + "\nMerge samples: " + mMergeSamples + "\n";
  }
}
