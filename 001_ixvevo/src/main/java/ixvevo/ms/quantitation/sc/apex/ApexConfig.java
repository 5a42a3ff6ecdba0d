/*
 * Sets the algorithm of a SpectralCountConfig to APEX and adds no settings of its own.
 */
package ixvevo.ms.quantitation.sc.apex;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;

/**
 * APEX spectral count settings.
 */
public class ApexConfig extends SpectralCountConfig
{
  private static final long serialVersionUID = 1L;


  public ApexConfig()
  {
    super(SpectralCountConfig.ALGORITHM_APEX);
  }
}
