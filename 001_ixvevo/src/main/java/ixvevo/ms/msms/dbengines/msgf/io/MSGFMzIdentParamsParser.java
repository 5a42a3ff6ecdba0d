package ixvevo.ms.msms.dbengines.msgf.io;

import ixvevo.ms.msms.io.mzidentml.EngineMzIdentParamsParser;

/**
 * mzIdentML params parser of MS-GF+ results: the raw score, the E-value and the q-value.
 */
public class MSGFMzIdentParamsParser extends EngineMzIdentParamsParser
{
  public MSGFMzIdentParamsParser()
  {
    super("MS-GF+", "MS-GF:RawScore", "MS-GF:EValue", null, "MS-GF:QValue");
  }
}
