/*
 * Keeps a named group of Sample objects in the order they are added, along with a free-text
 * description, a pH range and an integer pH gradient setting; the methods only store and return
 * these values.
 */
package ixvevo.ms.exp;

import java.util.Vector;

/**
 * A group of samples of an experiment, for example the fractions of one pH gradient.
 */
public class SamplesGroup
{
  private String mName;
  private String mDescription = "";
  /**
   * Starts at 0 to 14; only the indices 0 and 1 exist, so any other index passed to setPhRange or
   * getPhRange throws ArrayIndexOutOfBoundsException.
   */
  private double[] mPhRange = {0, 14};
  private int mPhGradient = 0;
  private Vector<Sample> mSamples = new Vector<Sample>();


  public SamplesGroup(String name)
  {
    mName = name;
  }


  public void setName(String name)
  {
    mName = name;
  }


  public String getName()
  {
    return mName;
  }


  public void setDescription(String description)
  {
    mDescription = description;
  }


  public String getDescription()
  {
    return mDescription;
  }


  /**
   * index 0 is the lower bound, 1 the upper one.
   */
  public void setPhRange(int index, double ph)
  {
    mPhRange[index] = ph;
  }


  public double getPhRange(int index)
  {
    return mPhRange[index];
  }


  public void setPhGradient(int phGradient)
  {
    mPhGradient = phGradient;
  }


  public int getPhGradient()
  {
    return mPhGradient;
  }


  public void addSample(Sample sample)
  {
    mSamples.add(sample);
  }


  public Sample getSample(int index)
  {
    // Indices follow the order of addSample calls; an index at or beyond getSamplesCount() throws
    // ArrayIndexOutOfBoundsException.
    return mSamples.get(index);
  }


  public int getSamplesCount()
  {
    return mSamples.size();
  }
}
