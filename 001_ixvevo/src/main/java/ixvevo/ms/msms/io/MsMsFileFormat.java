package ixvevo.ms.msms.io;

import java.io.Serializable;

/**
 * A kind of MS/MS result file: its id, name, search engine and extension, and whether it holds
 * protein sequences and spectra.
 */
public class MsMsFileFormat implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int mId;
  private String mName;
  private int mDbEngine;
  private String mExtension;
  private boolean mSequences;
  private boolean mSpectra;


  MsMsFileFormat(int id, String name, int dbEngine, String extension, boolean sequences, boolean spectra)
  {
    mId = id;
    mName = name;
    mDbEngine = dbEngine;
    mExtension = extension;
    mSequences = sequences;
    mSpectra = spectra;
  }


  public int getId()
  {
    return mId;
  }


  public String getName()
  {
    return mName;
  }


  public int getDbEngine()
  {
    return mDbEngine;
  }


  String getExtension()
  {
    return mExtension;
  }


  public boolean hasSequences()
  {
    return mSequences;
  }


  public boolean hasSpectra()
  {
    return mSpectra;
  }
}
