package ixvevo.ms.calib;

/**
 * Settings of a calibration fit: the method (0 none, 1 shift, 2 linear, 3 linear without outliers,
 * 4 LOESS), the fewest points to fit and whether the fit is plotted.
 */
public class CalibrationParams
{
  public int mCalibrationMethod = 0;
  public int mMinPointsCount = 10;
  public boolean mShowPlot = false;
}
