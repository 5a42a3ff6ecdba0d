package ixvevo.ms.calib;

/**
 * Settings of an m/z calibration: the ions (0 parent, otherwise fragment) and their input mass
 * tolerance and unit.
 */
public class MzCalibrationParams extends CalibrationParams
{
  public int mIonsType = 0;
  public double mInputMMD = 0;
  public int mMMDUnit = 0;
}
