package ixvevo.ms.align.logo;

import ixvevo.math.MathFun;

/**
 * Tools used for sequence logos plotting.
 *
 */
public class SequenceLogoTools {

    /**
     * Residues type: amino acid.
     */
    public static final int AMINOACIDS = 0;
    /**
     * Residues type: nucleotides.
     */
    public static final int NUCLEOTIDES = 1;
    /**
     * Signal computation: entropy.
     */
    public static final int IC_ENTROPY = 0;
    /**
     * Signal computation: Kullback-Leibler.
     */
    public static final int IC_KL = 1;
    /**
     * Weight type: frequency.
     */
    public static final int WEIGHT_FREQ = 0;
    /**
     * Weight type: relative frequency.
     */
    public static final int WEIGHT_REL_FREQ = 1;
    /**
     * Weight type: relative logarithmic probability.
     */
    public static final int WEIGHT_REL_LOG_FREQ = 2;
    /**
     * Weight type: relative inverse probability.
     */
    public static final int WEIGHT_REL_INV_FREQ = 3;
    /**
     * Horizontal margin.
     */
    public static final int MARGIN_X = 35;
    /**
     * Vertical margin.
     */
    public static final int MARGIN_Y = 20;

    /**
     * Get the data array needed for the sequence logo generation.
     * @param frequencyMatrix Frequency matrix.
     * @param frequencies Background frequencies of the residues.
     * @param residuesNumber Number of sequences.
     * @param residuesType Residues type.
     * @param icType Information content computation method.
     * @param weightType Weights computation method.
     * @return The array containing processed data.
     */
    public static double[][] getLogoData(double[][] frequencyMatrix, double[] frequencies,
            int residuesNumber, int residuesType, int icType, int weightType) {

        double[][] logoData = null;
        double ic = -1.0,
                h = -1.0,
                e = -1.0,  // small-sample correction for entropy
                w = -1.0;

        // One extra column per row holds the information content after the residue values. An
        // empty frequencyMatrix fails here, because row 0 is read for the column count.
        logoData = new double[frequencyMatrix.length][frequencyMatrix[0].length + 1];

        // information content stored in the last column
        for (int i = 0; i < frequencyMatrix.length; i++) {
            // Any icType other than IC_ENTROPY takes the Kullback-Leibler branch against the
            // background frequencies.
            if (icType == IC_ENTROPY) {
                h = MathFun.entropy(frequencyMatrix[i]);
                // Small-sample correction (alphabet size - 1) / (2 ln2 * residuesNumber). For
                // amino acids with 10 sequences this is 19 / 13.86 ≈ 1.37 bits. With
                // residuesNumber 0 it is infinite.
                e = (((residuesType == AMINOACIDS) ? 20 : 4) - 1) / (2 * Math.log(2) * residuesNumber);
                // The maximum is log2(20) ≈ 4.32 bits for amino acids and 2 bits for nucleotides.
                // The entropy and the correction are subtracted from it.
                ic = MathFun.log2(((residuesType == AMINOACIDS) ? 20 : 4)) - (h + e);
            } else {
                ic = MathFun.kullbackLeiber(frequencyMatrix[i], frequencies);
            }
            logoData[i][frequencyMatrix[0].length] = ic;
        }

        // frequencies
        for (int i = 0; i < frequencyMatrix.length; i++) {
            // All rows are assumed to have the column count of row 0.
            for (int j = 0; j < frequencyMatrix[0].length; j++) {
                logoData[i][j] = frequencyMatrix[i][j];
            }
        }

        // weighting
        if (weightType != WEIGHT_FREQ) {
            for (int i = 0; i < frequencyMatrix.length; i++) {
                for (int j = 0; j < frequencyMatrix[0].length; j++) {
                    // A zero background frequency gives weight 0 instead of a division by zero.
                    // frequencies must be at least as long as a row.
                    if (frequencies[j] != 0.0) {
                        logoData[i][j] /= frequencies[j];
                        if (weightType == WEIGHT_REL_LOG_FREQ) {
                            // A zero ratio stays 0 instead of becoming negative infinity under
                            // log2 (or under -1 / ratio below).
                            logoData[i][j] = ((logoData[i][j] == 0.0) ? 0.0 : MathFun.log2(logoData[i][j]));
                        } else if (weightType == WEIGHT_REL_INV_FREQ) {
                            logoData[i][j] = ((logoData[i][j] == 0.0) ? 0.0 : (logoData[i][j] < 1.0) ? -1.0 / logoData[i][j] : logoData[i][j]);
                        }
                    } else {
                        logoData[i][j] = 0;
                    }

                }

                // normalize weighted data
                w = 0.0;
                for (int j = 0; j < frequencyMatrix[0].length; j++) {
                    // Absolute values are summed so signed log weights scale to an absolute sum of
                    // 1. For example, 1 and -1 give w = 2 and become 0.5 and -0.5. The information
                    // content column is not touched.
                    w += Math.abs(logoData[i][j]);
                }
                for (int j = 0; j < frequencyMatrix[0].length && w != 0.0; j++) {
                    logoData[i][j] /= w;
                }
            }

        }

        return logoData;
    }
}
