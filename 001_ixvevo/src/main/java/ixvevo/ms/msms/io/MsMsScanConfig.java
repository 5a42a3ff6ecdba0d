/*
 * Public, mutable reader options that readers and MsMsFileTools read and set directly. The copy
 * constructor copies every field and clones the decoy id array, so changing the copy's array
 * entries leaves the source config unaffected.
 */
package ixvevo.ms.msms.io;

import java.io.Serializable;

import ixvevo.ms.msms.dbengines.DbEngineScoring;

/**
 * What a result-file reader reads and how: database type, search engine and file format, score
 * threshold, and which parts of the file (proteins, spectra, decoys, iTRAQ, merged sub-samples).
 */
public class MsMsScanConfig implements Serializable
{
  private static final long serialVersionUID = 1L;

  public int mDb = 0;
  public int mDbEngine = DbEngineScoring.DB_ENGINE_NONE;
  /**
   * Starts at -1, which matches no format id in MsMsFileTools. getFileReader stamps a real id only
   * on its mzIdentML copies.
   */
  public int mDbEngineFileFormat = -1;
  public int mPeptideScoreMethod = DbEngineScoring.SCORE_NONE;
  public double mPeptideScoreThreshold = 0;
  public boolean mReadProteins = true;
  public boolean mReadSpectra = false;
  public boolean mOnlyHeader = false;
  public boolean mOnlyFirstAssignment = false;
  public boolean mGetDecoy = false;
  public boolean mGetITraq = false;
  public boolean mGetMerge = false;
  public boolean mExpandErrorTolPTMs = false;
  /**
   * Null means no decoy ids are given; the copy constructor keeps it null.
   */
  public String[] mDecoyProteinId = null;


  public MsMsScanConfig()
  {
  }


  public MsMsScanConfig(MsMsScanConfig config)
  {
    mDb = config.mDb;
    mDbEngine = config.mDbEngine;
    mDbEngineFileFormat = config.mDbEngineFileFormat;
    mPeptideScoreMethod = config.mPeptideScoreMethod;
    mPeptideScoreThreshold = config.mPeptideScoreThreshold;
    mReadProteins = config.mReadProteins;
    mReadSpectra = config.mReadSpectra;
    mOnlyHeader = config.mOnlyHeader;
    mOnlyFirstAssignment = config.mOnlyFirstAssignment;
    mGetDecoy = config.mGetDecoy;
    mGetITraq = config.mGetITraq;
    mGetMerge = config.mGetMerge;
    mExpandErrorTolPTMs = config.mExpandErrorTolPTMs;
    // The array is cloned, but its strings are shared, which is harmless because strings cannot
    // change.
    mDecoyProteinId = (config.mDecoyProteinId != null) ? config.mDecoyProteinId.clone() : null;
  }
}
