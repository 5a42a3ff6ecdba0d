/*
 * Runs retention-time normalization as a background worker. construct first picks or builds a
 * reference sample, then computes calibration coefficients for each target sample against it.
 * Unless only plots are wanted, it also rewrites that sample's query RTs. Results are collected in
 * a list aligned with the target samples and read through getCalResults after the run; finished
 * then signals completion.
 */
package ixvevo.ms.calib;

import java.util.Vector;

import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

public final class RtNormalizationWorker extends MScanWorker
{

	private RtNormalizationConfig mRtNormConfig = null;
	private Vector<RtNormalizationResults> mRtNormResults = null;
	private Experiment mExperiment = null;

	// -----------------------------------------------
	public RtNormalizationWorker(MScanAppFrame parent, Experiment experiment, RtNormalizationConfig config)
	{
		super(parent);
		mExperiment = experiment;
		mRtNormConfig = config;
	}

	// -----------------------------------------------
	public Object construct()
	{
		Sample refSample = null;
		Sample[] samples = null;
		RtNormalizationResults calResults = null;

		// Method 0 uses one existing sample of the experiment. Methods 1 and 2 build a mean or
		// median sample from the reference group's samples, with a zero-width progress range.
		if (mRtNormConfig.mNormalizationMethod == 0)
			refSample = mExperiment.getSample(mRtNormConfig.mRefGroup, mRtNormConfig.mRefSample);
		else if (mRtNormConfig.mNormalizationMethod == 1 ||
				mRtNormConfig.mNormalizationMethod == 2)
		{
			refSample = RtNormalizationTools.getMeanSample(mExperiment.getSamples(
					mRtNormConfig.mRefGroup, -1), mRtNormConfig,
					this, 0.0, 0.0);
			refSample.setName(refSample.getName() + " ["
					+ SampleTools.getFrameTitle("", mExperiment, mRtNormConfig.mRefGroup,
					-1) + "]");
		}
		updateProgressArea("  Reference sample: " + refSample.getName() + " ("
				+ refSample.getPeptidesCount() + " peptides)\n\n");

		if (refSample.getPeptidesCount() > 0)
		{
			samples = mExperiment.getSamples(mRtNormConfig.mGroup, mRtNormConfig.mSample);
			if (samples != null && samples.length > 0)
			{
				mRtNormResults = new Vector<RtNormalizationResults>(samples.length);
				for (int i = 0; i < samples.length; i++)
				{
					// The reference itself gets a null entry instead of a result, so index i of
					// the results always matches index i of samples.
					if (samples[i] == refSample)
					{
						mRtNormResults.add(null);
						continue;
					}

					// Each target gets an equal slice of the 0 to 100 progress range: with 4
					// samples, sample 2 runs from 50 to 75.
					calResults = RtNormalizationTools.computeNormalizationCoeffs(
							refSample, samples[i], mRtNormConfig, this,
							i * (100.0 / samples.length), (i + 1) * (100.0 / samples.length));
					// Query RTs change only after a successful fit and outside plot-only mode; the
					// result is recorded either way.
					if (calResults.isCalibrated() == true && mRtNormConfig.mOnlyPlots == false)
						RtNormalizationTools.doSampleNormalization(samples[i], calResults, mRtNormConfig);

					mRtNormResults.add(calResults);
					updateProgressArea(calResults.toString() + "Done\n");
				}
			} else
				updateProgressArea("  ERROR: the normalization target is empty \n Done");
		} else
			updateProgressArea("  ERROR: the reference sample is empty \n Done");

		updateProgress("Done...", 100.0);
		return ("Done");
	}

	// -----------------------------------------------
	public void finished()
	{
		notifyFinished();
	}

	// -----------------------------------------------
	public Vector<RtNormalizationResults> getCalResults()
	{
		// Stays null when the reference sample or the target list was empty.
		return (mRtNormResults);
	}

	// -----------------------------------------------
	public RtNormalizationConfig getCalConfig()
	{
		return (mRtNormConfig);
	}

}
