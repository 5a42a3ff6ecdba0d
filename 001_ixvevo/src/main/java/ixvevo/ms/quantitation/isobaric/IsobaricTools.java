/*
 * Static helpers for isobaric quantitation. They sum reporter tag values into groups, undo
 * isotopic impurity by inverting the purity matrix, and turn group sums into ratios against a
 * reference group, optionally as logs. They also combine per-query ratio and value pairs into a
 * protein result with ratio, SD, t-test p-value and counts. Smaller helpers match reporter ion
 * peaks, build a config from a sample's label type, and scan arrays for negative or NaN entries.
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

public class IsobaricTools {

	/**
	 * Row indexes into each per-query double[2][groups] pair read by selectTag: row 0 holds
	 * ratios, row 1 holds group values.
	 */
	public static final int RATIOS_INDEX = 0;
	public static final int VALUES_INDEX = 1;

	private IsobaricTools() {
	}

	/**
	 * Sums query ITraq tag group values
	 * @param values
	 * @param group
	 * @return
	 */
	public static double getTagGroupValue(double[] values, IsobaricTagsGroup group) {
		double value = 0;
		for (Integer i : group.getTags()) {
			// Zero, negative and NaN values are skipped, so values [5, -2, 3] over tags {0, 1, 2}
			// sum to 8.
			if (values[i] > 0) {
				value += values[i];
			}
		}
		return value;
	}

	/**
	 * Sums the values of each tag group
	 * @param values query ITraq tag values
	 * @param config
	 */
	public static double[] getTagGroupsValues(double[] values, IsobaricConfig config) {
		double[] result = null;
		// prepare array
		if (values != null) {
			result = new double[config.getTagGroupsCount()];
			for (int i = 0; i < config.getTagGroupsCount(); i++) {
				result[i] = getTagGroupValue(values, config.getTagGroup(i));
			}
			return result;
		}
		// Reached only when values is null, so null input returns null.
		return values;
	}

	public static double[] correctValues(double[] values, IsobaricConfig config) {
		double[] cValues = null;
		// With correction off, the input array itself is returned, so the caller and the result
		// share one array.
		if (config.getCorrectImputiry()) {
			RealMatrix c = MatrixUtils.createRealMatrix(config.getPurityTable());
			// b.k.a. Y
			RealMatrix a = MatrixUtils.createColumnRealMatrix(values);
			// An all-zero vector is returned without inverting the matrix.
			if (MathFun.zeroCount(values) == values.length) {
				cValues = new double[values.length];
			} else if (MathFun.zeroCount(values) != 0) {
				// trim not used tags
				int[] index = MathFun.notZeroIndex(values);
				c = c.getSubMatrix(index, index);
				// new int[1] selects column {0}, the only column of a.
				a = a.getSubMatrix(index, new int[1]);
				// compute coefficients
				// aka A
				double[] tmp = MatrixUtils.inverse(c).multiply(a).getColumnVector(0).toArray();
				// expand to original size
				cValues = new double[values.length];
				for (int i = 0; i < index.length; i++) {
					cValues[index[i]] = tmp[i];
				}
			} else {
				// MatrixUtils.inverse throws on a singular purity table.
				cValues = MatrixUtils.inverse(c).multiply(a).getColumnVector(0).toArray();
			}
			// removes negative values
			for (int i = 0; i < cValues.length; i++) {
				if (cValues[i] < 0) {
					cValues[i] = 0.0;
				}
			}
		} else {
			cValues = values;
		}
		return cValues;
	}

	public static double[] correctValuesOld(double[] values, IsobaricConfig config) {
		double[] cValues = null;
		if (config.getCorrectImputiry()) {
			RealMatrix c = MatrixUtils.createRealMatrix(config.getPurityTable());
			// b.k.a. Y
			RealMatrix a = MatrixUtils.createColumnRealMatrix(values);
			// aka A
			cValues = MatrixUtils.inverse(c).multiply(a).getColumnVector(0).toArray();
			for (int i = 0; i < values.length; i++) {
				if (values[i] == 0.0) {
					cValues[i] = 0.0;
				}
			}
			// removes negative values
			for (int i = 0; i < cValues.length; i++) {
				if (cValues[i] < 0) {
					cValues[i] = 0.0;
				}
			}
		} else {
			cValues = values;
		}
		return cValues;
	}

	public static double[] computeRatios(double[] values, IsobaricConfig config, boolean logRatio) {
		// The reference slot is never written, so it stays 0.
		double[] ratios = new double[config.getTagGroupsCount()];
		double refValue = getTagGroupValue(values, config.getRefTagGroup());
		for (int i = 0; i < config.getTagGroupsCount(); i++) {
			if (i != config.getRefTagGroupIndex()) {
				double value = getTagGroupValue(values, config.getTagGroup(i));
				// Value 6 over reference 3 gives 2, which becomes ln 2 ≈ 0.693 when logRatio is
				// true. 0/0 gives NaN, x/0 gives +infinity and 0/x gives -infinity.
				if (value != 0 && refValue != 0) {
					ratios[i] = value / refValue;
				} else if (value == 0 && refValue == 0) {
					ratios[i] = Double.NaN;
				} else if (value != 0 && refValue == 0) {
					ratios[i] = Double.POSITIVE_INFINITY;
				} else if (value == 0 && refValue != 0) {
					ratios[i] = Double.NEGATIVE_INFINITY;
				}
			}
		}
		// log
		if (logRatio) {
			for (int i = 0; i < ratios.length; i++) {
				// NaN, the infinities and the reference slot's 0 are kept as they are. Group sums
				// are never negative, so the other finite ratios are positive here.
				if (i != config.getRefTagGroupIndex() && Double.isFinite(ratios[i])) {
					ratios[i] = Math.log(ratios[i]);
				}
			}
			return ratios;
		}
		return ratios;
	}

	/**
	 * counter numbers only the non-reference groups: with 4 groups and reference 0, groups 1, 2
	 * and 3 fill slots 0, 1 and 2. The result is created on first use and stays null if no group
	 * has data.
	 */
	public static IsobaricResult computeProteinResult(ArrayList<double[][]> ratiosList, IsobaricConfig config) {
		IsobaricResult result = null;
		double logM = Double.NaN;
		double logSd = Double.NaN;
		int n = 0;
		int counter = 0;
		if (ratiosList != null && !ratiosList.isEmpty()) {
			for (int i = 0; i < config.getTagGroupsCount(); i++) {
				if (i != config.getRefTagGroupIndex()) {
					// select
					double[] ratios = selectTag(ratiosList, i, RATIOS_INDEX);
					// n counts the finite log ratios. N is recorded even when it is below the
					// minimum query count.
					if ((n = MathFun.finiteCount(ratios)) > 0) {
						// create
						result = (result == null) ? new IsobaricResult(config.getTagGroupsCount()) : result;
						// n
						result.setN(n, counter);
						if (n >= config.getMinQueriesCount()) {
							logM = MathFun.finiteMean(ratios);
							// compute ration
							if (config.getRatioMethod() == IsobaricConfig.RATIO_GMEAN) {
								// mean
								result.setRatio(Math.exp(logM), counter);
							} else if (config.getRatioMethod() == IsobaricConfig.RATIO_MEDIAN) {
								result.setRatio(Math.exp(MathFun.finiteMedian(ratios)), counter);
							} else if (config.getRatioMethod() == IsobaricConfig.RATIO_WEIGHTED) {
								// The weighted ratio divides the summed group values by the summed
								// reference values over all queries. It does not use the log
								// ratios and is not exponentiated.
								double tSum = MathFun.finiteSum(selectTag(ratiosList, i, VALUES_INDEX));
								double rSum = MathFun.finiteSum(selectTag(ratiosList, config.getRefTagGroupIndex(), VALUES_INDEX));
								result.setRatio(tSum / rSum, counter);
							}
							// sd
							if (n >= 2) {
								// The SD and the p-value need at least two finite ratios. The
								// p-value comes from a one-sample t-test on the log mean, log SD
								// and n.
								logSd = MathFun.finiteSD(ratios);
								result.setSd(Math.exp(logSd), counter);
								// p-value
								result.setPValue(Tests.oneSampleTTest(logM, logSd, n), counter);
							}
						}
					} else if (config.isComputeInf()) {
						// Used only when no ratio is finite: n becomes the array length minus the
						// NaN count, so only infinities are counted.
						n = ratios.length - MathFun.valueCount(ratios, Double.NaN);
						if (n > 0) {
							// create
							result = (result == null) ? new IsobaricResult(config.getTagGroupsCount()) : result;
							// n
							result.setN(n, counter);
							if (n >= config.getMinQueriesCount()) {
								// The ratio is set only when every counted entry has the same
								// infinity: [+inf, +inf, NaN] gives +infinity, while mixed signs
								// leave the ratio unset.
								if (n == MathFun.valueCount(ratios, Double.POSITIVE_INFINITY)) {
									result.setRatio(Double.POSITIVE_INFINITY, counter);
								} else if (n == MathFun.valueCount(ratios, Double.NEGATIVE_INFINITY)) {
									result.setRatio(Double.NEGATIVE_INFINITY, counter);
								}
							}
						}
					}
					// The counter advances even for groups with no data, which keeps each result
					// slot tied to its group.
					counter++;
				}
			}
		}
		return result;
	}

	// index - 0 = ratios 1 = values
	public static double[] selectTag(ArrayList<double[][]> ratios, int tagGroup, int index) {
		// One entry per query, in list order.
		double[] tagRatios = new double[ratios.size()];
		int counter = 0;
		for (double[][] r : ratios) {
			tagRatios[counter++] = r[index][tagGroup];
		}
		return tagRatios;
	}

	// other

	public static List<MsMsIonPeak> getReporterIonPeaks(
			MsMsSpectrum spectrum,
			IsobaricMethod method,
			double mmd, int mmdUnit) {
		List<MsMsIonPeak> itraqIons = null;
		if (spectrum != null && spectrum.getPeaksCount() != 0) {
			// ions peaks
			itraqIons = method.getTagIons();
			// sort if for matchPeaks
			MsMsSpectrum sSpectrum = new MsMsSpectrum(spectrum);
			// matchPeaksFast needs peaks sorted by m/z, so a new MsMsSpectrum built from the input
			// is sorted instead of the input.
			MsMsSpectrumProcessing.sortSpectrumMz(sSpectrum);
			// search reporter ion peaks
			MsMsSpectrumProcessing.matchPeaksFast(sSpectrum, itraqIons, mmd, mmdUnit);
		}
		// Null when the spectrum is null or has no peaks.
		return itraqIons;
	}
	
	// factories

	public static IsobaricConfig createConfig(Sample sample) {
		IsobaricConfig config = null;
		// get
		int labelType = sample.getHeader().getITraqType();
		// create
		if (labelType == 4) {
			config = new IsobaricConfig(IsobaricMethod.ITRAQ4PLEX);
		} else if (labelType == 8) {
			config = new IsobaricConfig(IsobaricMethod.ITRAQ8PLEX);
		} else if (labelType == 6) {
			config = new IsobaricConfig(IsobaricMethod.TMT6PLEX);
		} else if (labelType == 10) {
			config = new IsobaricConfig(IsobaricMethod.TMT10PLEX);
		}
		return config;
	}
	
	// check
	
	public static boolean checkNegative(double[] values) {
		boolean reuslt = false;
		for (double v : values) {
			// Non-finite values are ignored, and the loop returns true at the first finite
			// negative value.
			if (Double.isFinite(v)) {
				if (v < 0) {
					reuslt = true;
					break;
				}
			}
		}
		return reuslt;
	}
	
	public static boolean checkNaN(double[] values) {
		boolean result = false;
		for (double v : values) {
			// The assignment keeps the last test result, so the method returns true only when the
			// loop stops at a NaN.
			if ((result = Double.isNaN(v))) {
				break;
			}
		}
		return result;
	}
}
