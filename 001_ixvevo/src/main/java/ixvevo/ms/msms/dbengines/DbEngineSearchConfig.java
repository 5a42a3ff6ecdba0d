/*
 * Collects the settings of one database search. File names and application strings are set by the
 * caller. Databases, scoring, digestion, FDR and writer settings are built from an MScanParameters
 * object in setParameters. That method replaces the database list, the FDR settings and the digest
 * settings with new objects, but updates the existing scoring and writer objects in place. The
 * copy constructor duplicates the parameters, databases, scoring and digest settings while sharing
 * the FDR object. toString reads the digest enzyme's name, so an enzyme must be set before it is
 * called.
 */
package ixvevo.ms.msms.dbengines;

import java.util.ArrayList;
import java.util.Arrays;

import ixvevo.common.MScanParameters;
import ixvevo.ms.db.DB;
import ixvevo.ms.fdr.FDRConfig;
import ixvevo.ms.mass.EnzymeMap;
import ixvevo.ms.mass.InSilicoDigestConfig;
import ixvevo.ms.mass.PTMTools;

/**
 * All settings of a database search, read from the config file's parameters (dotted keys):
 * "search.*" (engine), "db.*" (DB), "mass.*", "score.name", "mscandb.*", "xtandem.*" and the
 * fragmentation keys (DbEngineScoringConfig), "digest.*" (in-silico digestion) and "fdr.*"
 * (FDRConfig).
 */
public class DbEngineSearchConfig
{
  /**
   * Settings of the results file: the number of assignments kept per query.
   */
  public static class WriterConfig
  {
    /**
     * Results keep at most this many assignments per query. 10 is also the default setParameters
     * uses when search.max_rank is absent.
     */
    private int mMaxRank = 10;

    public int getMaxRank() { return mMaxRank; }
    public void setMaxRank(int maxRank) { mMaxRank = maxRank; }
  }

  private String mAppName = null;
  private String mAppVersion = null;
  private String mInputFilename = null;
  private String mOutputFilename = null;
  /**
   * Empty parameters until setParameters replaces them with the caller's object.
   */
  private MScanParameters mParameters = new MScanParameters();

  private ArrayList<DB> mDBs = new ArrayList<DB>();
  private DbEngineScoringConfig mScoringConfig = new DbEngineScoringConfig();
  private InSilicoDigestConfig mDigestConfig = new InSilicoDigestConfig();
  private FDRConfig mFdrConfig = new FDRConfig();
  private WriterConfig mWriterConfig = new WriterConfig();

  // true so that the messages before the config is read are shown
  private boolean mVerbose = true;
  /**
   * Only setEmbedded changes this flag; setParameters does not read it and toString does not print
   * it.
   */
  private boolean mEmbedded = false;
  private boolean mTwoPassSearch = false;
  private boolean mSaveCandidates = false;
  private boolean mSmp = false;
  /**
   * Only shown as the thread count when mSmp is on; toString prints 1 otherwise.
   */
  private int mSmpThreads = 1;

  public DbEngineSearchConfig()
  {
  }

  /**
   * Deep copy: changing the copy's digest, writer or scoring settings leaves the source as it is.
   */
  public DbEngineSearchConfig(DbEngineSearchConfig config)
  {
    mAppName = config.mAppName;
    mAppVersion = config.mAppVersion;
    mInputFilename = config.mInputFilename;
    mOutputFilename = config.mOutputFilename;
    mParameters = new MScanParameters(config.mParameters);
    for (DB db : config.mDBs)
      mDBs.add(new DB(db));
    mScoringConfig = new DbEngineScoringConfig(config.mScoringConfig);
    // The digest settings get a new object, but the fixed-PTM reference is shared with the source.
    mDigestConfig = copyDigestConfig(config.mDigestConfig);
    // The FDR object is shared, so changing its settings in place on the copy changes the source
    // too. Calling setParameters on the copy gives it its own FDR object.
    mFdrConfig = config.mFdrConfig;
    // The copy keeps its own WriterConfig and takes over only the max rank value.
    mWriterConfig.setMaxRank(config.mWriterConfig.getMaxRank());
    mVerbose = config.mVerbose;
    mEmbedded = config.mEmbedded;
    mTwoPassSearch = config.mTwoPassSearch;
    mSaveCandidates = config.mSaveCandidates;
    mSmp = config.mSmp;
    mSmpThreads = config.mSmpThreads;
  }

  public void setParameters(MScanParameters params)
  {
    // The object is kept rather than copied. The fields below take their values at this call, so
    // later changes to params show only through getParameters.
    mParameters = params;
    mVerbose = params.getBooleanValue("search.verbose", true);
    mTwoPassSearch = params.getBooleanValue("search.two_pass", false);
    mSaveCandidates = params.getBooleanValue("search.save_candidates", false);
    mSmp = params.getBooleanValue("search.smp", false);
    mSmpThreads = params.getIntValue("search.smp_threads", 1, 1, Integer.MIN_VALUE);
    mWriterConfig.setMaxRank(params.getIntValue("search.max_rank", 10, 1, Integer.MIN_VALUE));

    // one database, searched only if it names a file
    mDBs = new ArrayList<DB>();
    // Without db.file the list stays empty, and getDB(0) then throws IndexOutOfBoundsException.
    if (params.getValue("db.file") != null)
    {
      DB db = new DB(0);
      db.setParameters(params);
      mDBs.add(db);
    }

    // The existing scoring object is updated in place. A copy made earlier keeps its own scoring
    // object and is not affected.
    mScoringConfig.setParameters(params);
    mFdrConfig = new FDRConfig();
    mFdrConfig.setParameters(params);

    // A new object is needed because the charges are appended with addAll; reusing the old one
    // would pile up charges across repeated calls.
    mDigestConfig = new InSilicoDigestConfig();
    // The enzyme is replaced only when digest.enzyme is given; otherwise it keeps the
    // InSilicoDigestConfig default.
    if (params.getValue("digest.enzyme") != null) mDigestConfig.mEnzyme = EnzymeMap.getEnzyme(params.getValue("digest.enzyme"));
    // Defaults when keys are absent: 1 missed cleavage, at most 2 variable PTMs, 0 for the
    // single-PTM limit, 0 for the bxz setting and range sets on.
    mDigestConfig.mMissedCleavages = params.getIntValue("digest.missed_cleavages", 1);
    mDigestConfig.mFixedPTMs = PTMTools.getPTMs(params.getStringArray("digest.fixed_ptms"));
    mDigestConfig.setVariablePTMs(PTMTools.getPTMs(params.getStringArray("digest.variable_ptms")));
    mDigestConfig.mMaxVariablePTMs = params.getIntValue("digest.max_ptms", 2);
    mDigestConfig.mMaxSingleVariablePTM = params.getIntValue("digest.max_single_ptm", 0);
    mDigestConfig.mSingleVariantVarPTM = params.getBooleanValue("digest.single_variant", false);
    mDigestConfig.mBxzSequences = params.getIntValue("digest.bxz_sequences", 0);
    mDigestConfig.mUseRangeSet = params.getBooleanValue("digest.use_range_set", true);
    mDigestConfig.mCharges.addAll(params.getIntList("digest.charges"));
  }

  /**
   * Copies each digest field. Only the charges go into a new collection, because the copy's own
   * charge list is filled with addAll.
   */
  private static InSilicoDigestConfig copyDigestConfig(InSilicoDigestConfig config)
  {
    InSilicoDigestConfig copy = new InSilicoDigestConfig();
    copy.mEnzyme = config.mEnzyme;
    copy.mMissedCleavages = config.mMissedCleavages;
    copy.mFixedPTMs = config.mFixedPTMs;
    copy.setVariablePTMs(config.mVariablePTMs);
    copy.mMaxVariablePTMs = config.mMaxVariablePTMs;
    copy.mMaxSingleVariablePTM = config.mMaxSingleVariablePTM;
    copy.mSingleVariantVarPTM = config.mSingleVariantVarPTM;
    copy.mBxzSequences = config.mBxzSequences;
    copy.mUseRangeSet = config.mUseRangeSet;
    copy.mCharges.addAll(config.mCharges);
    return copy;
  }

  public MScanParameters getParameters() { return mParameters; }
  public String getInputFilename() { return mInputFilename; }
  public String getOutputFilename() { return mOutputFilename; }
  public String getAppName() { return mAppName; }
  public String getAppVersion() { return mAppVersion; }
  public ArrayList<DB> getDBs() { return mDBs; }
  public DB getDB(int index) { return mDBs.get(index); }
  public double getParentMMD() { return mScoringConfig.getParentMMD(); }
  public int getParentMMDUnit() { return mScoringConfig.getParentMMDUnit(); }
  public DbEngineScoringConfig getScoringConfig() { return mScoringConfig; }
  public InSilicoDigestConfig getDigestConfig() { return mDigestConfig; }
  public FDRConfig getFdrConfig() { return mFdrConfig; }
  public WriterConfig getWriterConfig() { return mWriterConfig; }
  public boolean isVerbose() { return mVerbose; }
  public boolean isEmbedded() { return mEmbedded; }
  public boolean isTwoPassSearch() { return mTwoPassSearch; }
  public boolean isSaveCandidates() { return mSaveCandidates; }
  public boolean isSmp() { return mSmp; }
  public int getSmpThreads() { return mSmpThreads; }

  public void setAppName(String appName) { mAppName = appName; }
  public void setAppVersion(String appVersion) { mAppVersion = appVersion; }
  public void setInputFilename(String filename) { mInputFilename = filename; }
  public void setOutputFilename(String filename) { mOutputFilename = filename; }
  public void setEmbedded(boolean embedded) { mEmbedded = embedded; }

  @Override
  public String toString()
  {
    StringBuilder str = new StringBuilder(mAppName + " " + mAppVersion + "\n\nDatabases:\n");
    for (DB db : mDBs)
      str.append(db).append("\n");
    str.append("\nTwo-pass search: ").append(mTwoPassSearch);
    // When SMP is off, 1 is printed whatever search.smp_threads holds.
    str.append("\nThreads: ").append(mSmp ? mSmpThreads : 1);
    str.append("\nMax rank: ").append(mWriterConfig.getMaxRank());
    str.append("\n\n").append(mScoringConfig);
    str.append("\n\nEnzyme: ").append(mDigestConfig.mEnzyme.getName());
    str.append("\nMissed cleavages: ").append(mDigestConfig.mMissedCleavages);
    str.append("\nFixed PTMs: ").append(Arrays.toString(PTMTools.getPTMNames(mDigestConfig.mFixedPTMs)));
    str.append("\nVariable PTMs: ").append(Arrays.toString(PTMTools.getPTMNames(mDigestConfig.mVariablePTMs)));
    str.append("\nCharges: ").append(mDigestConfig.mCharges);
    str.append("\n\n").append(mFdrConfig);
    return str.toString();
  }
}
