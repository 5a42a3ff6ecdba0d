package ixvevo.ms.quantitation.sc.si;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.ms.quantitation.sc.nsaf.NsafWorker;
import ixvevo.ui.MScanAppFrame;

/**
 * Spectral index: the summed fragment intensities of the protein's spectra over its length,
 * normalized (SIN) by the sample's sum as NSAF is.
 */
public class SiWorker extends NsafWorker
{
  public SiWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent, samples);
  }

  /**
   * The summed peak intensities of the spectra of the protein's passing queries.
   */
  @Override
  protected double getCount(MsMsProteinHit proteinHit)
  {
    double intensity = 0;

    for (MsMsPeptideHit peptide : proteinHit.getPeptides().values())
    {
      if (checkPeptide(peptide, mConfig))
      {
        for (MsMsQuery query : peptide.getQueriesList())
        {
          if (checkQuery(query, mConfig) && query.getSpectrum() != null)
          {
            for (float peak : query.getSpectrum().getIntensityValues())
            {
              intensity += peak;
            }
          }
        }
      }
    }
    return intensity;
  }

  @Override
  protected SpectralCountResult createResult()
  {
    return new SiResult();
  }
}
