package ixvevo.ms.quantitation.sc.si;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.empai.EmPaiResult;

/**
 * An SI (spectral index) value: one value, as the emPAI result holds it.
 */
public class SiResult extends EmPaiResult
{
  private static final long serialVersionUID = 1L;


  public SiResult()
  {
    super(SpectralCountConfig.ALGORITHM_NSI);
  }
}
