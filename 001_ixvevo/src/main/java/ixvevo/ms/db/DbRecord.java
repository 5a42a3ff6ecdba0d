/*
 * Holds one database entry as plain strings and leaves the output format to subclasses through
 * writeRecord. Those subclasses can use writeSequence to print the residues. setProtein and
 * getProtein convert to and from a Protein, and only the id and the sequence make that trip. The
 * other fields have no setters here, so subclasses must fill them.
 */
package ixvevo.ms.db;

import java.io.IOException;
import java.io.Serializable;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.mass.Protein;

/**
 * An entry (protein sequence and its description) of a database file.
 */
public abstract class DbRecord implements Serializable
{
  private static final long serialVersionUID = 5160914337412235851L;

  protected int mDb = 0;
  protected String mId = null;
  protected String mAcc = null;
  protected String mName = null;
  protected String mDescription = null;
  protected String mSequence = null;
  protected String mTaxonomy = null;
  protected String mSymbol = null;

  public abstract void writeRecord(MScanTextFileWriter writer, int lineLength) throws MScanException;

  public void setId(String id)
  {
    mId = id;
  }

  public String getId()
  {
    return mId;
  }

  public void setDescription(String description)
  {
    mDescription = description;
  }

  public String getDescription()
  {
    return mDescription;
  }

  public void setSequence(String sequence)
  {
    mSequence = sequence;
  }

  public String getSequence()
  {
    return mSequence;
  }

  public String getSymbol()
  {
    return mSymbol;
  }

  public String getTaxonomy()
  {
    return mTaxonomy;
  }

  /**
   * Takes the id and sequence of the protein.
   */
  public void setProtein(Protein protein)
  {
    mId = protein.getId();
    mSequence = protein.getSequence();
  }

  /**
   * Builds a new Protein on each call, so later changes to it do not reach this record. Fields
   * other than id and sequence are left unset on it.
   */
  public Protein getProtein()
  {
    Protein protein = new Protein();
    protein.setId(mId);
    protein.setSequence(mSequence);
    return protein;
  }

  /**
   * Lines of lineLength residues; numbered: GenBank ORIGIN lines (position of the first residue,
   * then blocks of ten lower-case residues).
   */
  protected void writeSequence(MScanTextFileWriter writer, int lineLength, boolean numbered) throws IOException
  {
    // lineLength must be positive, or i never advances, and mSequence must be set. For example,
    // 130 residues with lineLength 60 give lines starting at i = 0, 60 and 120, and the last line
    // holds 10 residues.
    for (int i = 0; i < mSequence.length(); i += lineLength)
    {
      String line = mSequence.substring(i, Math.min(i + lineLength, mSequence.length()));
      if (numbered)
      {
        // The 1-based position of the line's first residue is right-aligned in nine columns. For i
        // = 60 that gives seven spaces and then 61, followed by up to six space-separated blocks.
        StringBuilder numberedLine = new StringBuilder(String.format("%9d", i + 1));
        for (int j = 0; j < line.length(); j += 10)
        {
          numberedLine.append(' ').append(line.substring(j, Math.min(j + 10, line.length())).toLowerCase());
        }
        line = numberedLine.toString();
      }
      writer.writeLine(line);
    }
  }
}
