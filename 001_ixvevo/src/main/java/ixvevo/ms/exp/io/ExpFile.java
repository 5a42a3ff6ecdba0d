/*
 * Maps a file extension to a format number and builds the reader or writer for that number; 1 is
 * the only number accepted, and any other number throws MScanException.
 */
package ixvevo.ms.exp.io;

import ixvevo.common.MScanException;

/**
 * The experiment file formats: 1 is the ".exp2" format (ExpV2FileReader/ExpV2FileWriter).
 */
public final class ExpFile
{
  private ExpFile()
  {
  }


  /**
   * The format of a file extension, or -1.
   */
  public static int getFileFormat(String extension)
  {
    // The call is made on the literal, so a null extension returns -1 instead of throwing; "EXP2"
    // and "exp2" both give 1.
    return "exp2".equalsIgnoreCase(extension) ? 1 : -1;
  }


  public static ExpFileReader getFileReader(String filename, int format) throws MScanException
  {
    // For example, getFileFormat("txt") returns -1, and passing that -1 here throws.
    if (format != 1)
    {
      throw new MScanException("Unsupported experiment file format: " + filename);
    }
    return new ExpV2FileReader(filename);
  }


  public static ExpFileWriter getFileWriter(String filename, int format, String creator) throws MScanException
  {
    if (format != 1)
    {
      throw new MScanException("Unsupported experiment file format: " + filename);
    }
    return new ExpV2FileWriter(filename, creator);
  }
}
