package ixvevo.ms.msms;

import java.util.ArrayList;
import java.util.List;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

/**
 * An MS/MS query: the precursor (neutral mass, m/z, charge, retention time), its spectrum, its
 * thresholds and its ranked assignments (best first). A negative number marks a filtered query.
 */
public class MsMsQuery
{
  private int mNr = 0;
  private int mSubSample = 0;
  private double mMass = 0d;
  private double mMz = 0d;
  private byte mCharge = 0;
  private int mScan = -1;
  // minutes
  private double mRt = 0d;
  private String mLabel = null;
  private double mPrecursorIntensity = 0d;
  private int mCandidatesCount = 0;
  private double mMIT = DbEngineScoring.THR_NA;
  private double mMHT = DbEngineScoring.THR_NA;
  // query-level values (-1 = none)
  private double mScore = DbEngineScoring.NA;
  private double mQValue = -1d;
  private double[] mITraq = null;
  private MsMsSpectrum mSpectrum = null;
  private Sample mSample = null;
  private ArrayList<MsMsAssignment> mAssignments = new ArrayList<MsMsAssignment>();

  public MsMsQuery()
  {
  }

  public MsMsQuery(int nr)
  {
    mNr = nr;
  }

  /**
   * A copy with its own assignments list (of the same assignments) and the same spectrum.
   */
  public MsMsQuery(MsMsQuery query)
  {
    mNr = query.mNr;
    mSubSample = query.mSubSample;
    mMass = query.mMass;
    mMz = query.mMz;
    mCharge = query.mCharge;
    mScan = query.mScan;
    mRt = query.mRt;
    mLabel = query.mLabel;
    mPrecursorIntensity = query.mPrecursorIntensity;
    mCandidatesCount = query.mCandidatesCount;
    mMIT = query.mMIT;
    mMHT = query.mMHT;
    mScore = query.mScore;
    mQValue = query.mQValue;
    mITraq = query.mITraq == null ? null : query.mITraq.clone();
    mSpectrum = query.mSpectrum;
    mSample = query.mSample;
    mAssignments.addAll(query.mAssignments);
  }

  public int getNr()
  {
    return mNr;
  }

  public void setNr(int nr)
  {
    mNr = nr;
  }

  public int getSubSample()
  {
    return mSubSample;
  }

  public void setSubSample(int subSample)
  {
    mSubSample = subSample;
  }

  /**
   * The neutral precursor mass (Mr).
   */
  public double getMass()
  {
    return mMass;
  }

  public void setMass(double mass)
  {
    mMass = mass;
  }

  public double getMz()
  {
    return mMz;
  }

  public void setMz(double mz)
  {
    mMz = mz;
  }

  public byte getCharge()
  {
    return mCharge;
  }

  public void setCharge(int charge)
  {
    mCharge = (byte) charge;
  }

  public int getScan()
  {
    return mScan;
  }

  public void setScan(int scan)
  {
    mScan = scan;
  }

  public double getRt()
  {
    return mRt;
  }

  public void setRt(double rt)
  {
    mRt = rt;
  }

  public double getRtInSec()
  {
    return mRt * 60.0;
  }

  public void setRtInSec(double rt)
  {
    mRt = rt / 60.0;
  }

  public String getLabel()
  {
    return mLabel;
  }

  public void setLabel(String label)
  {
    mLabel = label;
  }

  public double getPrecursorIntensity()
  {
    return mPrecursorIntensity;
  }

  public void setPrecursorIntensity(double precursorIntensity)
  {
    mPrecursorIntensity = precursorIntensity;
  }

  /**
   * The number of candidate peptides compared with the spectrum.
   */
  public int getCandidatesCount()
  {
    return mCandidatesCount;
  }

  public void setCandidatesCount(int candidatesCount)
  {
    mCandidatesCount = candidatesCount;
  }

  /**
   * Identity threshold (-1 = none).
   */
  public double getMIT()
  {
    return mMIT;
  }

  public void setMIT(double mit)
  {
    mMIT = mit;
  }

  /**
   * Homology threshold (-1 = none).
   */
  public double getMHT()
  {
    return mMHT;
  }

  public void setMHT(double mht)
  {
    mMHT = mht;
  }

  /**
   * The lower of the identity and homology thresholds that are set (-1 = none): a score above it
   * is significant by either.
   */
  public double getMMT()
  {
    if (mMHT == DbEngineScoring.THR_NA || mMIT == DbEngineScoring.THR_NA)
      return mMHT == DbEngineScoring.THR_NA ? mMIT : mMHT;
    return Math.min(mMIT, mMHT);
  }

  public double getScore()
  {
    return mScore;
  }

  public void setScore(double score)
  {
    mScore = score;
  }

  public double getQValue()
  {
    return mQValue;
  }

  public void setQValue(double qValue)
  {
    mQValue = qValue;
  }

  public double[] getITraq()
  {
    return mITraq;
  }

  public void setITraq(double[] itraq)
  {
    mITraq = itraq;
  }

  /**
   * Allocates the reporter intensities of the given number of channels.
   */
  public void setITraq(int channels)
  {
    mITraq = new double[channels];
  }

  public void setITraq(int channel, double value)
  {
    mITraq[channel] = value;
  }

  public MsMsSpectrum getSpectrum()
  {
    return mSpectrum;
  }

  public void setSpectrum(MsMsSpectrum spectrum)
  {
    mSpectrum = spectrum;
  }

  public Sample getSample()
  {
    return mSample;
  }

  public void setSample(Sample sample)
  {
    mSample = sample;
  }

  /**
   * Appends an assignment; with ranked, inserts it after the assignments scoring at least as
   * high.
   */
  public void addAssignment(MsMsAssignment assignment, boolean ranked)
  {
    int i = mAssignments.size();

    while (ranked && i > 0 && mAssignments.get(i - 1).compareTo(assignment) > 0)
      i--;
    mAssignments.add(i, assignment);
  }

  /**
   * The best assignment, or null.
   */
  public MsMsAssignment getAssignment()
  {
    return getAssignment(0);
  }

  /**
   * The assignment of rank i + 1, or null.
   */
  public MsMsAssignment getAssignment(int i)
  {
    return i >= 0 && i < mAssignments.size() ? mAssignments.get(i) : null;
  }

  public int getAssignmentsCount()
  {
    return mAssignments.size();
  }

  /**
   * The live list of assignments.
   */
  public List<MsMsAssignment> getAssignmentsList()
  {
    return mAssignments;
  }

  public void removeAssignment(int i)
  {
    mAssignments.remove(i);
  }

  /**
   * Whether the best assignment scores at least the identity threshold.
   */
  public boolean isSignificant()
  {
    return isSignificant(DbEngineScoring.SCORE_MIT, DbEngineScoring.getDefaultScoreThreshold(DbEngineScoring.SCORE_MIT));
  }

  public boolean isSignificant(int scoreMethod, double scoreThreshold)
  {
    return DbEngineScoring.isSignificant(this, scoreMethod, scoreThreshold);
  }
}
