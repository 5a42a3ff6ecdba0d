/*
 * Normalizes retention times between a reference and a target set of peptide hits. Hits are
 * matched by sequence key and kept only when significant. Each match becomes a point (target RT)
 * and a delta (reference RT, or target minus reference). When one side is missing, the hit's
 * calculated RT is used instead. computeNormalizationCoeffs runs getCommonPeptidesHash, getPoints,
 * the calibration fit and, for plots, doPointsNormalization in that order. doSampleNormalization
 * then takes its result and rewrites a sample's query RTs. getMeanSample builds a synthetic
 * reference whose peptide RTs combine several samples by mean or median.
 */
package ixvevo.ms.calib;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ixvevo.math.MathFun;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ui.threads.MScanWorker;

public final class RtNormalizationTools
{

	// -----------------------------------------------
	public static LinkedHashMap<String, MsMsPeptideHit[]> getCommonPeptidesHash(LinkedHashMap<String, MsMsPeptideHit> refPeptidesHash,
			LinkedHashMap<String, MsMsPeptideHit> peptidesHash, int scoreThresholdMethod, double scoreThreshold, MScanWorker worker,
			double minWorkerProgress, double maxWorkerProgress)
	{
		LinkedHashMap<String, MsMsPeptideHit[]> commonPeptidesHash = null;
		Iterator<Map.Entry<String, MsMsPeptideHit>> iterator = null;
		MsMsPeptideHit refPeptide = null, peptide = null;
		int peptidesCount = 0;

		// Progress starts at minWorkerProgress, and each entry of the iterated map adds an equal
		// share, so it ends at maxWorkerProgress; e.g. min 25, max 50 and 100 entries add 0.25 per
		// entry.
		if (worker != null)
		{
			worker.mProgress = minWorkerProgress;
			worker.updateProgress();
		}

		commonPeptidesHash = new LinkedHashMap<String, MsMsPeptideHit[]>();
		// With both maps, an entry is made only for a sequence key present in both and significant
		// on each side, stored as {reference hit, target hit} in the target map's insertion order.
		if (refPeptidesHash != null && peptidesHash != null)
		{
			peptidesCount = peptidesHash.size();
			iterator = peptidesHash.entrySet().iterator();
			while (iterator.hasNext() == true)
			{
				peptide = iterator.next().getValue();
				if (DbEngineScoring.isSignificant(peptide, scoreThresholdMethod, scoreThreshold) == true && ((refPeptide = refPeptidesHash
						.get(peptide.getSequenceKey())) != null) && DbEngineScoring.isSignificant(refPeptide, scoreThresholdMethod, scoreThreshold))
				{
					commonPeptidesHash.put(peptide.getSequenceKey(), new MsMsPeptideHit[]
							{ refPeptide, peptide });
				}
				if (worker != null)
				{
					worker.mProgress += (maxWorkerProgress - minWorkerProgress) * (1.0 / peptidesCount);
					worker.updateProgress();
				}
			}
		} else
		{
			// With one map missing, every significant hit of the other map is kept in the slot of
			// the map it came from, while the missing side's slot stays null; getPoints then falls
			// back to the calculated RT.
			if (peptidesHash != null)
			{
				iterator = peptidesHash.entrySet().iterator();
				peptidesCount = peptidesHash.size();
			} else
			{
				iterator = refPeptidesHash.entrySet().iterator();
				peptidesCount = refPeptidesHash.size();
			}
			while (iterator.hasNext() == true)
			{
				peptide = iterator.next().getValue();
				if (DbEngineScoring.isSignificant(peptide, scoreThresholdMethod, scoreThreshold) == true)
				{
					commonPeptidesHash.put(peptide.getSequenceKey(), new MsMsPeptideHit[]
							{
							refPeptidesHash == null ? null : peptide,
									peptidesHash == null ? null : peptide
							});
				}
				if (worker != null)
				{
					worker.mProgress += (maxWorkerProgress - minWorkerProgress) * (1.0 / peptidesCount);
					worker.updateProgress();
				}
			}
		}

		return (commonPeptidesHash);
	}

	// -----------------------------------------------
	public static LinkedHashMap<String, MsMsPeptideHit[]> getCommonPeptidesHash(Sample refSample, Sample sample, int scoreThresholdMethod,
			double scoreThreshold, MScanWorker worker, double minWorkerProgress, double maxWorkerProgress)
	{
		LinkedHashMap<String, MsMsPeptideHit> refPeptidesHash = null, peptidesHash = null;

		// A missing sample is passed on as a null map, which selects the single-map branch of the
		// overload above.
		if (refSample == null && sample == null)
			return (new LinkedHashMap<String, MsMsPeptideHit[]>());

		if (refSample != null)
			refPeptidesHash = refSample.getPeptides();
		if (sample != null)
			peptidesHash = sample.getPeptides();
		return (getCommonPeptidesHash(refPeptidesHash, peptidesHash, scoreThresholdMethod, scoreThreshold, worker, minWorkerProgress,
				maxWorkerProgress));
	}

	// -----------------------------------------------
	public static Sample getMeanSample(Sample[] samples, RtNormalizationConfig config,
			MScanWorker worker, double minWorkerProgress, double maxWorkerProgress)
	{
		Sample meanSample = null;
		LinkedHashMap<String, MsMsPeptideHit> peptideHash = null;
		Iterator<Map.Entry<String, MsMsPeptideHit>> iterator = null;
		Map.Entry<String, MsMsPeptideHit> currentEntry = null;
		String sequenceKey = null;
		double[] rtValues = null;
		MsMsPeptideHit commonPeptide = null, samplePeptide = null, currentPeptide = null;
		int sampleCounter = -1;

		// Method 1 names the sample as a mean and any other value as a median; with no samples the
		// empty sample is returned.
		meanSample = new Sample(config.mNormalizationMethod == 1 ? "Mean RT" : "Median RT");
		if (samples == null || samples.length <= 0)
			return (meanSample);

		peptideHash = SampleTools.getPeptides(samples);
		rtValues = new double[samples.length];
		iterator = peptideHash.entrySet().iterator();
		while (iterator.hasNext() == true)
		{
			currentEntry = iterator.next();
			currentPeptide = currentEntry.getValue();
			if (currentPeptide.isNA() == true)
				continue;

			sequenceKey = currentEntry.getKey();
			// rtValues is reused across peptides, but every slot is rewritten for each peptide, so
			// a zero always marks a sample where this peptide is absent or below the score
			// threshold.
			sampleCounter = 0;
			for (int i = 0; i < samples.length; i++)
			{
				if ((samplePeptide = samples[i].getPeptides().get(sequenceKey)) != null)
				{
					if (samplePeptide.isSignificant(config.mScoreMethod, config.mScoreThreshold) == true)
					{
						rtValues[i] = samplePeptide.getRtInSec(config.mPeptideRtMethod);
						sampleCounter++;
					}
					else
						rtValues[i] = 0.0;
				}
				else
					rtValues[i] = 0.0;
			}
			// A peptide enters the reference only when at least mMinSamples samples hold a
			// significant hit; e.g. RTs of 600, 0 and 620 s with mMinSamples 2 keep it.
			if (sampleCounter < config.mMinSamples)
				continue;

			// The copy gets one synthetic query carrying the combined RT. Its assignment has the
			// largest double score and zero q-value, PEP and E-value, and the query has zero MIT
			// and MHT. The zeros of absent samples are passed into notZeroMean or notZeroMedian.
			commonPeptide = new MsMsPeptideHit(currentPeptide, true);
			meanSample.getPeptides().put(sequenceKey, commonPeptide);
			MsMsQuery query = new MsMsQuery();
			MsMsAssignment assignment = new MsMsAssignment(currentPeptide.getSequence(), currentPeptide.getPTMsString());
			assignment.setScore(Double.MAX_VALUE);
			query.setMIT(0.0);
			query.setMHT(0.0);
			assignment.setQValue(0.0);
			assignment.setPEP(0.0);
			assignment.setEValue(0.0);
			query.addAssignment(assignment, false);
			query.setRtInSec(config.mNormalizationMethod == 1 ?
					MathFun.notZeroMean(rtValues) : MathFun.notZeroMedian(rtValues));
			commonPeptide.addQuery(query);
		}

		return (meanSample);
	}

	// -----------------------------------------------
	public static RtNormalizationResults computeNormalizationCoeffs(LinkedHashMap<String, MsMsPeptideHit> refPeptidesHash,
			LinkedHashMap<String, MsMsPeptideHit> peptidesHash, RtNormalizationConfig config,
			MScanWorker worker, double minWorkerProgress, double maxWorkerProgress)
	{
		RtNormalizationResults calResults = null;
		LinkedHashMap<String, MsMsPeptideHit[]> commonPeptidesHash = null;

		commonPeptidesHash = getCommonPeptidesHash(refPeptidesHash, peptidesHash, config.mScoreMethod, config.mScoreThreshold,
				worker, minWorkerProgress, maxWorkerProgress);
		calResults = getPoints(commonPeptidesHash, config);

		// Below mMinPointsCount common peptides no fit is made and the points count is reset to
		// zero. Corrected point deltas are computed only when plots are requested.
		if (commonPeptidesHash.size() >= config.mCalibParams.mMinPointsCount)
		{
			CalibrationTools.getFit(calResults, config.mCalibParams, config.mCalibDomain);
			if (config.mOnlyPlots == true || config.mCalibParams.mShowPlot == true)
				doPointsNormalization(calResults, config);
		} else
			calResults.setPointsCount(0);

		return (calResults);
	}

	// -----------------------------------------------
	public static RtNormalizationResults computeNormalizationCoeffs(Sample refSample, Sample sample, RtNormalizationConfig config,
			MScanWorker worker, double minWorkerProgress, double maxWorkerProgress)
	{
		RtNormalizationResults calResults = null;
		LinkedHashMap<String, MsMsPeptideHit> refPeptidesHash = null, peptidesHash = null;

		if (refSample == null && sample == null)
			return (null);

		if (refSample != null)
			refPeptidesHash = refSample.getPeptides();
		if (sample != null)
			peptidesHash = sample.getPeptides();

		calResults = computeNormalizationCoeffs(refPeptidesHash, peptidesHash, config, worker, minWorkerProgress, maxWorkerProgress);
		// Id and total count come from the target sample, or from the reference when no target is
		// given.
		calResults.setId(sample != null ? sample.getName() : refSample.getName());

		calResults.mTotalPointsCount = sample != null ? sample.getPeptidesCount() : refSample.getPeptidesCount();
		return (calResults);
	}

	// -----------------------------------------------
	public static RtNormalizationResults getPoints(LinkedHashMap<String, MsMsPeptideHit[]> commonPeptidesHash, RtNormalizationConfig config)
	{
		RtNormalizationResults calResults = null;
		Iterator<MsMsPeptideHit[]> it = null;
		MsMsPeptideHit[] currentPeptides = null;

		calResults = new RtNormalizationResults(config.mCalibParams);
		if (commonPeptidesHash == null || commonPeptidesHash.size() <= 0)
			return (calResults);

		// Points follow the map's iteration order, so index i of mPoints, mPointsDelta and the
		// smoothed data used later all refer to the same peptide.
		calResults.setPointsCount(commonPeptidesHash.size());

		it = commonPeptidesHash.values().iterator();
		for (int i = 0; i < calResults.mPointsCount; i++)
		{
			currentPeptides = it.next();

			// With both hits, the point is the target RT and the delta the reference RT. With a
			// single hit, that hit's observed RT and its calculated RT are used.
			if (currentPeptides[0] != null && currentPeptides[1] != null)
			{
				calResults.mPoints[i] = currentPeptides[1].getRtInSec(config.mPeptideRtMethod);
				calResults.mPointsDelta[i] = currentPeptides[0].getRtInSec(config.mPeptideRtMethod);
			}
			else if (currentPeptides[0] == null && currentPeptides[1] != null)
			{
				calResults.mPoints[i] = currentPeptides[1].getRtInSec(config.mPeptideRtMethod);
				calResults.mPointsDelta[i] = currentPeptides[1].getCalcRtInSec();
			}
			else
			{
				calResults.mPoints[i] = currentPeptides[0].getRtInSec(config.mPeptideRtMethod);
				calResults.mPointsDelta[i] = currentPeptides[0].getCalcRtInSec();
			}
			// Domain 1 turns the delta into target minus reference, e.g. target 1000 s and
			// reference 990 s give 10. Other domains keep the reference RT as the value to fit.
			if (config.mCalibDomain == 1)
				calResults.mPointsDelta[i] = calResults.mPoints[i] - calResults.mPointsDelta[i];
		}

		return (calResults);
	}

	// -----------------------------------------------
	public static void doPointsNormalization(RtNormalizationResults calResults, RtNormalizationConfig config)
	{
		double rtCorrection = -1.0;

		for (int i = 0; i < calResults.mPointsCount; i++)
		{
			// method 4 uses the smoothed curve instead of the linear fit
			rtCorrection = calResults.mCalibrationMethod != 4 ?
					(calResults.mA * calResults.mPoints[i]) + calResults.mB :
					calResults.mS.m_pdSmoothData[i];

			// In domain 1 the fit models the shift, so the result is the residual: delta 10 at
			// point 1000 with a=0.01, b=0 gives 0. Otherwise the fit predicts the reference RT;
			// e.g. reference 990, point 1000, a=0.99, b=0 predicts 990 and gives 990 - (990 -
			// 1000) = 1000.
			if (config.mCalibDomain == 1)
				calResults.mCalibPointsDelta[i] = calResults.mPointsDelta[i] - rtCorrection;
			else
				calResults.mCalibPointsDelta[i] = calResults.mPointsDelta[i] - (rtCorrection - calResults.mPoints[i]);
		}
	}

	// -----------------------------------------------
	public static void doSampleNormalization(Sample sample, RtNormalizationResults calResults, RtNormalizationConfig config)
	{
		double rtCorrection = -1.0;
		double[] queryRt = null, fullS = null;
		int counter = 0;
		MsMsQuery[] queries = null;

		// Method 4 smooths again at the sample's own query RTs. fullS holds one value per non-null
		// query in array order, which is why counter advances only for non-null queries below.
		if (calResults.mCalibrationMethod == 4)
		{
			queryRt = getSampleRtValues(sample);
			fullS = calResults.mS.smoothAgain(queryRt, null);
		}

		queries = sample.getQueries();
		for (int i = 0; i < queries.length; i++)
		{
			if (queries[i] == null)
				continue;

			rtCorrection = calResults.mCalibrationMethod != 4 ?
					(calResults.mA * queries[i].getRtInSec()) + calResults.mB :
					fullS[counter++];
			// RTs are rounded to whole seconds. Example: a=0.01, b=2, RT 1000 s gives a correction
			// of 12 and a new RT of 988. A fit of the reference RT gives the new RT itself.
			queries[i].setRtInSec(Math.round(config.mCalibDomain == 1 ? queries[i].getRtInSec() - rtCorrection : rtCorrection));
		}
	}

	// -----------------------------------------------
	private static double[] getSampleRtValues(Sample sample)
	{
		double[] rts = null;
		int queriesCount = 0, counter = 0;
		MsMsQuery[] queries = null;

		// Two passes: the first counts non-null queries so the array is sized exactly, and the
		// second fills it in query order, matching the counter in doSampleNormalization.
		queries = sample.getQueries();
		for (int i = 0; i < queries.length; i++)
		{
			if (queries[i] == null)
				continue;
			queriesCount++;
		}
		rts = new double[queriesCount];
		for (int i = 0; i < queries.length; i++)
		{
			if (queries[i] == null)
				continue;
			rts[counter++] = queries[i].getRtInSec();
		}

		return (rts);
	}

}
