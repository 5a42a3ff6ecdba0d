/*
 * Sets the algorithm of a SpectralCountConfig to emPAI and adds no settings of its own.
 */
package ixvevo.ms.quantitation.sc.empai;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;

/**
 * emPAI spectral count settings.
 */
public class EmPaiConfig extends SpectralCountConfig
{
  private static final long serialVersionUID = 1L;


  public EmPaiConfig()
  {
    super(SpectralCountConfig.ALGORITHM_EMPAI);
  }
}
