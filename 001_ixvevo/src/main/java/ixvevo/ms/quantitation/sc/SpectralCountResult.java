package ixvevo.ms.quantitation.sc;

import java.io.Serializable;
import java.util.StringTokenizer;

import ixvevo.ms.quantitation.sc.apex.ApexResult;
import ixvevo.ms.quantitation.sc.dnsaf.DNsafResult;
import ixvevo.ms.quantitation.sc.empai.EmPaiResult;
import ixvevo.ms.quantitation.sc.nsaf.NsafResult;
import ixvevo.ms.quantitation.sc.si.SiResult;
import ixvevo.plots.math.MathFun;

/**
 * Base class for per-protein spectral count values. The text form starts with the algorithm
 * identifier, and parseResultString dispatches on it.
 */
public abstract class SpectralCountResult implements Serializable {

    // Serial UID
    private static final long serialVersionUID = 2502789140338481920L;

    // Methods, fields and variables
    // Shared fields
    private int mAlgorithm = SpectralCountConfig.ALGORITHM_NONE;

    /**
    * Constructor.
    *
    * @param algorithm Algorithm type identifier.
    */
    public SpectralCountResult(int algorithm) {

        mAlgorithm = algorithm;
    }

    /**
    * Gets the result value.
    *
    * @return result value
    */
    public abstract double getValue();

    /**
    * Sets the spectral count value from a number.
    *
    * @param value Number to set as new spectral count value.
    */
    public abstract void setValue(double value);

    /**
    * Parses string data to set result values and/or fields for this concrete Spectral Count result.
    */
    public abstract void parseString(String spcString);

    /**
    * Gets the algorithm used to compute the spectral count.
    *
    * @return Algorithm used.
    */
    public int getAlgorithm() {

        return mAlgorithm;
    }

    /**
    * Gets the algorithm's name used to compute the spectral count.
    *
    * @return Algorithm's name.
    */
    public String getAlgorithmName() {

        // Throws ArrayIndexOutOfBoundsException while the identifier is still -1 or outside
        // ALGORITHM_STR.
        return SpectralCountConfig.ALGORITHM_STR[mAlgorithm];
    }

    /**
    * Sets the algorithm used to compute the spectral count.
    *
    * @param algorithm Algorithm used to compute the spectral count.
    */
    public void setAlgoritym(int algorithm) {

        mAlgorithm = algorithm;
    }

    /**
    * Creates a new SpectralCount object for the corresponding algorithm.
    *
    * @param spcString String containing Spectral Count data to create the object from.
    */
    public static SpectralCountResult parseResultString(String spcString) {

        SpectralCountResult result = null;
        StringTokenizer tokenizer = null;
        int algorithm = -1;

        try {

            // A null string, an empty string, a non-numeric or negative first token, or an unknown
            // identifier all yield null.
            if (spcString != null) {

                tokenizer = new StringTokenizer(spcString);

                if (tokenizer != null && tokenizer.countTokens() > 0) {

                    // The default StringTokenizer delimiters include tab, so this reads the
                    // identifier written by toString.
                    algorithm = Integer.parseInt(tokenizer.nextToken());

                    if (algorithm >= 0) {

                        // Both emPAI variants share one result class. The identifier itself is
                        // handled by the subclass parser.
                        if (algorithm == SpectralCountConfig.ALGORITHM_EMPAI || algorithm == SpectralCountConfig.ALGORITHM_EMPAI_MASCOT) {
                            result = new EmPaiResult();
                        } else if (algorithm == SpectralCountConfig.ALGORITHM_NSAF) {
                            result = new NsafResult();
                        } else if (algorithm == SpectralCountConfig.ALGORITHM_DNSAF) {
                            result = new DNsafResult();
                        } else if (algorithm == SpectralCountConfig.ALGORITHM_APEX) {
                            result = new ApexResult();
                        } else if (algorithm == SpectralCountConfig.ALGORITHM_NSI) {
                            result = new SiResult();
                        }

                        if (result != null) {
                            // The full string, identifier included, goes to parseString. A
                            // NumberFormatException thrown there is caught below, and null is
                            // returned instead of this partly-filled object.
                            result.parseString(spcString);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            result = null;
        }

        return result;
    }

    /**
    * Generates the string representation of the Spectral Count result.
    */
    @Override
    public String toString() {

        StringBuffer str = new StringBuffer("");

        str.append(mAlgorithm);
        str.append("\t");
        // NaN is written literally. Other values are passed through MathFun.toPrecision with 5.
        str.append(Double.isNaN(getValue()) ? "NaN" : String.valueOf(MathFun.toPrecision(getValue(), 5)));

        return str.toString();
    }
}
