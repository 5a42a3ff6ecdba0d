package ixvevo.ms.msms.dbengines.mascot;

import java.util.HashMap;

import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;

/**
 * Mascot scores: identity and homology thresholds, E-values and protein scores.
 */
public class MascotScoring
{
  private MascotScoring()
  {
  }

  /**
   * Identity threshold for n candidate peptides at significance level p: 10 log10(n / p).
   */
  public static double computeMIT(double n, double p)
  {
    return 10.0 * Math.log10(n / p);
  }

  /**
   * Homology threshold from the Mascot qplughole value; 0 (none) gives -1.
   */
  public static double computeMHT(double qplughole)
  {
    return qplughole > 0 ? qplughole : DbEngineScoring.THR_NA;
  }

  /**
   * Expectation value of a score: p 10^((MIT - score) / 10).
   */
  public static double computeEValue(double score, double p, double MIT)
  {
    return p * Math.pow(10.0, (MIT - score) / 10.0);
  }

  public static double computeProteinScore(MsMsProteinHit proteinHit)
  {
    return computeProteinScore(proteinHit.getPeptides());
  }

  /**
   * Mascot standard protein score: the sum, over the peptides, of the best score of each.
   */
  public static double computeProteinScore(HashMap<String, MsMsPeptideHit> peptides)
  {
    return sumPeptideScores(peptides, false);
  }

  /**
   * The sum, over the peptides, of the best score of each; byEValue: of -10 log10 of the best
   * E-value of each.
   */
  public static double sumPeptideScores(HashMap<String, MsMsPeptideHit> peptides, boolean byEValue)
  {
    double score = 0;

    for (MsMsPeptideHit peptide : peptides.values())
    {
      if (!peptide.isNA())
      {
        MsMsAssignment best = getBestAssignment(peptide, byEValue);
        score += byEValue ? -10.0 * Math.log10(best.getEValue()) : best.getScore();
      }
    }
    return score;
  }

  /**
   * The peptide's assignment with the highest score (lowest E-value with byEValue) over its
   * queries.
   */
  private static MsMsAssignment getBestAssignment(MsMsPeptideHit peptide, boolean byEValue)
  {
    MsMsAssignment best = null;

    for (int i = 0; i < peptide.getQueriesCount(); i++)
    {
      MsMsQuery query = peptide.getQuery(i);
      for (int j = 0; j < query.getAssignmentsCount(); j++)
      {
        MsMsAssignment a = query.getAssignment(j);
        if (a.getSequenceKey().equals(peptide.getSequenceKey()) && (best == null
            || (byEValue ? a.getEValue() < best.getEValue() : a.getScore() > best.getScore())))
          best = a;
      }
    }
    return best;
  }
}
