package ixvevo.ms.calib;

/**
 * Settings of a calibration fit: the method (0 none, 4 LOESS, others linear).
 */
public class CalibrationParams
{
  public int mCalibrationMethod = 0;
}
