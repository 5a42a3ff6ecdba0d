/*
 * Scores every placement of a peptide's modifications against one MS/MS spectrum and ranks the
 * placements. computeScores builds the modified variants and, when there are at least two, picks
 * whole-spectrum or windowed peak selection from the processing config. Both paths settle a peak
 * depth, either fixed or found by optimizePeakDepth, then pass the reduced spectrum to
 * computeResultsList, which scores each variant and sorts the results into mResults.
 * optimizePeakDepth reruns that scoring for every candidate depth and uses findIndexOfMax to
 * choose the depth that best separates the first result from the others.
 */
package ixvevo.ms.msms.ptmscoring.ptmscan;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.msms.MsMsFragmentationConfig;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.mscandb.MScanDbScoring;
import ixvevo.ms.msms.ptmscoring.PTMScore;
import ixvevo.ms.msms.ptmscoring.PTMScoreConfig;
import ixvevo.ms.msms.ptmscoring.PTMScoreResult;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessing;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;
import ixvevo.ms.spectrum.MsPeak;

public final class PTMScorePTMScan2 extends PTMScore {
	/*
	 * Constructor
	 */
	public PTMScorePTMScan2(AminoAcidSequence sequence, HashMap<PTM, Integer> ptmCounts, MsMsQuery query, PTMScoreConfig config) {
		super(sequence, ptmCounts, query, config);
		mName = "PTMScan";
	}
	
	public PTMScorePTMScan2(AminoAcidSequence sequence, MsMsQuery query, PTMScoreConfig config) {
		// Passes null modification counts; if mPtmCounts is still null at scoring time,
		// computeScores adds no result at all.
		this(sequence, null, query, config);
	}
	
	public PTMScorePTMScan2(PTMScorePTMScan2 pst) {
		super(pst);
	}

	/*
	 * Methods
	 */
	@Override
	public void computeScores() {
		List<AminoAcidSequence> isoforms = null;
		
		// mResults is replaced on every call; if the sequence, spectrum or counts are null it
		// stays empty.
		mResults = new Vector<PTMScoreResult>();
		if (mSequence != null && mSpectrum != null && mPtmCounts != null) {
			isoforms = PTMTools.createModifiedVariants(new AminoAcidSequence(mSequence, true), mPtmCounts);
			if (isoforms != null && isoforms.size() > 1) {
				MsMsSpectrumProcessing.sortSpectrumMz(mSpectrum);
				if (mConfig.getProcessingConfig().getPeakPicking() == MsMsSpectrumProcessingConfig.PEAK_PICKING_FULL) {
					computeFullSpectrumScore(isoforms);
				} else if (mConfig.getProcessingConfig().getPeakPicking() == MsMsSpectrumProcessingConfig.PEAK_PICKING_WINDOW) {
					computeWindowsScore(isoforms);
				}
			}
			// Reached with a single variant, or with a peak-picking mode other than full or
			// window; the fallback result carries mSequence itself with score 100.0.
			if (mResults.size() == 0) {
				mResults.add(new PTMScoreResult(100.0, 1e-10, 1, mSequence));		// just one isoform, so no ptmScore
			}
		}
	}
	
	public void computeFullSpectrumScore(List<AminoAcidSequence> sequencesList) {
		int peakDepth = 0;

		// Any mode other than fixed, including local, optimizes one depth over the whole spectrum
		// here, since the window passed is 0.0.
		if (mConfig.getPeakDepthOptimization() != PTMScoreConfig.PEAK_DEPTH_FIXED) {
			peakDepth = optimizePeakDepth(mSpectrum, sequencesList, 0.0, PTMScoreConfig.MAX_SPECTRUM_PEAK_DEPTH);
		} else {
			peakDepth = mConfig.getProcessingConfig().getPeakDepth();
		}
		
		// The chosen depth is applied with the same window of 0.0 used during optimization, so the
		// final scoring matches what was optimized.
		mResults = computeResultsList(mConfig, sequencesList, MsMsSpectrumProcessing.getHighestSpectrum(mSpectrum, peakDepth, 0.0));
	}

	private void computeWindowsScore(List<AminoAcidSequence> sequencesList) {
		MsMsSpectrum highestSpectrum =  null;
		List<MsPeak> highestPeaks = null;
		List<MsMsSpectrum> windowSpectra = null;
		int peakDepth = 0;
		double window = 0.0;

		window = mConfig.getProcessingConfig().getWindow();
		// Fixed and global modes both call getHighestSpectrum at this window width; they differ
		// only in whether the depth comes from the config or from optimization.
		if (mConfig.getPeakDepthOptimization() == PTMScoreConfig.PEAK_DEPTH_FIXED) {			
			peakDepth = mConfig.getProcessingConfig().getPeakDepth();
			highestSpectrum = MsMsSpectrumProcessing.getHighestSpectrum(mSpectrum, peakDepth, window);
		} else if (mConfig.getPeakDepthOptimization() == PTMScoreConfig.PEAK_DEPTH_OPTIM_GLOBAL) {
			peakDepth = optimizePeakDepth(mSpectrum, sequencesList, window, PTMScoreConfig.MAX_WINDOW_PEAK_DEPTH);
			highestSpectrum = MsMsSpectrumProcessing.getHighestSpectrum(mSpectrum, peakDepth, window);
		} else if (mConfig.getPeakDepthOptimization() == PTMScoreConfig.PEAK_DEPTH_OPTIM_LOCAL) {
			// Local mode optimizes a separate depth for each window spectrum and concatenates each
			// window's top peaks into one list.
			windowSpectra = MsMsSpectrumProcessing.getWindowSpectra(mSpectrum, window);
			for (MsMsSpectrum w : windowSpectra) {
				// Each window's range is set to exactly window m/z above its lowest value, so
				// every window is scored over the same width even when its peaks span less.
				w.setMzRange(new double[] {w.getMzMin(), w.getMzMin() + window});
				peakDepth = optimizePeakDepth(w, sequencesList, 0.0, PTMScoreConfig.MAX_WINDOW_PEAK_DEPTH);
				if (highestPeaks == null) {
					highestPeaks = MsMsSpectrumProcessing.getHighestPeaksList(w, peakDepth, 0.0);
				} else {
					highestPeaks.addAll(MsMsSpectrumProcessing.getHighestPeaksList(w, peakDepth, 0.0));
				}
			}
			highestSpectrum = new MsMsSpectrum(highestPeaks);
		}

		// The merged peaks are sorted and given the full spectrum's m/z range before the final
		// scoring.
		MsMsSpectrumProcessing.sortSpectrumMz(highestSpectrum);
		highestSpectrum.setMzRange(mSpectrum.getMzRange());
		mResults = computeResultsList(mConfig, sequencesList, highestSpectrum);
	}

	private int optimizePeakDepth(MsMsSpectrum spectrum,
			List<AminoAcidSequence> sequencesList, double window, int maxPeakDepth) {
		Vector<PTMScoreResult> results = null;
		int peakDepth = 0;
		double mzRange[] = null;
		double differences[][] = null;
		MsMsSpectrum highestSpectrum = null;
		
		// Capped by the spectrum's peak count; with no peaks the loop is skipped and 0 is
		// returned.
		maxPeakDepth = Math.min(spectrum.getPeaksCount(), maxPeakDepth);
		if (maxPeakDepth > 0) {
			// One row per variant after the first, one column per depth; when reached from
			// computeScores there are at least two variants, so at least one row.
			differences = new double[sequencesList.size() - 1][maxPeakDepth];
			mzRange = spectrum.getMzRange();
			for (int n = 1; n <= maxPeakDepth; n++) {			// for each peak depth
				highestSpectrum = MsMsSpectrumProcessing.getHighestSpectrum(spectrum, n, window);
				MsMsSpectrumProcessing.sortSpectrumMz(highestSpectrum);
				highestSpectrum.setMzRange(mzRange);
				results = computeResultsList(mConfig, sequencesList, highestSpectrum);
				for (int i = 1; i < results.size(); i++) {	// subtract each variants' scores from top variant
					// Gap between the first sorted result and the i-th one, at depth n.
					differences[i - 1][n - 1] = results.get(0).getScore() - results.get(i).getScore();
				}
			}
			// The depth is the column of the largest positive gap in row 0, plus one: row 0 =
			// {0.0, 2.5, 1.0} gives index 1, so depth 2. If row 0 has no positive gap, the next
			// row decides.
			peakDepth = findIndexOfMax(differences, 0) + 1;			// get maximum of this matrix = number of peaks
		}
		
		return peakDepth;
	}
	
	private Vector<PTMScoreResult> computeResultsList(PTMScoreConfig config, 
			List<AminoAcidSequence> sequencesList, MsMsSpectrum spectrum) {
		Vector<PTMScoreResult> resultsList = new Vector<PTMScoreResult>(sequencesList.size());
		// Fragment match tolerance and its unit come from the processing config; the charge comes
		// from the query.
		double mmd = config.getProcessingConfig().getFragmentMMD();
		int mmdUnit = config.getProcessingConfig().getFragmentMMDUnit();
		double score = 0.0;
		MsMsFragmentationConfig fragConfig = config.getFragmentationConfig();

		System.out.println("Highest spectrum: " + spectrum.getMzMin() + " " + spectrum.getMzMax() + " " +
					(spectrum.getMzMax() - spectrum.getMzMin()) + " " + spectrum.getPeaksCount());
		
		for (AminoAcidSequence sequence : sequencesList) {
			score = MScanDbScoring.computeScore(spectrum, sequence, mQuery.getCharge(), mmd, mmdUnit, fragConfig);
			// Only the score is filled in; the other two fields are left at 0.0 and 0.
			resultsList.add(new PTMScoreResult(score, 0.0, 0, sequence));
		}
		// Uses PTMScoreResult's natural order; optimizePeakDepth treats index 0 of this order as
		// the top variant.
		Collections.sort(resultsList);		// sort results list
		return resultsList;
	}
	
	/**
	 * Returns the index of the largest strictly positive value in row w, keeping the earliest on
	 * ties; if the row has none, it tries the next row, and it returns 0 when no row has one. For
	 * example, rows {0.0, -1.0} and {0.0, 3.0} give 1.
	 */
	public int findIndexOfMax(double arr[][], int w) {
		int index = 0;
		double max = 0.0;
		
		for (int i = 0; i < arr[w].length; i++) {
			if (arr[w][i] > max) {
				max = arr[w][i];
				index = i;
			}
		}
		if (max == 0.0 && arr.length > w + 1) {
			index = findIndexOfMax(arr, w + 1);
		}
		return index;
	}
}
