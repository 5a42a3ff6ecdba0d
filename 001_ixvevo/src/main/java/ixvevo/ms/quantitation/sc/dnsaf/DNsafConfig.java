/*
 * Sets the algorithm of a SpectralCountConfig to dNSAF and adds no settings of its own.
 */
package ixvevo.ms.quantitation.sc.dnsaf;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;

/**
 * dNSAF spectral count settings.
 */
public class DNsafConfig extends SpectralCountConfig
{
  private static final long serialVersionUID = 1L;


  public DNsafConfig()
  {
    super(SpectralCountConfig.ALGORITHM_DNSAF);
  }
}
