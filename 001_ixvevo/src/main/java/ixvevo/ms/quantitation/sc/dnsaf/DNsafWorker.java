package ixvevo.ms.quantitation.sc.dnsaf;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.ms.quantitation.sc.nsaf.NsafWorker;
import ixvevo.ui.MScanAppFrame;

/**
 * dNSAF: NSAF with the spectra of shared peptides split among their proteins in proportion to
 * the proteins' unique spectral counts (evenly when none has unique spectra).
 */
public class DNsafWorker extends NsafWorker
{
  public DNsafWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent, samples);
  }

  @Override
  protected double getCount(MsMsProteinHit proteinHit)
  {
    return getCount(proteinHit, false);
  }

  @Override
  protected SpectralCountResult createResult()
  {
    return new DNsafResult();
  }

  /**
   * The protein's spectral count of its unique peptides, with its share of the shared ones
   * unless uniqueOnly.
   */
  private double getCount(MsMsProteinHit proteinHit, boolean uniqueOnly)
  {
    double count = 0;
    double uniqueSum = 0;

    for (MsMsPeptideHit peptide : proteinHit.getPeptides().values())
    {
      if (checkPeptide(peptide, mConfig))
      {
        if (peptide.getProteinsList().size() == 1)
        {
          count += getPeptideCount(peptide);
        }
        else if (!uniqueOnly)
        {
          uniqueSum = 0;
          for (MsMsProteinHit protein : peptide.getProteinsList())
          {
            uniqueSum += getCount(protein, true);
          }
          count += getPeptideCount(peptide) * ((uniqueSum > 0) ? getCount(proteinHit, true) / uniqueSum
              : 1.0 / peptide.getProteinsList().size());
        }
      }
    }
    return count;
  }

  private int getPeptideCount(MsMsPeptideHit peptide)
  {
    if (mConfig.mDoCount == SpectralCountConfig.COUNT_UNIQUE_PEPTIDES)
    {
      return 1;
    }
    return (mConfig.mDoCount == SpectralCountConfig.COUNT_UNIQUE_PRECURSORS) ? getUniquePrecursorsCount(peptide, mConfig)
        : getQueriesCount(peptide, mConfig);
  }
}
