package ixvevo.ms.msms.dbengines.mscandb;

import java.util.Collections;
import java.util.List;

import ixvevo.math.MathFun;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsFragmentationConfig;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.dbengines.DbEngineScoringConfig;
import ixvevo.ms.msms.dbengines.mascot.MascotScoring;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessing;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;
import ixvevo.ms.spectrum.MsPeak;

/**
 * Collection of utility functions for MScanDB scoring
 * @ingroup MScanDB
 */
public class MScanDbScoring {
	
	/**
	 * Static utility class, never instantiated.
	 */
	private MScanDbScoring() { }
	
	
	/*
	 * Static tools
	 */
	
	/**
	 * Process a spectrum (for faster scoring)<br>
	 * Retain the most intense peaks (peak depth and window)<br>
	 * Sort peaks by mass value
	 */
	public static MsMsSpectrum processSpectrum (MsMsSpectrum spectrum, MsMsSpectrumProcessingConfig config) { 
		// The input spectrum is sorted in place, so the caller's peak order changes.
		MsMsSpectrum   highestSpectrum = null;
		List<MsPeak> highestPeaks   = null;
		// sort peaks by mass
		MsMsSpectrumProcessing.sortSpectrumMz(spectrum);
		// get the highest peaks in windows along the spectrum MZ range
		highestPeaks = MsMsSpectrumProcessing.getHighestPeaksList(spectrum, config.getPeakDepth(), config.getWindow());
		// The new spectrum keeps the input's m/z range, so scoring uses the full acquired range
		// rather than the span of the retained peaks.
		highestSpectrum = new MsMsSpectrum(highestPeaks);
		// preserve spectrum m/z range
		highestSpectrum.setMzRange(spectrum.getMzRange());
		// sort output peaks by mass
		MsMsSpectrumProcessing.sortSpectrumMz(highestSpectrum);
		return highestSpectrum;
	}
	
	/**
	 * Compute a probability based score for a query/reference assignment according to the specified configuration
	 */
	public static double computeScore (
			MsMsSpectrum spectrum, 
			AminoAcidSequence sequence, int charge, 
			DbEngineScoringConfig config
			) {

		return computeScore (spectrum, 
				sequence, charge, 
				config.getFragmentMMD(),
				config.getFragmentMMDUnit(),
				config.getFragmentationConfig()
				);
	}

	/**
	 * Compute a probability based score for a query/reference assignment
	 */
	public static double computeScore (MsMsSpectrum spectrum, AminoAcidSequence sequence, int charge, double mmd, int mmdUnit, MsMsFragmentationConfig fragConfig) {

		// Stays 0 when no ion matches, and is also reset to 0 when the result is not finite.
		double    score = 0;
		double        p = 0;
		double mzRange = 0;
		int N = 0, k = 0;

		// compute theoretical fragmentation ions
		List<MsMsIonPeak> ionsList = MsMsFragmentationTools.getIonsList(sequence, charge, fragConfig);
		// k counts the ion entries left non-null after matching.
		Collections.sort(ionsList);
		// match input peaks and fragmentation ions
		MsMsSpectrumProcessing.matchPeaksFast(spectrum, ionsList, mmd, mmdUnit);
		// get N (number of ions)
		N = ionsList.size();
		// get k (number of matching ions)
		for (int i=0; i<N; i++) if (ionsList.get(i) != null) k++;
		// compute the probability score
		if (k > 0) {
			// A zero range (all peaks at one m/z) gives an infinite or NaN p. The isFinite check
			// below then yields a score of 0.
			mzRange = spectrum.getMzMax() - spectrum.getMzMin();
			// Units 0 and 2 are converted at the mid-range m/z. For example, peaks 100–1100 are
			// converted at 600. Unit 3 is divided by 1000, so 500 becomes 0.5. Other units are
			// used as given.
			switch (mmdUnit) {
			// convert to an absolute value at the middle of the m/z range
			case MassTools.MMD_UNIT_PPM: case MassTools.MMD_UNIT_PERCENT: 
				mmd = MassTools.getAbsoluteMMD(mmd, mmdUnit, spectrum.getMzMin() + mzRange/2.0);
				break;
			case MassTools.MMD_UNIT_MMU:
				mmd /= 1000.0;
			}
			// Chance of a random match. For example, 200 peaks with mmd 0.5 over a range of 1000
			// give p = 0.2.
			p = (2.0 * spectrum.getPeaksCount() * mmd) / mzRange;
			// For example, a cumulative probability of 1e-5 gives a score of 50.
			score = -10.0 * Math.log10( MathFun.cumulativeBinomialProb(k, N, p) );
		}
		// Catches log10(0) = -infinity and NaN inputs.
		if (!Double.isFinite(score)) score = 0;
		return score;
	}

	/**
	 * Process a spectrum and then compute a score
	 * @see processSpectrum()
	 * @see computeScore()
	 */
	public static double processSpectrumAndComputeScore (
			MsMsSpectrum spectrum, 
			AminoAcidSequence sequence, int charge, 
			DbEngineScoringConfig config
			) {

		// Scores the reduced spectrum, not the input one.
		return computeScore (
				MScanDbScoring.processSpectrum(spectrum, config.getProcessingConfig()),
				sequence, charge, 
				config
				);
	}

	/**
	 * Compute Mascot identity threshold
	 */
	public static double computeMIT (double match, double pThreshold) {
		return MascotScoring.computeMIT(match, pThreshold);
	}

	/**
	 * Compute Mascot E-value
	 */
	public static double computeEValue (double score, double pThreshold, double MIT) {
		return MascotScoring.computeEValue(score, pThreshold, MIT);
	}

	/**
	 * Compute a probability based score for a protein hit (reference protein)
	 * @see computeScore()
	 */
	public static double computeProteinScore (MsMsProteinHit proteinHit) {
		return MascotScoring.computeProteinScore(proteinHit.getPeptides());
	}

}
