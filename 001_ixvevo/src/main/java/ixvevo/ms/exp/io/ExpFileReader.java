package ixvevo.ms.exp.io;

import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileReader;
import ixvevo.ms.exp.Experiment;

/**
 * Base of the experiment file readers: finds the "<format>" and "<experiment>" blocks and hands
 * them to the subclass.
 */
public abstract class ExpFileReader extends MScanTextFileReader
{
  protected ExpFileConfig mConfig;
  protected Vector<String> mWarnings = new Vector<String>();
  private Experiment mExperiment;


  public ExpFileReader(String filename, int format) throws MScanException
  {
    super(filename);
    mConfig = new ExpFileConfig();
  }


  /**
   * Reads the lines after "<format>"; false if they hold no version.
   */
  protected abstract boolean readFormatInfo() throws IOException, NumberFormatException;


  /**
   * Reads the lines after "<experiment>".
   */
  protected abstract Experiment readExperiment() throws IOException, NumberFormatException, IndexOutOfBoundsException, ParseException;


  /**
   * Reads the file; a file without a valid format block before its experiment, without an
   * experiment, or with a line that does not parse gives an MScanException.
   */
  public void readFile() throws MScanException
  {
    String line = null;
    boolean format = false;

    openFile();
    try
    {
      while ((line = readLine()) != null)
      {
        if (line.startsWith("<format>"))
        {
          format = readFormatInfo();
        }
        else if (line.startsWith("<experiment>") && format)
        {
          mExperiment = readExperiment();
        }
      }
      if (mExperiment == null)
      {
        throw new MScanException("Not an experiment file: " + mFilename);
      }
    }
    catch (IOException | ParseException | RuntimeException e)
    {
      throw new MScanException("Error while reading experiment file " + mFilename + " (line " + mCurrentLine + "): " + e);
    }
    finally
    {
      closeFile();
    }
  }


  public Experiment getExperiment()
  {
    return mExperiment;
  }
}
