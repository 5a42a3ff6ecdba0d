package ixvevo.ms.msms.dbengines.xtandem.io;

import ixvevo.ms.msms.io.mzidentml.EngineMzIdentParamsParser;

/**
 * mzIdentML params parser of X!Tandem results: the hyperscore and its E-value.
 */
public class XTandemMzIdentParamsParser extends EngineMzIdentParamsParser
{
  public XTandemMzIdentParamsParser()
  {
    super("X!Tandem", "X\\!Tandem:hyperscore", "X\\!Tandem:expect", null, null);
  }
}
