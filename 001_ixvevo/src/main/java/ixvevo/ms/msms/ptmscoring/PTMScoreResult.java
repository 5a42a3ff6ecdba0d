package ixvevo.ms.msms.ptmscoring;

import ixvevo.ms.mass.AminoAcidSequence;

/**
 * The score of one PTM placement (isoform) of a peptide. Scores are -10 log10(P) style: higher is
 * better, and results sort best first. Two results are equal when their placements are.
 */
public class PTMScoreResult implements Comparable<PTMScoreResult>
{
  private double mScore = 0;
  // the isoform probability (PhosphoRS) or the P-value the score comes from
  private double mProbability = 0;
  private int mMatchedPeaksCount = 0;
  private AminoAcidSequence mSequence = null;

  public PTMScoreResult(double score, double probability, int matchedPeaksCount, AminoAcidSequence sequence)
  {
    mScore = score;
    mProbability = probability;
    mMatchedPeaksCount = matchedPeaksCount;
    mSequence = sequence;
  }

  /**
   * From the P-value of the placement: the score is -10 log10(p).
   */
  public PTMScoreResult(double p, int matchedPeaksCount, AminoAcidSequence sequence)
  {
    this(-10 * Math.log10(p), p, matchedPeaksCount, sequence);
  }

  public PTMScoreResult(PTMScoreResult result)
  {
    this(result.mScore, result.mProbability, result.mMatchedPeaksCount, result.mSequence);
  }

  public double getScore()
  {
    return mScore;
  }

  public int getMatchedPeaksCount()
  {
    return mMatchedPeaksCount;
  }

  public AminoAcidSequence getSequence()
  {
    return mSequence;
  }

  @Override
  public int compareTo(PTMScoreResult result)
  {
    return Double.compare(result.mScore, mScore);
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof PTMScoreResult && mSequence.equals(((PTMScoreResult) obj).mSequence);
  }

  @Override
  public int hashCode()
  {
    return mSequence.hashCode();
  }
}
