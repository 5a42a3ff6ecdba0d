package ixvevo.ms.quantitation.sc.dnsaf;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.empai.EmPaiResult;

/**
 * A dNSAF value: one value, as the emPAI result holds it.
 */
public class DNsafResult extends EmPaiResult
{
  private static final long serialVersionUID = 1L;


  public DNsafResult()
  {
    super(SpectralCountConfig.ALGORITHM_DNSAF);
  }
}
