/*
 * Sets the algorithm of a SpectralCountConfig to ALGORITHM_EMPAI_MASCOT and adds no settings of
 * its own.
 */
package ixvevo.ms.quantitation.sc.empai;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;

/**
 * Mascot emPAI spectral count settings.
 */
public class MascotEmPaiConfig extends SpectralCountConfig
{
  private static final long serialVersionUID = 1L;


  public MascotEmPaiConfig()
  {
    super(SpectralCountConfig.ALGORITHM_EMPAI_MASCOT);
  }
}
