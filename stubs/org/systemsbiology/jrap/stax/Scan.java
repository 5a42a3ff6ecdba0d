// Small replacement of the JRAP library (org.systemsbiology.jrap), own code: no registry serves it.
package org.systemsbiology.jrap.stax;

/**
 * The peaks of one scan of an mzXML file.
 */
public class Scan
{
  private double[][] mMassIntensityList;


  public Scan(double[][] massIntensityList)
  {
    mMassIntensityList = massIntensityList;
  }


  /**
   * Row 0 the m/z values, row 1 the intensities.
   */
  public double[][] getMassIntensityList()
  {
    return mMassIntensityList;
  }
}
