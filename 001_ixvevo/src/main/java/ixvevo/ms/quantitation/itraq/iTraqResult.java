package ixvevo.ms.quantitation.itraq;

import java.io.Serializable;

/**
 * A protein's iTRAQ result: ratio, SD, count and p-value of each class against the reference
 * class. The text form is "ratio TAB SD TAB N TAB p" per class, all tab-joined.
 */
public class iTraqResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private double[] mRatios = null;
  private double[] mSDs = null;
  private double[] mPValues = null;
  private int[] mNs = null;


  /**
   * One entry per class but the reference one.
   */
  public iTraqResult(int classesCount)
  {
    mRatios = new double[classesCount - 1];
    mSDs = new double[classesCount - 1];
    mPValues = new double[classesCount - 1];
    mNs = new int[classesCount - 1];
  }


  public double[] getRatios()
  {
    return mRatios;
  }


  public void setRatios(double[] ratios)
  {
    mRatios = ratios;
  }


  public double[] getSDs()
  {
    return mSDs;
  }


  public void setSDs(double[] sds)
  {
    mSDs = sds;
  }


  public double[] getPValues()
  {
    return mPValues;
  }


  public void setPValues(double[] pValues)
  {
    mPValues = pValues;
  }


  public int[] getNs()
  {
    return mNs;
  }


  public void setNs(int[] ns)
  {
    mNs = ns;
  }


  /**
   * The result of a text written by toString, or null if it does not parse.
   */
  public static iTraqResult parseResultString(String str)
  {
    String[] values = str.split("\t");
    iTraqResult result = new iTraqResult(values.length / 4 + 1);

    try
    {
      for (int i = 0; i < values.length / 4; i++)
      {
        result.mRatios[i] = Double.parseDouble(values[4 * i]);
        result.mSDs[i] = Double.parseDouble(values[4 * i + 1]);
        result.mNs[i] = Integer.parseInt(values[4 * i + 2]);
        result.mPValues[i] = Double.parseDouble(values[4 * i + 3]);
      }
    }
    catch (NumberFormatException e)
    {
      result = null;
    }
    return result;
  }


  @Override
  public String toString()
  {
    StringBuilder str = new StringBuilder("");

    for (int i = 0; i < mRatios.length; i++)
    {
      str.append(i == 0 ? "" : "\t").append(mRatios[i]).append("\t").append(mSDs[i]);
      str.append("\t").append(mNs[i]).append("\t").append(mPValues[i]);
    }
    return str.toString();
  }
}
