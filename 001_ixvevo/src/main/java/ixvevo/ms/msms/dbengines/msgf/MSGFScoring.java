package ixvevo.ms.msms.dbengines.msgf;

import java.util.HashMap;

import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.dbengines.mascot.MascotScoring;

/**
 * MS-GF+ protein scores, from the E-values of the peptides.
 */
public class MSGFScoring
{
  private MSGFScoring()
  {
  }

  public static double computeProteinScore(MsMsProteinHit proteinHit)
  {
    return computeProteinScore(proteinHit.getPeptides());
  }

  /**
   * The sum, over the peptides, of -10 log10 of the best E-value of each.
   */
  public static double computeProteinScore(HashMap<String, MsMsPeptideHit> peptides)
  {
    return MascotScoring.sumPeptideScores(peptides, true);
  }
}
