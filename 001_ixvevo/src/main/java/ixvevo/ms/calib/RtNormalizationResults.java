package ixvevo.ms.calib;

import ixvevo.math.MathFun;

/**
 * Results of the RT normalization of one sample.
 */
public class RtNormalizationResults extends CalibrationResults
{

  public RtNormalizationResults(CalibrationParams calibParams)
  {
    super(calibParams);
  }


  /**
   * A report of the sample, its peptides and the fit, one indented line each.
   */
  public String toString()
  {
    StringBuffer strBuff = new StringBuffer("  Sample: " + mId + "\n");

    strBuff.append("  Total number of peptides: " + mTotalPointsCount + "\n");
    strBuff.append("  Number of common peptides: " + mPointsCount + "\n");
    if (!isCalibrated())
    {
      strBuff.append("  Not normalized: too few common peptides\n");
    }
    else if (mCalibrationMethod == 4)
    {
      strBuff.append("  LOESS fit\n");
    }
    else if (mCalibrationMethod != 0)
    {
      strBuff.append("  A: " + MathFun.toPrecision(mA, 5) + "\n");
      strBuff.append("  B: " + MathFun.toPrecision(mB, 5) + "\n");
      strBuff.append("  R: " + MathFun.toPrecision(mR, 5) + "\n");
    }
    return strBuff.toString();
  }
}
