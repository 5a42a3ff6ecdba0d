/*
 * Sets the algorithm of a SpectralCountConfig to NSAF and adds no settings of its own.
 */
package ixvevo.ms.quantitation.sc.nsaf;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;

/**
 * NSAF spectral count settings.
 */
public class NsafConfig extends SpectralCountConfig
{
  private static final long serialVersionUID = 1L;


  public NsafConfig()
  {
    super(SpectralCountConfig.ALGORITHM_NSAF);
  }
}
