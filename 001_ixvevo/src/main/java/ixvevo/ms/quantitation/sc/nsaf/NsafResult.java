package ixvevo.ms.quantitation.sc.nsaf;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.empai.EmPaiResult;

/**
 * An NSAF value: one value, as the emPAI result holds it.
 */
public class NsafResult extends EmPaiResult
{
  private static final long serialVersionUID = 1L;


  public NsafResult()
  {
    super(SpectralCountConfig.ALGORITHM_NSAF);
  }
}
