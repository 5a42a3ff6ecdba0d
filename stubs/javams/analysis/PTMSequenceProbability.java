package javams.analysis;

import javams.AminoAcidSequence;

/**
 * Small replacement of javams.analysis.PTMSequenceProbability (javams, a PhosphoRS-style
 * site-localization library, is served by no registry): one isoform of a peptide with its score
 * (-10 log10 P, higher is better), its probability among the isoforms and its matched peaks.
 */
public class PTMSequenceProbability
{
  private AminoAcidSequence mSequence;
  private double mScore;
  private double mProbability;
  private int mMatchedPeaksCount;

  public PTMSequenceProbability(AminoAcidSequence sequence, double score, double probability, int matchedPeaksCount)
  {
    mSequence = sequence;
    mScore = score;
    mProbability = probability;
    mMatchedPeaksCount = matchedPeaksCount;
  }

  public AminoAcidSequence getSequence()
  {
    return mSequence;
  }

  public double getScore()
  {
    return mScore;
  }

  public double getProbability()
  {
    return mProbability;
  }

  public int getMatchedPeaksCount()
  {
    return mMatchedPeaksCount;
  }
}
