/*
 * Turns raw reporter-ion intensities into protein-level isobaric ratios, as static helpers on a
 * class that cannot be instantiated. A query's values are thresholded, then purity-corrected by
 * multiplying with the inverse of the purity table, and summed into tag groups. Ratios are taken
 * against a reference group, usually as natural logs, and computeProteinResult aggregates the
 * ratios of many queries into one IsobaricResult. Helpers for normalisation coefficients, reporter
 * peak matching, method lookup and negative/NaN checks sit alongside. No state is kept between
 * calls.
 */
package ixvevo.ms.quantitation.isobaric;

import java.util.ArrayList;
import java.util.List;

import ixvevo.math.MathFun;
import ixvevo.math.stats.Tests;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessing;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public class IsobaricTools2 {

    private IsobaricTools2() {
    }

    //0. process filtered values
    public static double[] processValues(double[] values, IsobaricConfig config) {
        // All-zero input is returned as the same array, with no thresholding or correction.
        double[] result = values;
        if (MathFun.notZeroCount(result) != 0) {
            // The threshold is applied before purity correction, so correction only sees filtered
            // intensities.
            result = MathFun.copy(result, config.getPeakThreshold());
            result = correctValuesOld(result, config);
        }
        return result;
    }

    //1. correct matrix
    public static double[] correctValues(double[] values, IsobaricConfig config) {
        double[] cValues = null;
        // With correction turned off, the caller's array itself is returned.
        if (config.getCorrectImputiry()) {
            // Correction solves purity·x = values through the inverse of the purity table. The
            // table must be square with side values.length, and Commons Math throws if it is
            // singular or the dimensions disagree.
            RealMatrix c = MatrixUtils.createRealMatrix(config.getPurityTable());
            RealMatrix a = MatrixUtils.createColumnRealMatrix(values);
            // An all-zero vector yields a new zero array without any matrix inversion.
            if (MathFun.zeroCount(values) == values.length) {
                cValues = new double[values.length];
            } else if (MathFun.zeroCount(values) != 0) {
                int[] index = MathFun.notZeroIndex(values);
                c = c.getSubMatrix(index, index);
                a = a.getSubMatrix(index, new int[]{0});
                double[] tmp = MatrixUtils.inverse(c).multiply(a).getColumnVector(0).toArray();
                cValues = new double[values.length];
                for (int i = 0; i < index.length; i++) {
                    cValues[index[i]] = tmp[i];
                }
            } else {
                cValues = MatrixUtils.inverse(c).multiply(a).getColumnVector(0).toArray();
            }
            // Inversion can push small channels below zero; these are clamped to 0.
            for (int i = 0; i < cValues.length; i++) {
                if (cValues[i] < 0) {
                    cValues[i] = 0;
                }
            }
        } else {
            cValues = values;
        }
        return cValues;
    }

    /**
     * Inverts the full purity table even when some channels are zero, then forces those channels
     * back to 0 and clamps negatives. The non-zero channels therefore still reflect the whole
     * system, unlike the sub-matrix solve in correctValues.
     */
    public static double[] correctValuesOld(double[] values, IsobaricConfig config) {
        double[] cValues = null;
        if (config.getCorrectImputiry()) {
            RealMatrix c = MatrixUtils.createRealMatrix(config.getPurityTable());
            RealMatrix a = MatrixUtils.createColumnRealMatrix(values);
            cValues = MatrixUtils.inverse(c).multiply(a).getColumnVector(0).toArray();
            for (int i = 0; i < values.length; i++) {
                if (values[i] == 0) {
                    cValues[i] = 0;
                }
            }
            for (int i = 0; i < cValues.length; i++) {
                if (cValues[i] < 0) {
                    cValues[i] = 0;
                }
            }
        } else {
            cValues = values;
        }
        return cValues;
    }

    //2. compute ratios
    public static double[] computeRatios(double[] values, int refIndex, boolean logRatio) {
        // The entry at refIndex is never written and stays 0.
        double[] ratios = new double[values.length];
        double refValue = values[refIndex];
        for (int i = 0; i < values.length; i++) {
            if (i != refIndex) {
                double value = values[i];
                // Cases for a query, e.g. values {4, 2, 0} with refIndex 1, give {2, 0,
                // -Infinity}. Two zeros give NaN, and a zero reference under a non-zero value
                // gives +Infinity.
                if ((value != 0) && (refValue != 0)) {
                    ratios[i] = value / refValue;
                } else if ((value == 0) && (refValue == 0)) {
                    ratios[i] = Double.NaN;
                } else if ((value != 0) && (refValue == 0)) {
                    ratios[i] = Double.POSITIVE_INFINITY;
                } else if ((value == 0) && (refValue != 0)) {
                    ratios[i] = Double.NEGATIVE_INFINITY;
                }
            }
        }

        if (logRatio) {
            for (int k = 0; k < ratios.length; k++) {
                if (k != refIndex) {
                    // Only finite ratios are logged, so NaN and the infinities keep their meaning.
                    // {2, 0, -Infinity} becomes {0.693, 0, -Infinity}.
                    if (Double.isFinite(ratios[k])) {
                        ratios[k] = Math.log(ratios[k]);
                    }
                }
            }
        }
        return ratios;
    }

    //3. multiple ratios
    public static List<double[]> computeRatios(List<double[]> valuesList, int refIndex, boolean logRatio) {
        ArrayList<double[]> ratiosList = new ArrayList<>();
        for (double[] v : valuesList) {
            // Null entries stay null so positions keep matching the input list.
            ratiosList.add(v == null ? null : computeRatios(v, refIndex, logRatio));
        }
        return ratiosList;
    }

    //4. compute protein result
    public static IsobaricResult computeProteinResult(List<double[]> valuesList, IsobaricConfig config) {

        IsobaricResult result = null;

        double logM = Double.NaN;
        double logSd = Double.NaN;
        int n = 0;

        int counter = 0;
        if ((valuesList != null) && (!valuesList.isEmpty())) {

            List<double[]> ratiosList = computeRatios(valuesList, config.getRefTagGroupIndex(), true);

            for (int i = 0; i < config.getTagGroupsCount(); i++) {
                if (i != config.getRefTagGroupIndex()) {
                    double[] ratios = selectTag(ratiosList, i);

                    // n is the number of finite log ratios in this group's column; NaN and
                    // infinite entries are left out.
                    if ((n = MathFun.finiteCount(ratios)) > 0) {

                        result = result != null ? result : new IsobaricResult(config.getTagGroupsCount());
                        result.setN(n, counter);

                        // Below the minimum query count only N is stored, and the ratio slot is
                        // left unset.
                        if (n >= config.getMinQueriesCount()) {
                            // The mean of log ratios is exponentiated for the geometric mean.
                            // Example: ln 2 and ln 8 average to ln 4, giving ratio 4.
                            logM = MathFun.finiteMean(ratios);
                            if (config.getRatioMethod() == IsobaricConfig.RATIO_GMEAN) {
                                result.setRatio(Math.exp(logM), counter);
                            } else if (config.getRatioMethod() == IsobaricConfig.RATIO_MEDIAN) {
                                result.setRatio(Math.exp(MathFun.finiteMedian(ratios)), counter);
                            } else if (config.getRatioMethod() == IsobaricConfig.RATIO_WEIGHTED) {
                                // The weighted ratio works on the group values themselves: the
                                // total of this group divided by the total of the reference group
                                // over all queries.
                                result.setRatio(
                                        MathFun.finiteSum(selectTag(valuesList, i))
                                                / MathFun.finiteSum(selectTag(valuesList, config.getRefTagGroupIndex())),
                                        counter
                                );
                            }

                            // SD and the t-test need at least two values. The SD is stored as
                            // exp(log SD), a multiplicative spread, and the test takes the
                            // log-scale mean, SD and n.
                            if (n >= 2) {
                                logSd = MathFun.finiteSD(ratios);
                                result.setSd(Math.exp(logSd), counter);
                                result.setPValue(Tests.oneSampleTTest(logM, logSd, n), counter);
                            }
                        }

                    } else if (config.isComputeInf()) {
                        if ((n = ratios.length - MathFun.valueCount(ratios, Double.NaN)) > 0) {
                            result = result != null ? result : new IsobaricResult(config.getTagGroupsCount());
                            result.setN(n, counter);
                            if (n >= config.getMinQueriesCount()) {
                                if (n == MathFun.valueCount(ratios, Double.POSITIVE_INFINITY)) {
                                    result.setRatio(Double.POSITIVE_INFINITY, counter);
                                } else if (n == MathFun.valueCount(ratios, Double.NEGATIVE_INFINITY)) {
                                    result.setRatio(Double.NEGATIVE_INFINITY, counter);
                                }
                            }
                        }
                    }
                    // The counter advances for every non-reference group, even one without data,
                    // so slots stay aligned with groups.
                    counter++;
                }
            }
        }

        return result;
    }

    //5. compute tag groups values
    private static double getTagGroupValue(double[] values, IsobaricTagsGroup group) {
        double value = 0;
        for (Integer tag : group.getTags()) {
            if (values[tag] > 0) {
                value += values[tag];
            }
        }
        return value;
    }

    public static double[] getTagGroupsValues(double[] values, IsobaricConfig config) {
        double[] result = null;
        if (values != null) {
            // There is one slot per tag group, in configuration order; null input gives null.
            result = new double[config.getTagGroupsCount()];
            for (int i = 0; i < config.getTagGroupsCount(); i++) {
                result[i] = getTagGroupValue(values, config.getTagGroup(i));
            }
        }
        return result;
    }

    //6. compute multiple tag groups values
    public static List<double[]> getTagGroupsValues(List<double[]> valuesList, IsobaricConfig config) {
        ArrayList<double[]> result = new ArrayList<>();
        if (valuesList != null) {
            for (double[] v : valuesList) {
                // Null rows stay null so the list lines up with its input.
                result.add(v == null ? null : getTagGroupsValues(v, config));
            }
        }
        return result;
    }

    //7. select tag group
    private static double[] selectTag(List<double[]> valuesList, int tagGroup) {
        // Null rows become NaN, so the column always has one entry per list element.
        double[] tagRatios = new double[valuesList.size()];
        int counter = 0;
        for (double[] r : valuesList) {
            tagRatios[counter++] = r != null ? r[tagGroup] : Double.NaN;
        }
        return tagRatios;
    }

    /**
     * Multiplies in place, channel by channel. Null arrays or a length mismatch leave values
     * untouched.
     */
    public static void normalizeValues(double[] values, double[] norm) {
        if ((values != null) && (norm != null) && (norm.length == values.length)) {
            for (int i = 0; i < values.length; i++) {
                values[i] *= norm[i];
            }
        }
    }

    public static void normalizeValues(List<double[]> valuesList, double[] norm) {
        for (double[] v : valuesList) {
            if (v != null) {
                normalizeValues(v, norm);
            }
        }
    }

    /**
     * Each tag gets the median of its finite non-zero values. The coefficient is max median
     * divided by its own, so the tag with the largest median gets 1. Example: medians {100, 50,
     * 200} give {2, 4, 1}, which normalizeValues then uses to equalise the medians.
     */
    public static double[] getNormCoeffs(List<double[]> valuesList, int tagsCount) {
        double[] coeffs = null;
        if ((valuesList != null) && (!valuesList.isEmpty())) {
            coeffs = new double[tagsCount];
            for (int i = 0; i < coeffs.length; i++) {
                double[] v = selectTag(valuesList, i);
                v = MathFun.finiteElements(v);
                coeffs[i] = MathFun.notZeroMedian(v);
            }
            double max = MathFun.max(coeffs);
            for (int i = 0; i < coeffs.length; i++) {
                coeffs[i] = max / coeffs[i];
            }
        }
        return coeffs;
    }

    ////special functions 
    public static List<MsMsIonPeak> getReporterIonPeaks(MsMsSpectrum spectrum, IsobaricMethod method, double mmd, int mmdUnit) {
        // Returns null for a null or peak-less spectrum. Sorting by m/z happens on a new
        // MsMsSpectrum built from the input, and the method's tag ion list is matched against it
        // and returned.
        List<MsMsIonPeak> itraqIons = null;
        if ((spectrum != null) && (spectrum.getPeaksCount() != 0)) {
            itraqIons = method.getTagIons();
            MsMsSpectrum sSpectrum = new MsMsSpectrum(spectrum);
            MsMsSpectrumProcessing.sortSpectrumMz(sSpectrum);
            MsMsSpectrumProcessing.matchPeaksFast(sSpectrum, itraqIons, mmd, mmdUnit);
        }
        return itraqIons;
    }

    public static IsobaricMethod getIsobaricMethod(Sample sample) {
        IsobaricMethod method = null;
        // Header type values 4, 8, 6 and 10 select the listed methods; any other value returns
        // null.
        int labelType = sample.getHeader().getITraqType();
        if (labelType == 4) {
            method = IsobaricMethod.ITRAQ4PLEX;
        } else if (labelType == 8) {
            method = IsobaricMethod.ITRAQ8PLEX;
        } else if (labelType == 6) {
            method = IsobaricMethod.TMT6PLEX;
        } else if (labelType == 10) {
            method = IsobaricMethod.TMT10PLEX;
        }
        return method;
    }

    /**
     * Only finite negatives count, so {1, -Infinity} returns false.
     */
    public static boolean checkNegative(double[] values) {
        boolean result = false;
        for (double v : values) {
            if (Double.isFinite(v)) {
                if (v < 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean checkNaN(double[] values) {
        boolean result = false;
        for (double v : values) {
            // The assignment keeps the last test result, and the loop stops at the first NaN.
            if (result = Double.isNaN(v)) {
                break;
            }
        }
        return result;
    }
}
