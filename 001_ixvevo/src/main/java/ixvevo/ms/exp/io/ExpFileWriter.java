package ixvevo.ms.exp.io;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.exp.Experiment;

/**
 * Base of the experiment file writers: writes the format block and then the experiment.
 */
public abstract class ExpFileWriter extends MScanTextFileWriter
{
  protected ExpFileConfig mConfig;
  protected Experiment mExperiment;


  public ExpFileWriter(String filename, int format) throws MScanException
  {
    super(filename);
    mConfig = new ExpFileConfig();
  }


  protected abstract void writeFormatInfo() throws MScanException;


  protected abstract void writeExperiment(Experiment experiment) throws MScanException;


  /**
   * Writes the experiment over the file.
   */
  public void writeFile(Experiment experiment) throws MScanException
  {
    mExperiment = experiment;
    openFile(false);
    try
    {
      writeFormatInfo();
      writeExperiment(experiment);
    }
    finally
    {
      closeFile();
    }
  }
}
