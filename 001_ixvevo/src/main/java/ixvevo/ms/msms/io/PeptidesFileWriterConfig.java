package ixvevo.ms.msms.io;

/**
 * Options of the peptides file: what list (mFormat), its order (mSortMode), its filters and its
 * optional columns.
 */
public class PeptidesFileWriterConfig
{
  /** Peptide list (0), MSparky peptide list (1) or protein list (2). */
  public int mFormat = 0;
  /** No order (0), calculated mass (1), RT (2), sequence (3) or score, highest first (4). */
  public int mSortMode = 0;
  public float mScoreThreshold = 0F;
  public boolean mSelectedOnly = false;
  public boolean mExcludeNA = false;
  public boolean mRtSubrange = false;
  public double mRtMin = 0;
  public double mRtMax = 0;
  public boolean mMzSubrange = false;
  public double mMzMin = 0;
  public double mMzMax = 0;
  /** Columns: peptide pI, observed RT and predicted RT. */
  public boolean mPeptideIp = false;
  public boolean mPeptideRt = false;
  public boolean mPeptideRtPred = false;
  public boolean mMSparkyRemoveEqualModified = false;
  public boolean mProteinCoverage = false;
  public boolean mProteinMergeSameSet = false;
}
