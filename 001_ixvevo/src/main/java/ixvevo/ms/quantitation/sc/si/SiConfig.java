/*
 * Sets the algorithm of a SpectralCountConfig to ALGORITHM_NSI and adds nothing else.
 */
package ixvevo.ms.quantitation.sc.si;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;

/**
 * SI spectral count settings.
 */
public class SiConfig extends SpectralCountConfig
{
  private static final long serialVersionUID = 1L;


  public SiConfig()
  {
    super(SpectralCountConfig.ALGORITHM_NSI);
  }
}
