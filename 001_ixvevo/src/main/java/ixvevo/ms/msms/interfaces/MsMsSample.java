package ixvevo.ms.msms.interfaces;

import ixvevo.ms.msms.io.MsMsFileHeader;

/**
 * A sample of MS/MS results: it has a file header.
 */
public interface MsMsSample
{
  public MsMsFileHeader getHeader();
}
