package ixvevo.ms.msms.ptmscoring;

import java.io.BufferedWriter;
import java.io.IOException;

import ixvevo.ms.msms.MsMsFragmentationConfig;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;

/**
 * The PTMScoreConfig class encapsulates the configuration of PTM scoring.
 */
public final class PTMScoreConfig {

    // available PTM scoring
    private static final String [] SCORING_STR = {"PTMScan", "PhosphoRS", "X!Tandem"};
    /**
     * These values index SCORING_STR, so each name must sit at its constant's position: 0 is
     * "PTMScan", 1 "PhosphoRS", 2 "X!Tandem".
     */
    public static final int SCORING_PTMSCAN = 0;
    public static final int SCORING_PHOSPHORS = SCORING_PTMSCAN + 1;
    public static final int SCORING_XTANDEM = SCORING_PHOSPHORS + 1;

    // available peak depth optimization methods
    private static final String [] PEAK_DEPTH_STR = {"None", "Global", "Local"};
    /**
     * These values likewise index PEAK_DEPTH_STR: 0 is "None", 1 "Global", 2 "Local".
     */
    public static final int PEAK_DEPTH_FIXED = 0;
    public static final int PEAK_DEPTH_OPTIM_GLOBAL = PEAK_DEPTH_FIXED + 1;
    public static final int PEAK_DEPTH_OPTIM_LOCAL = PEAK_DEPTH_OPTIM_GLOBAL + 1;

    // constants
    public static final int MAX_WINDOW_PEAK_DEPTH = 20;
    public static final int MAX_SPECTRUM_PEAK_DEPTH = 50;

    // parameters
    private int mPeakDepthOptimization = PEAK_DEPTH_OPTIM_GLOBAL;
    private int mScoring = SCORING_PTMSCAN;
    private MsMsFragmentationConfig mFragmentationConfig = null;
    private MsMsSpectrumProcessingConfig mProcessingConfig = null;


    /**
     * Class constructor.
     */
    public PTMScoreConfig() {
        mFragmentationConfig = new MsMsFragmentationConfig();
        mProcessingConfig = new MsMsSpectrumProcessingConfig();
    }

    /**
     * Class copy constructor.
     * @param config PTMScoreConfig
     */
    public PTMScoreConfig(PTMScoreConfig config) {
        // The sub-configurations are copied, so changing the copy leaves the source intact. The
        // setters below instead store the given object itself.
        mFragmentationConfig = new MsMsFragmentationConfig(config.mFragmentationConfig);
        mProcessingConfig = new MsMsSpectrumProcessingConfig(config.mProcessingConfig);
        mPeakDepthOptimization = config.mPeakDepthOptimization;
        mScoring = config.mScoring;
    }

    /**
     * Returns the MS/MS fragmentation configuration.
     * @return MsMsFragmentationConfig
     */
    public MsMsFragmentationConfig getFragmentationConfig() {
        return mFragmentationConfig;
    }

    /**
     * Returns the MS/MS spectrum processing configuration.
     * @return MsMsSpectrumProcessingConfig
     */
    public MsMsSpectrumProcessingConfig getProcessingConfig() {
        return mProcessingConfig;
    }

    /**
     * Returns the peak depth optimization method.
     * @return int
     */
    public int getPeakDepthOptimization() {
        return mPeakDepthOptimization;
    }

    /**
     * Returns the scoring function to use.
     * @return int
     */
    public int getScoring() {
        return mScoring;
    }

    /**
     * Sets the MS/MS fragmentation configuration.
     * @param config MsMsFragmentationConfig
     */
    public void setFragmentationConfig(MsMsFragmentationConfig config) {
        mFragmentationConfig = config;
    }

    /**
     * Sets the MS/MS spectrum processing configuration.
     * @param config MsMsSpectrumProcessingConfig
     */
    public void setProcessingConfig(MsMsSpectrumProcessingConfig config) {
        mProcessingConfig = config;
    }

    /**
     * Sets the peak depth optimization method.
     * @param peakDepthOptim int
     */
    public void setPeakDepthOptimization(int peakDepthOptim) {
        // As with scoring, the value must stay within 0 to 2 for toString to work.
        mPeakDepthOptimization = peakDepthOptim;
    }

    /**
     * Sets the scoring function to use.
     * @param scoring int
     */
    public void setScoring(int scoring) {
        // There is no range check here. A value outside 0 to 2 makes toString fail on the name
        // lookup.
        mScoring = scoring;
    }

    /**
     * Returns the names of the peak depth optimization methods.
     * @return String []
     */
    public static String[] getPeakDepthOptimNames() {
        return PEAK_DEPTH_STR;
    }

    /**
     * Returns the names of the PTM scoring functions.
     * @return String []
     */
    public static String[] getScoringNames() {
        // This returns the internal array, so changing an element renames that scoring function
        // for every caller.
        return SCORING_STR;
    }

    /**
     * Returns a string representation of the configuration.
     * @return String
     */
    public String toString() {
        StringBuffer str = new StringBuffer("");

        str.append("\nPTM scoring");
        str.append("\nScore: " + SCORING_STR[mScoring]);
        str.append("\nPeak depth optimization: " + PEAK_DEPTH_STR[mPeakDepthOptimization]);
        // The peak depth is shown only for the fixed method.
        if (mPeakDepthOptimization == PEAK_DEPTH_FIXED) {
            str.append(" (peak depth:" + mProcessingConfig.getPeakDepth() + ")");
        }

        str.append("\n\nProcessing\n");
        str.append(mProcessingConfig.toString(false));
        str.append("\nFragmentation\n");
        str.append(mFragmentationConfig);
        return str.toString();
    }

    /**
     * Writes the configuration to a writer.
     * @param writer BufferedWriter
     * @throws IOException
     */
    public void writeConfig(BufferedWriter writer) throws IOException {
        // The text already begins with a line break and gets one more at the end here.
        writer.write(toString());
        writer.newLine();
    }

}
