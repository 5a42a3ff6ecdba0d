package ixvevo.ms.quantitation;

import ixvevo.common.MScanConfiguration;

/**
 * Base of the quantitation settings (isobaric, spectral count).
 */
public abstract class QuantitationConfig extends MScanConfiguration
{
  private static final long serialVersionUID = 1L;
}
