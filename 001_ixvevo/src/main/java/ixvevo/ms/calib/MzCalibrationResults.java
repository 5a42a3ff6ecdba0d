package ixvevo.ms.calib;

import ixvevo.math.MathFun;
import ixvevo.ms.mass.MassTools;

/**
 * Results of a m/z calibration process.
 */
public final class MzCalibrationResults extends CalibrationResults {

    /**
     * Portion of m/z array to be calibrated: 0 = parent m/z only; otherwise fragment m/z only
     */
    public int mIonsType = 0;
    /**
     * Output mean mass deviation (average error).
     */
    public double mOutputMMD = Double.NaN;
    /**
     * Original Mean Mass Deviation value (if available).
     */
    public double mInputMMD = -1.0;
    /**
     * Mass measurement unit for the original and output MMD.
     */
    public int mMMDUnit = -1;

    /**
     * Constructor.
     */
    public MzCalibrationResults() {
    }

    /**
     * Constructor.
     * @param calibParams MzCalibrationParams object.
     */
    public MzCalibrationResults(MzCalibrationParams calibParams) {
        this(calibParams, 0);
    }

    /**
     * Constructor.
     * @param calibParams MzCalibrationParams object.
     * @param ionsCount Data points number.
     */
    public MzCalibrationResults(MzCalibrationParams calibParams, int ionsCount) {
        // The superclass copies the calibration method and allocates the arrays before the
        // ion-specific settings are copied.
        super(calibParams, ionsCount);

        // 0 selects parent m/z; any other value selects fragment m/z.
        this.mIonsType = calibParams.mIonsType;
        // Stays -1 when the params carry no original MMD, and is then printed as -1.
        this.mInputMMD = calibParams.mInputMMD;
        this.mMMDUnit = calibParams.mMMDUnit;
    }

    /**
     * Print a report about the calibration.
     * @return A String containing the calibration report.
     */
    public String toString() {
        // The default report shows calibration and MMD lines without extra indentation.
        return toString(true, true, false);
    }

    /**
     * Print a report about the calibration.
     * @param showCalib Show the summary of the calibration process.
     * @param showMMD Show MMD values.
     * @param addSpace Add extra indentation to each line.
     * @return A String containing the calibration report.
     */
    public String toString(boolean showCalib, boolean showMMD, boolean addSpace) {
        StringBuffer strBuff = new StringBuffer("");

        if (mIonsType == 0) {
            // Every line starts with a newline and two spaces, so the report begins with a line
            // break. addSpace adds two more spaces.
            strBuff.append("\n  ");
            if (addSpace) {
                strBuff.append("  ");
            }
            strBuff.append("Total number of parent ions: " + mTotalPointsCount);

            strBuff.append("\n  ");
            if (addSpace) {
                strBuff.append("  ");
            }
            strBuff.append("Number of significant parent ions: " + mPointsCount);

            // Method 0 prints no A/B lines.
            if (showCalib && mCalibrationMethod != 0) {
                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                // Method 4 is the loess method, so it has no linear A and B. The newline and
                // indentation are still appended, which leaves blank indented lines.
                if (mCalibrationMethod != 4) {
                    // A and B are printed with 5 digits of precision.
                    strBuff.append("Parent ions A: " + MathFun.toPrecision(mA, 5));
                }

                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                if (mCalibrationMethod != 4) {
                    strBuff.append("Parent ions B: " + MathFun.toPrecision(mB, 5));
                }
            }

            if (showMMD) {
                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                // The unit name is taken from mMMDUnit, which stays -1 unless the params set it.
                strBuff.append("Original parent ions MMD: " + MathFun.toPrecision(mInputMMD, 5) + " " + MassTools.getMMDUnitName(mMMDUnit));

                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                strBuff.append("Calibrated parent ions MMD: " + MathFun.toPrecision(mOutputMMD, 5) + " " + MassTools.getMMDUnitName(mMMDUnit));
            }
        } else {
            strBuff.append("\n  ");
            if (addSpace) {
                strBuff.append("  ");
            }
            // The fragment report still gives the total parent ion count, which comes from
            // mTotalPointsCount.
            strBuff.append("Total number of parent ions: " + mTotalPointsCount);

            strBuff.append("\n  ");
            if (addSpace) {
                strBuff.append("  ");
            }
            strBuff.append("Number of fragment ions: " + mPointsCount);

            if (showCalib && mCalibrationMethod != 0) {
                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                if (mCalibrationMethod != 0 && mCalibrationMethod != 4) {
                    strBuff.append("Fragment ions A: " + MathFun.toPrecision(mA, 5));
                }

                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                if (mCalibrationMethod != 0 && mCalibrationMethod != 4) {
                    strBuff.append("Fragment ions B: " + MathFun.toPrecision(mB, 5));
                }
            }

            if (showMMD) {
                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                strBuff.append("Original fragment ions MMD: " + MathFun.toPrecision(mInputMMD, 5) + " " + MassTools.getMMDUnitName(mMMDUnit));

                strBuff.append("\n  ");
                if (addSpace) {
                    strBuff.append("  ");
                }
                strBuff.append("Calibrated fragment ions MMD: " + MathFun.toPrecision(mOutputMMD, 5) + " " + MassTools.getMMDUnitName(mMMDUnit));
            }
        }

        return strBuff.toString();
    }
}
