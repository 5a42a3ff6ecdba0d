package ixvevo.ms.quantitation.sc.apex;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.empai.EmPaiResult;

/**
 * An APEX value: one value, as the emPAI result holds it.
 */
public class ApexResult extends EmPaiResult
{
  private static final long serialVersionUID = 1L;


  public ApexResult()
  {
    super(SpectralCountConfig.ALGORITHM_APEX);
  }
}
