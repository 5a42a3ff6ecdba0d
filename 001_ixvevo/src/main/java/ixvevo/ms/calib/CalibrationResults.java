package ixvevo.ms.calib;

import ixvevo.math.stats.regression.Loess;

/**
 * Common results of a calibration process.
 */

public class CalibrationResults {
    /**
     * Peaklist id.
     */
    public String mId = "";
    /**
     * Segment id (optional).
     */
    public String mSegmentId = "";
    /**
     * Calibration method.
     */
    public int mCalibrationMethod = 0;
    /**
     * Calibration parameter for the linear formula A*x+B
     */
    public double mA = Double.NaN;
    /**
     * Calibration parameter for the linear formula A*x+B
     */
    public double mB = Double.NaN;
    /**
     * Correlation rate for the linear mathematical model of the calibration data.
     */
    public double mR = Double.NaN;
    /**
     * loess smoothing results.
     */
    public Loess mS = null;
    /**
     * Outliers array.
     */
    public int[] mOutliers = null;
    /**
     * Input data.
     */
    public int mPointsCount = -1;
    /**
     * Set separately through setTotalPointsCount and -1 until then. mPointsCount only counts the
     * points kept in the arrays.
     */
    public int mTotalPointsCount = -1;
    /**
     * mPoints, mPointsDelta, mCalibPointsDelta and mOutliers are parallel arrays of length
     * mPointsCount.
     */
    public double[] mPoints = null;
    public double[] mPointsDelta = null;
    /**
     * Corrected data.
     */
    public double[] mCalibPointsDelta = null;

    /**
     * Constructor.
     */
    public CalibrationResults() {
    }

    /**
     * Constructor.
     * @param calibParams CalibrationParams object.
     */
    public CalibrationResults(CalibrationParams calibParams) {
        // A count of 0 leaves the point arrays null, so isCalibrated returns false.
        this(calibParams, 0);
    }

    /**
     * Constructor.
     * @param calibParams CalibrationParams object.
     * @param pointsCount Data points number.
     */
    public CalibrationResults(CalibrationParams calibParams, int pointsCount) {
        this.mCalibrationMethod = calibParams.mCalibrationMethod;

        setPointsCount(pointsCount);
    }

    /**
     * Set the identification code for the calibration results.
     * @param id String containing the identification code.
     */
    public void setId(String id) {
        if (id != null) {
            // A null id is ignored and the previous id is kept.
            mId = new String(id);
        }
    }

    /**
     * Set the segment identification code for the calibration results.
     * @param id String containing the segment identification code.
     */
    public void setSegmentId(String id) {
        if (id != null) {
            mSegmentId = new String(id);
        }
    }

    /**
     * Allocate the internal points arrays.
     * @param pointsCount Number of data points.
     */
    public void setPointsCount(int pointsCount) {
        this.mPointsCount = pointsCount;
        // Each call replaces all four arrays with new zeroed ones. A count of zero or less sets
        // them to null.
        this.mPoints = mPointsCount > 0 ? new double[mPointsCount] : null;
        this.mPointsDelta = mPointsCount > 0 ? new double[mPointsCount] : null;
        this.mCalibPointsDelta = mPointsCount > 0 ? new double[mPointsCount] : null;
        this.mOutliers = mPointsCount > 0 ? new int[mPointsCount] : null;
    }

    /**
     * Set the original total number of points.
     * @param totalPointsCount The total points count.
     */
    public void setTotalPointsCount(int totalPointsCount) {
        this.mTotalPointsCount = totalPointsCount;
    }

    /**
     * Check if the data has been calibrated, i.e. if the points arrays have been allocated.
     * @return True if the points arrays exist, false otherwise.
     */
    public boolean isCalibrated() {
        // This is true as soon as the arrays are allocated, whether or not correctPoints has run.
        if (mPoints != null) {
            return true;
        }

        return false;
    }

    /**
     * Return the identification code of the calibration results.
     * @return The identification code of the calibration results.
     */
    public String getId() {
        return mId;
    }

    /**
     * Return the segment identification code of the calibration results.
     * @return The segment identification code of the calibration results.
     */
    public String getSegmentId() {
        return mSegmentId;
    }

    /**
     * Correct points array in the CalibrationResults object.
     */
    public void correctPoints() {
        double correction = -1.0;

        if (mPoints != null) {
            // Method 4 requires mS with at least mPointsCount smoothed values. The other methods
            // need mA and mB set, since their NaN defaults make every correction NaN.
            for (int i = 0; i < mPointsCount; i++) {
                // method 4 uses the loess smoothed data instead of the linear model
                correction = (mCalibrationMethod != 4) ? mA * mPoints[i] + mB : mS.m_pdSmoothData[i];

                // The residual is the delta minus the modelled delta. With A = 0.001, B = 2, point
                // 500 and delta 3, the correction is 2.5 and the result is 0.5.
                mCalibPointsDelta[i] = mPointsDelta[i] - correction;
            }
        }
    }
}
