/*
 * Computes per-protein isobaric reporter-ion quantitation for one sample. setConfig must run
 * first: it stores a config whose method comes from the sample, and it throws when no method is
 * found. computeValues then fills the per-query value, tag-group and ratio lists once, and scores
 * each protein from the group values of its unique accepted queries. With DEBUG on, checkConfig
 * builds an iTraqConfig from the same settings, and checkValues and checkResult print every query
 * and protein where iTraqTools gives a different answer.
 */
package ixvevo.ms.quantitation.isobaric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import ixvevo.math.MathFun;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.quantitation.QuantitationConfig;
import ixvevo.ms.quantitation.QuantitationSampleWorker;
import ixvevo.ms.quantitation.itraq.iTraqConfig;
import ixvevo.ms.quantitation.itraq.iTraqResult;
import ixvevo.ms.quantitation.itraq.iTraqTools;
import ixvevo.ui.MScanAppFrame;

public class IsobaricSampleWorker extends QuantitationSampleWorker {
	/**
	 * Only the object built here receives setMethod; the argument passed to setConfig is not
	 * modified.
	 */
	private IsobaricConfig mConfig = null;
	/**
	 * One entry per element of mSample.getQueries(), in the same order, with null for a null
	 * query.
	 */
	private List<double[]> mValues = null;
	/**
	 * Read with query.getNr() - 1, so query number 5 maps to element 4.
	 */
	private List<double[]> mGroupsValues = null;
	private List<double[]> mRatios = null;
	/**
	 * Set only by checkConfig, which runs only when DEBUG is on; checkValues and checkResult read
	 * it.
	 */
	private iTraqConfig iConfig = null;
	private Set<Integer> iQueries = new HashSet<>();

	// TEST
	public static final boolean DEBUG = true;

	public IsobaricSampleWorker(MScanAppFrame parent, Sample sample) {
		super(parent, sample);
	}

	@Override
	public void setConfig(QuantitationConfig config) {
		mConfig = new IsobaricConfig((IsobaricConfig) config);
		System.out.println(mConfig);
		// A null sample or a sample without a method throws here, so computeValues never runs with
		// the method unset.
		if (mSample != null && IsobaricTools2.getIsobaricMethod(mSample) != null) {
			mConfig.setMethod(IsobaricTools2.getIsobaricMethod(mSample));
		} else {
			throw new IllegalArgumentException("Unknown method");
		}
	}

	@Override
	protected void computeValues() {
		// get query values
		getValues();
		if (DEBUG) {
			// check config
			checkConfig();
			// check values
			checkValues();
		}
		// proteins
		for (MsMsProteinHit proteinHit : mSample.getProteins().values()) {
			// A rejected protein gets null, so it does not keep a result from an earlier run.
			if (checkProtein(proteinHit, mConfig)) {
				// process protein
				proteinHit.setITraq(processProtein(proteinHit));
			} else {
				// empty protein
				proteinHit.setITraq(null);
			}
		}
	}

	// ---------------------------------------------------------------------------

	protected IsobaricResult processProtein(MsMsProteinHit proteinHit) {
		List<double[]> proteinValues = new ArrayList<>();
		// A query matched by two peptides of the same protein is counted once, because its number
		// is recorded here on first use.
		Set<Integer> proteinQueries = new HashSet<>();
		// select values
		for (MsMsPeptideHit peptide : proteinHit.getPeptides().values()) {
			if (checkPeptide(peptide, mConfig)) {
				for (MsMsQuery query : peptide.getQueriesList()) {
					if (checkQuery(query, mConfig)) {
						if (!proteinQueries.contains(query.getNr())) {
							proteinQueries.add(query.getNr());
							// get group values
							double[] values = mGroupsValues.get(query.getNr() - 1);
							System.out.println(Arrays.toString(values));
							// Queries whose group values are all zero are left out, so an all-zero
							// row never reaches the protein result.
							if (MathFun.notZeroCount(values) != 0) {
								proteinValues.add(values);
							}
						}
					}
				}
			}
		}
		// compute protein result
		IsobaricResult result = IsobaricTools2.computeProteinResult(proteinValues, mConfig);
		// result check
		if (DEBUG) {
			// checkResult writes the iTraqTools result into proteinHit, but computeValues then
			// overwrites it with the value returned here.
			checkResult(proteinHit, result);
		}
		return result;
	}

	// ---------------------------------------------------------------------------

	private void getValues() {
		// When the sample has no query array, all three lists keep their previous values.
		if (mSample.getQueries() != null) {
			mValues = new ArrayList<>();
			for (MsMsQuery query : mSample.getQueries()) {
				// The null placeholder keeps the list index equal to the query array index.
				mValues.add(query == null ? null : IsobaricTools2.processValues(query.getITraq(), mConfig));
			}
			// tag group values
			mGroupsValues = IsobaricTools2.getTagGroupsValues(mValues, mConfig);
			// normalize
			if (mConfig.getNormMethod() != IsobaricConfig.NORM_NONE) {
				// The tag-level coefficients are only printed.
				double[] n = IsobaricTools2.getNormCoeffs(mValues, mConfig.getTagCount());
				System.out.println("Tags norm: " + Arrays.toString(n));
				// This assignment replaces n, so the tag-group coefficients are the ones applied
				// to mGroupsValues.
				n = IsobaricTools2.getNormCoeffs(mGroupsValues, mConfig.getTagGroupsCount());
				System.out.println("Tag groups norm: " + Arrays.toString(n));
				// tag groups
				IsobaricTools2.normalizeValues(mGroupsValues, n);
			}
			// ratios
			mRatios = IsobaricTools2.computeRatios(mGroupsValues, mConfig.getRefTagGroupIndex(), true);
		}
	}

	// result ----------------------------------------------------------------------

	private void checkResult(MsMsProteinHit proteinHit, IsobaricResult result) {
		// get old result
		iTraqTools.setITraq(proteinHit, iConfig);
		// After setITraq, the hit holds the iTraqTools result, which is compared field by field
		// with the new result.
		iTraqResult hitResult = proteinHit.getITraq();
		// checks
		if (result == null && hitResult != null) {
			// Printed when only one of the two computations produced a result.
			System.out.println("Different protein ratios (" + proteinHit.getId() + "): " + null + " " + Arrays.toString(hitResult.getRatios()));
		} else if (result != null && hitResult == null) {
			System.out.println("Different protein ratios (" + proteinHit.getId() + "): " + Arrays.toString(result.getRatios())
			+ " " + null);
			System.out.println(Arrays.toString(result.getNs()) + " " + null);
		} else if (result != null && hitResult != null) {
			// ratios
			if (!MathFun.equals(
					result.getRatios(), hitResult.getRatios(), 1e-7)) {
				// Ratios, SDs and p-values are compared with a 1e-7 tolerance, but the N arrays
				// must match exactly.
				System.out.println("Different protein ratios (" + proteinHit.getId() + "): "
						+ Arrays.toString(result.getRatios())
						+ " " + Arrays.toString(hitResult.getRatios()));
				System.out.println(Arrays.toString(result.getNs()) + " " + Arrays.toString(hitResult.getNs()));
			}
			// sd
			if (!MathFun.equals(
					result.getSDs(), hitResult.getSDs(), 1e-7)) {
				System.out.println("Different protein SD (" + proteinHit.getId() + "): "
						+ Arrays.toString(result.getSDs())
						+ " " + Arrays.toString(hitResult.getSDs()));
				System.out.println(Arrays.toString(result.getNs()) + " " + Arrays.toString(hitResult.getNs()));
			}
			// pvalue
			if (!MathFun.equals(
					result.getPValues(), hitResult.getPValues(), 1e-7)) {
				System.out.println("Different protein p-value (" + proteinHit.getId() + "): "
						+ Arrays.toString(result.getPValues())
						+ " " + Arrays.toString(hitResult.getPValues()));
				System.out.println(Arrays.toString(result.getNs()) + " " + Arrays.toString(hitResult.getNs()));
			}
			// N
			if (!Arrays.equals(
					result.getNs(), hitResult.getNs())) {
				System.out.println("Different protein N (" + proteinHit.getId() + "): "
						+ Arrays.toString(result.getNs())
						+ " " + Arrays.toString(hitResult.getNs()));
			}
		}
	}

	// ----------------------------------------------------------------------------

	private void checkConfig() {
		// old values
		iConfig = new iTraqConfig(mConfig.getMethod().getTagCount());
		// Copies each IsobaricConfig setting into the matching iTraqConfig field, so both
		// computations use the same thresholds and methods.
		iConfig.mPeakThreshold = mConfig.getPeakThreshold();
		iConfig.mClassesCount = mConfig.getTagGroupsCount();
		iConfig.mClasses = new Vector<>();
		iConfig.mClassNames = new Vector<>();
		for (IsobaricTagsGroup group : mConfig.getTagGroups()) {
			// Converts each group's Integer tag list to the int[] form that iTraqConfig stores.
			iConfig.mClasses.add(group.getTags().stream().mapToInt(i -> i).toArray());
			iConfig.mClassNames.add(group.getName());
		}
		iConfig.mReferenceClass = mConfig.getRefTagGroupIndex();
		iConfig.setScoreMethod(mConfig.getScoreMethod());
		iConfig.setScoreThreshold(mConfig.getScoreThreshold());
		iConfig.mRatio = mConfig.getRatioMethod();
		iConfig.mQueriesMinCount = mConfig.getMinQueriesCount();
		iConfig.setMinPeptidesCount(mConfig.getMinPeptidesCount());
		iConfig.mNormMethod = mConfig.getNormMethod();
		// Normalization coefficients are computed only when a norm method is set, and only when
		// iTraqTools returns query values.
		if (iConfig.mNormMethod != IsobaricConfig.NORM_NONE) {
			double[][] values = null;
			if ((values = iTraqTools.getITraqValues(mSample.getQueries(), iConfig)) != null) {
				iTraqTools.getITraqNormCoeffs(values, iConfig, 0);
			}
			System.out.println("Old norm: " + Arrays.toString(iConfig.mNormCoeffs[0]));
		}
	}

	// ---------------------------------------------------------------------------
	
	private void checkValues() {
		if (mSample.getQueries() != null) {
			for (int i = 0; i < mSample.getQueries().length; i++) {
				MsMsQuery query = mSample.getQueries()[i];
				if (query != null) {
					if (query.getITraq() != null) {
						// old values
						double[] values = query.getITraq();
						// new values
						double[] cValues = mValues.get(i);
						// filtered
						double[] adjustedValues = values;
						// Applies the peak threshold and, if enabled, the impurity correction to
						// the raw values, to match what mValues should hold for this query.
						adjustedValues = iTraqTools.filterITraq(adjustedValues, iConfig.mPeakThreshold);
						adjustedValues = !mConfig.getCorrectImputiry() ? adjustedValues
								: iTraqTools.correctITraq(adjustedValues, iTraqConfig.getCorrectionTable(mConfig.getMethod().getTagCount()));
						// check values 
						if (!MathFun.equals(cValues, adjustedValues, 1e-7)) {
							System.out.println("Different cValues (q" + query.getNr() + "): " + 
									Arrays.toString(values) + " " + Arrays.toString(cValues) + " " + Arrays.toString(adjustedValues));
						}
						// negative
						if (IsobaricTools.checkNegative(cValues)) {
							System.out.println("Negative cValues (q" + query.getNr() + "): " + 
								Arrays.toString(values) + " " + Arrays.toString(cValues));
						}
						// check ratios
						double[] tmpRatios = mRatios.get(i);
						// remove ref
						double[] ratios = new double[tmpRatios.length - 1];
						// Entries equal to 0.0 are skipped, which drops the reference slot that
						// computeRatios leaves at 0.
						int counter = 0;
						for (int j = 0; j < tmpRatios.length; j++) {
							if (tmpRatios[j] != 0.0) {
								// Converts log ratios back to plain ratios, for example ln 2 back
								// to 2; NaN and infinities are copied unchanged.
								ratios[counter++] = Double.isFinite(tmpRatios[j]) ? Math.exp(tmpRatios[j]) : tmpRatios[j];
							}
						}
						// negative
						if (IsobaricTools.checkNegative(ratios)) {
							System.out.println("Negative ratios (q" + query.getNr() + "): " + 
								Arrays.toString(ratios));
						}
						// old ratios, computed with the score filter bypassed
						double score = query.getScore();
						// The score is restored right after the call, so the query keeps its real
						// score for later filtering.
						query.setScore(1000.0);
						double[] ratios2 = iTraqTools.getQueryITraqRatios(query, iConfig);
						query.setScore(score);
						if (!MathFun.equals(ratios, ratios2, 1e-7)) {
							System.out.println("Different ratios: q(" + query.getNr() + "): " + 
									Arrays.toString(ratios) + " " + Arrays.toString(ratios2) + " " + Arrays.toString(cValues));
							// Prints the threshold and whether the query passes it at its real
							// score, which shows whether the score filter caused the difference.
							System.out.println(iConfig.getScoreThreshold() + " " + query.isSignificant(iConfig.getScoreMethod(), iConfig.getScoreThreshold()));
						}
					}
				}
			}
		}
	}

}
