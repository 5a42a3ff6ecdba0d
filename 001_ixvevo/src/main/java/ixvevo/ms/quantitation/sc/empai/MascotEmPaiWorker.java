package ixvevo.ms.quantitation.sc.empai;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.quantitation.sc.EnzymeCoeffs;
import ixvevo.ms.quantitation.sc.EnzymeCoeffsMap;
import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.ui.MScanAppFrame;

/**
 * emPAI as Mascot estimates it, with no digest: the observable peptides come from the protein
 * mass by the enzyme's regression (EnzymeCoeffsMap, which must be initialized). Hits without a
 * mass take that of their sequence in the config proteins map.
 */
public class MascotEmPaiWorker extends EmPaiWorker
{
  public MascotEmPaiWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent, samples);
  }

  @Override
  protected double getObservableCount(MsMsProteinHit proteinHit)
  {
    EnzymeCoeffs coeffs = EnzymeCoeffsMap.getEnzyme(mConfig.mDigestConfig.mEnzyme);

    return coeffs.getSlope() * (proteinHit.getMass() != 0 ? proteinHit.getMass() : getProteinMass(mConfig.mProteinsMap.get(proteinHit.getId())))
        + coeffs.getIntercept();
  }

  @Override
  protected SpectralCountResult createResult()
  {
    SpectralCountResult result = new EmPaiResult();

    result.setAlgoritym(SpectralCountConfig.ALGORITHM_EMPAI_MASCOT);
    return result;
  }
}
