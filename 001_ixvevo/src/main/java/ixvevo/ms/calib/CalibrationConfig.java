package ixvevo.ms.calib;

import ixvevo.ms.msms.dbengines.DbEngineScoring;

/**
 * Current settings for a calibration process.
 *
 */
public class CalibrationConfig {
    /**
     * Score method used for queries filtering.
     * @see <cref>ixvevo.ms.msms.dbengines.DbEngineScoring</cref>
     */
    public int mScoreMethod = DbEngineScoring.SCORE_MMT;
    /**
     * Score threshold used for queries filtering.
     */
    public double mScoreThreshold = 0;
    /**
     * Show the calibration log.
     */
    public boolean mShowLog = true;
    /**
     * Output only plots.
     */
    public boolean mOnlyPlots = false;

    /**
     * Constructor.
     */
    public CalibrationConfig() {
    }

    /**
     * Copy constructor.
     * @param config The configuration to copy.
     */
    public CalibrationConfig(CalibrationConfig config) {
        // Each field is copied by hand, so a new field must also be added here.
        mScoreMethod = config.mScoreMethod;
        mScoreThreshold = config.mScoreThreshold;
        mShowLog = config.mShowLog;
        mOnlyPlots = config.mOnlyPlots;
    }

    /**
     * Print the description of the calibration configuration in a String.
     * @return A String describing the calibration configuration.
     */
    public String toString() {
        // Only the score method and threshold are reported; mShowLog and mOnlyPlots are left out.
        StringBuffer strBuff = new StringBuffer("");

        strBuff.append("  Queries selection method: ");
        // The integer method code is turned into a readable name. The default code is 3.
        strBuff.append(DbEngineScoring.getScoreName(mScoreMethod));
        strBuff.append(" , threshold = ");
        strBuff.append(String.valueOf(mScoreThreshold));

        strBuff.append("\n");

        return strBuff.toString();
    }
}
