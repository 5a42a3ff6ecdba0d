package ixvevo.ms.quantitation.sc.si;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.ms.quantitation.sc.nsaf.NsafWorker;
import ixvevo.ui.MScanAppFrame;

/**
 * Spectral index: the summed fragment intensities of the protein's spectra; normalized (SIN,
 * Griffin 2010) it is SI over the sample's sum of SI, then over the protein length.
 */
public class SiWorker extends NsafWorker
{
  public SiWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent, samples);
  }

  @Override
  protected double getValue(MsMsProteinHit proteinHit)
  {
    return Double.isNaN(length(proteinHit)) ? Double.NaN : getCount(proteinHit);
  }

  /**
   * Divides by the length after the sample's values are normalized by their sum.
   */
  @Override
  protected void normalizeSample(Sample sample)
  {
    super.normalizeSample(sample);
    for (MsMsProteinHit proteinHit : sample.getProteins().values())
    {
      if (proteinHit.getSpectralCount() != null)
      {
        proteinHit.getSpectralCount().setValue(proteinHit.getSpectralCount().getValue() / length(proteinHit));
      }
    }
  }

  private double length(MsMsProteinHit proteinHit)
  {
    Protein protein = mConfig.mProteinsMap.get(proteinHit.getId());

    return (protein != null && protein.hasSequence()) ? protein.getSequence().length() : Double.NaN;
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
