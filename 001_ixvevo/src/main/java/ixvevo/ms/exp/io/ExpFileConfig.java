package ixvevo.ms.exp.io;

/**
 * What the "<format>" block of an experiment file holds.
 */
public class ExpFileConfig
{
  public double mFileFormatRev = 0;
  public String mCreator = "";
  /** Whether retention times are in seconds; they are written in minutes. */
  public boolean mRtInSeconds = false;
}
