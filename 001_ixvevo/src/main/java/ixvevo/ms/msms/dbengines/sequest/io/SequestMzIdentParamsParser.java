package ixvevo.ms.msms.dbengines.sequest.io;

import ixvevo.ms.msms.io.mzidentml.EngineMzIdentParamsParser;

/**
 * mzIdentML params parser of Sequest results: XCorr as the score and DeltaCn as the score delta
 * (MzIdentFileReader leaves Sequest deltas as the file gives them).
 */
public class SequestMzIdentParamsParser extends EngineMzIdentParamsParser
{
  public SequestMzIdentParamsParser()
  {
    super("Sequest", "SEQUEST:xcorr", null, "SEQUEST:deltacn", null);
  }
}
