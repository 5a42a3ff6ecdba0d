package ixvevo.io;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

import ixvevo.common.MScanException;
import ixvevo.ui.threads.MScanWorker;

/**
 * Writes a text file line by line, each line ending with the line separator (the system's unless
 * set), optionally gzip-compressed. A worker, when set, is the one the writing reports to, within
 * [mMinWorkerProgress, mMaxWorkerProgress].
 */
public class MScanTextFileWriter
{
  protected String mFilename = null;
  private BufferedWriter mWriter = null;
  private String mLineSeparator = System.lineSeparator();

  protected MScanWorker mWorker = null;
  protected double mMinWorkerProgress = 0;
  protected double mMaxWorkerProgress = 100;

  public MScanTextFileWriter(String filename) throws MScanException
  {
    if (filename == null) throw new MScanException("Missing file name");
    mFilename = filename;
  }

  public void setLineSeparator(String lineSeparator)
  {
    mLineSeparator = lineSeparator;
  }

  public void setWorker(MScanWorker worker, double minWorkerProgress, double maxWorkerProgress)
  {
    mWorker = worker;
    mMinWorkerProgress = minWorkerProgress;
    mMaxWorkerProgress = maxWorkerProgress;
  }

  public void openFile(boolean append) throws MScanException
  {
    openFile(append, false, null);
  }

  /**
   * errorMessage, or a default one when null, becomes the MScanException's text.
   */
  public void openFile(boolean append, boolean gzip, String errorMessage) throws MScanException
  {
    try
    {
      OutputStream stream = new FileOutputStream(mFilename, append);
      if (gzip) stream = new GZIPOutputStream(stream);
      mWriter = new BufferedWriter(new OutputStreamWriter(stream));
    }
    catch (IOException e)
    {
      throw new MScanException((errorMessage != null) ? errorMessage : "Error while opening file:\n " + mFilename);
    }
  }

  public void writeLine(String line) throws IOException
  {
    mWriter.write(line);
    mWriter.write(mLineSeparator);
  }

  public void closeFile() throws MScanException
  {
    try
    {
      if (mWriter != null) mWriter.close();
      mWriter = null;
    }
    catch (IOException e)
    {
      throw new MScanException("Error while closing file:\n " + mFilename);
    }
  }
}
