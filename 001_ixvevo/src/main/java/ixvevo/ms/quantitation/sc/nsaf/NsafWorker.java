package ixvevo.ms.quantitation.sc.nsaf;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.quantitation.QuantitationConfig;
import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.ms.quantitation.sc.SpectralCountWorker;
import ixvevo.ui.MScanAppFrame;

/**
 * NSAF: the protein's spectral count over its length, SpC/L; normalizing the sample divides by
 * the sum of SpC/L. The length comes from the config's proteins map; without a sequence the
 * value is NaN. The other algorithms' workers extend it with their own value and result.
 */
public class NsafWorker extends SpectralCountWorker
{
  protected SpectralCountConfig mConfig = null;

  public NsafWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent, samples);
  }

  @Override
  public void setConfig(QuantitationConfig config)
  {
    mConfig = (SpectralCountConfig) config;
  }

  @Override
  public QuantitationConfig getConfig()
  {
    return mConfig;
  }

  @Override
  protected void processProtein(MsMsProteinHit proteinHit)
  {
    SpectralCountResult result = createResult();

    result.setValue(getValue(proteinHit));
    proteinHit.setSpectralCount(result);
  }

  protected double getValue(MsMsProteinHit proteinHit)
  {
    Protein protein = mConfig.mProteinsMap.get(proteinHit.getId());

    return (protein != null && protein.hasSequence()) ? getCount(proteinHit) / protein.getSequence().length() : Double.NaN;
  }

  /**
   * The protein's spectral count.
   */
  protected double getCount(MsMsProteinHit proteinHit)
  {
    return getObservedCount(proteinHit, mConfig);
  }

  protected SpectralCountResult createResult()
  {
    return new NsafResult();
  }
}
