package ixvevo.ms.msms.ptmscoring.ptmscan;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import ixvevo.arrays.IndexedHSort;
import ixvevo.math.MathFun;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.ptmscoring.PTMScore;
import ixvevo.ms.msms.ptmscoring.PTMScoreConfig;
import ixvevo.ms.msms.ptmscoring.PTMScoreResult;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessing;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;
import ixvevo.ms.spectrum.MsPeak;

/**
 *
 * <p>PTMScan PTM scoring method.</p>
 *
 */
public final class PTMScorePTMScan extends PTMScore {
		
	/**
	 * Construct a PTM score.
	 * @param seq peptide sequence
	 * @param query the query
	 * @param config the PTM scoring configuration
	 */
	public PTMScorePTMScan(AminoAcidSequence seq, HashMap<PTM, Integer> ptmCounts,
			               MsMsQuery query,
			               PTMScoreConfig config) {
		super(seq, ptmCounts, query, config);
		mName = "PTMScan";
	}
	
	
	/**
	 * Construct a PTM score.
	 * @param seq peptide sequence
	 * @param query the query
	 * @param config the PTM scoring configuration
	 */
	public PTMScorePTMScan(AminoAcidSequence seq,
	                       MsMsQuery query,
			               PTMScoreConfig config) {
		this(seq, null, query, config);
	}
	
	
	/**
	 * Copy constructor.
	 * @param score score to copy
	 */
	public PTMScorePTMScan(final PTMScorePTMScan score) {
		super(score);
	}

	
	/**
	 * Compute the PTMs score.
	 */
	@Override
	public void computeScores() {
		List<AminoAcidSequence> isoforms = null;
		
		mResults = new Vector<PTMScoreResult>();
				
		if (mSequence == null || mSpectrum == null) 
		    return;
		
		if (mPtmCounts != null) {
			isoforms = PTMTools.createModifiedVariants(new AminoAcidSequence(mSequence, true), mPtmCounts);
			// A single isoform leaves nothing to discriminate. The peak depth optimization also
			// needs at least two sequences. A peak-picking value other than 0 or 1 falls through
			// to the fallback result.
			if (isoforms != null && isoforms.size() > 1) {
				if (mConfig.getProcessingConfig().getPeakPicking() == MsMsSpectrumProcessingConfig.PEAK_PICKING_FULL)
					computeFullSpectrumScore(isoforms);
				else if (mConfig.getProcessingConfig().getPeakPicking() == MsMsSpectrumProcessingConfig.PEAK_PICKING_WINDOW)
					computeWindowsScore(isoforms);
			}
		}
		// special case: no variable PTM at all
		if (mResults.size() == 0)  
			mResults.add(new PTMScoreResult(100.0, 1.E-10, 1, mSequence));
	}
	
	
	/**
	 * Compute a score using method taking the full spectrum in account for the peak picking.
	 * @param sequencesList list of possibilities to test
	 */
	public void computeFullSpectrumScore(List<AminoAcidSequence> sequencesList) {
		double mzRange = 0;
		int peakDepth = 0;
		
		// The full spectrum m/z range is kept for p, even after the peaks are reduced.
		mzRange = mSpectrum.getMzMax()-mSpectrum.getMzMin();
		
		// Optimize peak depth unless it is fixed
		if (mConfig.getPeakDepthOptimization() != PTMScoreConfig.PEAK_DEPTH_FIXED)
			peakDepth = optimizePeakDepth(mSpectrum, sequencesList, mzRange, 0, PTMScoreConfig.MAX_SPECTRUM_PEAK_DEPTH);
		else
			peakDepth = mConfig.getProcessingConfig().getPeakDepth();

		// Compute score
		mResults = computeResultsList(mConfig, sequencesList,
				                      getHighestSpectrum(mSpectrum, 0, peakDepth), mzRange);
	}
	
	
	/**
	 * Compute a score using method taking the windows in account for the peak picking.
	 * @param sequencesList list of possibilities to test
	 */
	private void computeWindowsScore(List<AminoAcidSequence> sequencesList) {
		MsMsSpectrum highestSpectrum = null;
		Vector<MsPeak> highestPeaks = null; // For mode "windows all together"
		Vector<MsMsSpectrum> windowsList = null;
		int peakDepth = 0;
		double mzRange = 0;

		mzRange = mSpectrum.getMzMax()-mSpectrum.getMzMin();

		// Optimize peak depth and compute score
		if (mConfig.getPeakDepthOptimization() == PTMScoreConfig.PEAK_DEPTH_FIXED) {// Peak depth fixed
			peakDepth = mConfig.getProcessingConfig().getPeakDepth();
			highestSpectrum = getHighestSpectrum(mSpectrum,
					                             mConfig.getProcessingConfig().getWindow(), 
					                             peakDepth);
		} else if (mConfig.getPeakDepthOptimization() == PTMScoreConfig.PEAK_DEPTH_OPTIM_GLOBAL) {// Peak depth optimized for all spectrum
			// In this mode, each window keeps up to 20 peaks during the search.
			peakDepth = optimizePeakDepth(mSpectrum, sequencesList, mzRange,
					                      mConfig.getProcessingConfig().getWindow(), PTMScoreConfig.MAX_WINDOW_PEAK_DEPTH);
			highestSpectrum = getHighestSpectrum(mSpectrum,
					                             mConfig.getProcessingConfig().getWindow(),
					                             peakDepth);
		} else if (mConfig.getPeakDepthOptimization() == PTMScoreConfig.PEAK_DEPTH_OPTIM_LOCAL) {// Peak depth optimized for each window
			windowsList = getWindows(mSpectrum, mConfig.getProcessingConfig().getWindow());
			for (int i = 0; i < windowsList.size(); i++) {
				// Each window is optimized as a whole spectrum: its width is passed as the m/z
				// range, and the window argument is 0.
				peakDepth = optimizePeakDepth(windowsList.get(i), sequencesList,
										      mConfig.getProcessingConfig().getWindow(), 0, PTMScoreConfig.MAX_WINDOW_PEAK_DEPTH);
				// The first window's list becomes the accumulator for the other windows.
				if (i == 0) // First window
					highestPeaks = getHighestPeaksList(windowsList.get(i), peakDepth);
				else
					highestPeaks.addAll(getHighestPeaksList(windowsList.get(i), peakDepth));
			}
			highestSpectrum = new MsMsSpectrum(highestPeaks); 
		}
		// Compute score
		mResults = computeResultsList(mConfig, sequencesList, highestSpectrum, mzRange);
	}
	
	
	/**
	 * Optimize the peak depth.<br>
	 * Check the score between the first element and each other element of the list
	 * and take the maximum difference for the peak depth selected.
	 * Take care of the window.
	 * @param spectrum the spectrum 
	 * @param sequencesList list of possibilities to add for the optimization of the depth
	 * @param mzRange m/z range used for the score
	 * @param window window size
	 * @param maxPeakDepth the maximum that we want to test for the peak depth 
	 * @return peak depth value
	 */
	private int optimizePeakDepth(MsMsSpectrum spectrum, List<AminoAcidSequence> sequencesList,
								   double mzRange, double window, int maxPeakDepth) {
		int peakDepth = 0;
		double[][] differences = null;
		MsMsSpectrum highestSpectrum = null;
		Vector<PTMScoreResult> results = null;
		
		// The depth is capped by the peak count. An empty spectrum returns depth 0.
		maxPeakDepth = Math.min(spectrum.getPeaksCount(), maxPeakDepth);
		if (maxPeakDepth > 0) {
			// There is one row per lower-ranked result and one column per tested depth.
			differences = new double[sequencesList.size()-1][maxPeakDepth];
			for (int n = 1; n <= maxPeakDepth; n++) {
				highestSpectrum = getHighestSpectrum(spectrum, window, n);
	
				// The list comes back sorted, so index 0 is the top-ranked result at this depth,
				// not a fixed isoform.
				results = computeResultsList(mConfig, sequencesList, highestSpectrum, mzRange);
				for (int i = 1; i < results.size(); i++) 
					differences[i-1][n-1] = results.get(0).getScore()-results.get(i).getScore(); 
			}
			// The column index is 0-based, so add 1. For example, a maximum in column 4 gives
			// depth 5. If no difference is positive, the depth is 1.
			peakDepth = findIndexOfMax(differences, 0)+1;
		}
		
		return peakDepth;
	}
	
	
    /**
	 * Compute a list of results: test all possibilities for each iteration.
     * The list is sorted by the score
	 * @param config the PTM scoring configuration
	 * @param sequencesList list of possibilities to test
	 * @param highestSpectrum the spectrum with only peaks for the high scores
	 * @param mzRange m/z range used for the score
	 * @return a vector with the result of each computation
	 */
	private Vector<PTMScoreResult> computeResultsList(PTMScoreConfig config, 
	                                                  List<AminoAcidSequence> sequencesList,
	                                                  MsMsSpectrum highestSpectrum, double mzRange) {
		Vector<PTMScoreResult> resultsList = null;
		Iterator<AminoAcidSequence> it = null;
		
		// This diagnostic goes to standard output on every call.
		System.out.println("Highest spectrum: "+highestSpectrum.getMzMin()+" "+highestSpectrum.getMzMax()+" "+
		                  (highestSpectrum.getMzMax()-highestSpectrum.getMzMin())+" "+
				           highestSpectrum.getPeaksCount());
		
		resultsList = new Vector<PTMScoreResult>(sequencesList.size());
		
		it = sequencesList.iterator();
	    while (it.hasNext()) {
	    	resultsList.add(computeResult(config, it.next(), highestSpectrum, mzRange));
		}
		Collections.sort(resultsList);
		
		return resultsList;
	}
	
	
	/**
	 * Compute one score.
	 * @param sequence peptide to test
	 * @param highestSpectrum the spectrum with matching peaks
	 * @return the result
	 */
	private PTMScoreResult computeResult(PTMScoreConfig config, 
			                             AminoAcidSequence sequence, 
			                             MsMsSpectrum highestSpectrum,
			                             double mzRange) {
		PTMScoreResult result = null;
		List<MsMsIonPeak> ions = null;
		List<MsMsIonPeak> matched = null;
		int N = 0;
		int k = 0;
		double p = 0;
		double mmd = config.getProcessingConfig().getFragmentMMD();
		int mmdUnit = config.getProcessingConfig().getFragmentMMDUnit();
		
		// Obtain peptide's fragments ions
		ions = MsMsFragmentationTools.getIonsList(sequence, mQuery.getCharge(),
				                                  config.getFragmentationConfig());
		// Both the ions and the spectrum are put in m/z order before matching.
		Collections.sort(ions);
			
		// Obtain matching peaks
		MsMsSpectrumProcessing.sortSpectrumMz(highestSpectrum);
		matched = MsMsSpectrumProcessing.matchPeaks(highestSpectrum, ions, mmd, mmdUnit, false);
			
		// N is the number of theoretical ions. k counts the non-null entries of the match list.
		N = ions.size();
		for (int i = 0; i < matched.size(); i++) {
			if (matched.get(i) != null)
				k++;
		}
		System.out.println(N+" "+k);
		
		// P compute: units 0 and 2 are converted to an absolute tolerance, unit 3 is divided by 1000
		if (mmdUnit == MassTools.MMD_UNIT_PPM || mmdUnit == MassTools.MMD_UNIT_PERCENT)
			mmd = MassTools.getAbsoluteMMD(mmd, mmdUnit, highestSpectrum.getMzMin()+mzRange/2);
		else if (mmdUnit == MassTools.MMD_UNIT_MMU)
			mmd = mmd/1000;
		p = pCompute(highestSpectrum.getPeaksCount(), mmd, mzRange);
		
		// Score compute
		result = new PTMScoreResult(MathFun.cumulativeBinomialProb(k, N, p), k, sequence);
		
		return result;
	}
	
	
	/** PTMScan parameters: compute P */
	private double pCompute(int N, double mzTol, double mzRange) {
		// The chance that a random m/z falls within tolerance of a peak. For example, 40 peaks, a
		// tolerance of 0.5 and a range of 1000 give p = 0.04.
		return (N*2*mzTol)/(mzRange);
	}
	
	
	/**
	 * Find the position of the maximum in a two dimensions array containing 
	 * several series of values with the length as first dimension.
	 * @param arr the array with the differences between scores
	 * @param w argument for the recursivity
	 * @return the index with the maximum
	 */
	public int findIndexOfMax(double[][] arr, int w) {
		int index = 0;
		// Max starts at 0, so only positive differences are counted. The strict comparison keeps
		// the smallest depth on ties.
		double max = 0;
		
		for (int i = 0; i < arr[w].length; i++) {
			if (arr[w][i] > max) {
				max = arr[w][i];
				index = i;
			}
		}
		// No positive difference in this series: try the next one
		if (max == 0 && arr.length > w+1) 
			index = findIndexOfMax(arr, w+1);
		
		return index;
	}
	
	
	/**
	 * Determine the n highest peaks in each window of the spectrum and give the spectrum.
	 * @param spectrum the spectrum
	 * @param window the size of each window
	 * @param peakDepth number of peaks desired
	 * @return the spectrum with only the n highest peaks for each window
	 */
	private MsMsSpectrum getHighestSpectrum(MsMsSpectrum spectrum, double window, int peakDepth) {
		MsMsSpectrum highestSpectrum = null;
		Vector<MsMsSpectrum> windowsList = null;
		Vector<MsPeak> highestPeaks = null;
		
		if (window > 0) { // Fixed window
			windowsList = getWindows(spectrum, window);
			// getWindows always returns at least one window, so get(0) has an element.
			highestPeaks = getHighestPeaksList(windowsList.get(0), peakDepth);
			for (int i = 1; i < windowsList.size(); i++)
				highestPeaks.addAll(getHighestPeaksList(windowsList.get(i), peakDepth));
		} else  // all spectrum
			highestPeaks = getHighestPeaksList(spectrum, peakDepth);
		
		highestSpectrum = new MsMsSpectrum(highestPeaks);
		
		return highestSpectrum;
	}
	
	/**
	 * Get all the windows of a spectrum of fixed size and transform it in an array of spectra.
	 * @param spectrum the spectrum needed to transform in windows
	 * @param window the growing interval
	 * @return An array of the peaks divided by windows
	 */
	private Vector<MsMsSpectrum> getWindows(MsMsSpectrum spectrum, double window) {
		Vector<MsMsSpectrum> windowsList = null;
		MsMsSpectrum spectrumTemp = null;
		int[] windows = null; // Useless to have mz of peaks, so we just checked in which windows peaks are
		int[] peakCount = null; // Number of peaks in each window
		int windowsNo = 0;
		
		// Math.round(x+0.5) equals floor(x)+1. For example, a range of 1000 with a window of 100
		// gives 11 windows, and a range of 950 gives 10.
		windowsNo = (int)Math.round(((spectrum.getMzMax()-spectrum.getMzMin())/window)+0.5);
		windowsList = new Vector<MsMsSpectrum>(windowsNo);
		peakCount = new int[windowsNo];
		windows = new int[spectrum.getPeaksCount()];
		
		// Initialize the counter
		for (int i = 0; i < windowsNo; i++) 
			peakCount[i] = 0;
		
		// Define the number of peaks in each window
		for (int i = 0; i < spectrum.getPeaksCount(); i++) {
			// Math.round(x-0.5) equals floor(x). A peak at the maximum m/z therefore falls in the
			// last window, for example window 10 of 11.
			peakCount[(int)Math.round(((spectrum.getPeakMz(i)-spectrum.getMzMin())/window)-0.5)]++;
			windows[i] = (int)Math.round(((spectrum.getPeakMz(i)-spectrum.getMzMin())/window)-0.5);
		}
		
		for (int i = 0; i < windowsNo; i++) {
			// Each window is sized to its exact peak count, so setPeak stays in bounds. Peaks keep
			// their original order.
			spectrumTemp = new MsMsSpectrum(peakCount[i]);
			int peakNo = 0;
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] == i) {
					spectrumTemp.setPeak(peakNo, spectrum.getPeakMz(j), spectrum.getPeakIntensity(j));
					peakNo++;
				}
			}
			windowsList.add(spectrumTemp);
		}
		
		return windowsList;
	}
	
	
    /**
     * Return the n highest peaks from the spectrum given in parameters.
     * An empty list is returned when N or the peaks count is not positive.
     * @param spectrum the spectrum with the peaks presents
     * @param N the number of peaks desired
     * @return the list of the N highest peaks
     */
	public Vector<MsPeak> getHighestPeaksList(MsMsSpectrum spectrum, int N) {
		Vector<MsPeak> peaksList = null;
		double[] sortedInt = null;
		int[] index = null;
		int maxIndex = 0;
		double[] mz = spectrum.getMzValues();
		float[] intensity = spectrum.getIntensityValues();
		int peaksCount = spectrum.getPeaksCount();
		
		if (N > 0 && peaksCount > 0) {
			if (N == 1) {// Special case: only the most intense peak
				maxIndex = MathFun.argmax(intensity);
				peaksList = new Vector<MsPeak>(1);
				peaksList.add(new MsPeak(mz[maxIndex], intensity[maxIndex]));
			} else { // General case with more than one element
				sortedInt = new double[peaksCount];
				index = new int[peaksCount];
			    for (int i = 0; i < peaksCount; i++) {
			    	sortedInt[i] = intensity[i];
			    	index[i] =i;
			    }
			    // The intensities are sorted ascending together with their original indexes, so
			    // the highest peaks sit at the end.
			    IndexedHSort.sort(sortedInt, index, 0, sortedInt.length-1);
			    
			    // Create list
			    N = Math.min(N, peaksCount);
				peaksList = new Vector<MsPeak>(N);
				// The loop reads from the end, so the list is in descending intensity and not in
				// m/z order.
				for (int i = peaksCount-1; i > peaksCount-1-N; i--) 
					peaksList.add(new MsPeak(mz[index[i]], sortedInt[i]));
			}
		} else
			peaksList = new Vector<MsPeak>();

		return peaksList;
	}
	
}
