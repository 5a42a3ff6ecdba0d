package ixvevo.ms.msms.ptmscoring.phosphors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javaex.Pair;

import javams.AminoAcidModification;
import javams.Peak;
import javams.Spectrum;
import javams.analysis.PTMSequenceProbability;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.ptmscoring.PTMScore;
import ixvevo.ms.msms.ptmscoring.PTMScoreConfig;
import ixvevo.ms.msms.ptmscoring.PTMScoreResult;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.spectrum.MsPeak;

/**
 * 
 * PhosphoRS PTM scoring.
 * 
 */
public final class PTMScorePhosphoRs extends PTMScore {
	
	/** The variable PTMs map. */
	private LinkedHashMap<RsAminoAcidModification, PTM> mPTMsMap = null;
	
	/** The PTM symbols map. */
	private PTMSymbolsMap mPTMSymbolsMap = null;
	
	
	/**
	 * Construct a new PTM score.
	 * @param sequence peptide sequence
	 * @param ptmCounts tested variable PTMs
	 * @param query the query
	 * @param config the PTM scoring configuration
	 * @param ptmSymbolsMap PTMs symbols map; null to create a new one
	 */
	public PTMScorePhosphoRs(final AminoAcidSequence sequence, 
    			             final HashMap<PTM, Integer> ptmCounts,
    			             final MsMsQuery query,
				             final PTMScoreConfig config,
				             final PTMSymbolsMap ptmSymbolsMap) {
		// The symbols map must be set before the PTMs map is built, because createPTMsMap reads
		// every PTM from it. A caller's map is used as is; a new one is built only from the tested
		// PTMs.
		super(sequence, ptmCounts, query, config);		
		mPTMSymbolsMap = (ptmSymbolsMap == null) ? new PTMSymbolsMap(mPtmCounts.keySet())
				                                 : ptmSymbolsMap;
		// A copy that gives the sequence's fixed PTMs symbols too, so their masses reach PhosphoRS.
		mPTMSymbolsMap = new PTMSymbolsMap(mPTMSymbolsMap);
		mPTMSymbolsMap.updateMap(new AminoAcidSequence(mSequence, true).getPTMTypesCount(false).keySet().toArray(new PTM[0]));
		mPTMsMap = createPTMsMap(mPTMSymbolsMap);
		mName = "PhosphoRS";
	}
	
	
	/**
	 * Construct a new PTM score.
	 * @param seq peptide sequence
	 * @param query the query
	 * @param config the PTM scoring configuration		
     * @param ptmSymbolsMap PTMs symbols map; null to create a new one	
	 */
	public PTMScorePhosphoRs(final AminoAcidSequence seq, 
	                         final MsMsQuery query,
			                 final PTMScoreConfig config,
			                 PTMSymbolsMap ptmSymbolsMap) {
		this(seq, null, query, config, ptmSymbolsMap);		
	}
	
	
	/**
	 * Construct a new PTM score.
	 * @param seq peptide sequence
	 * @param query the query
	 * @param config the PTM scoring configuration			
	 */
	public PTMScorePhosphoRs(final AminoAcidSequence seq, 
	                         final MsMsQuery query,
	                         final PTMScoreConfig config) {
		// No PTM counts are passed here. The symbols come from the variable PTMs declared in the
		// sample header.
		this(seq, null, query, config, query.getSample().getHeader().getVariablePTMsMap());		
	}
	
	
	/**
	 * Copy constructor.
	 * @param score score to copy
	 */
	public PTMScorePhosphoRs(final PTMScorePhosphoRs score) {
		super(score);
		mPTMSymbolsMap = score.mPTMSymbolsMap;
		mPTMsMap = score.mPTMsMap;
	}
	
    
	/**
	 * Compute the PTM score.
	 */
	@Override
	public void computeScores() {
		PTMScoreResult result = null;
		RsPeptideScoring rsScoring = null;
		Spectrum rsSpectrum = null;
		PTM studiedPtm = null;
		List<AminoAcidSequence> isoforms = null;
		HashMap<PTM, Integer> ptmCounts = null;
		
		// The list is reset before the null checks, so results from an earlier call never remain.
		// A null sequence or spectrum leaves it empty, without even the fallback result.
		mResults = new Vector<PTMScoreResult>();
		
		if (mSequence == null || mSpectrum == null) 
		    return;
		
		if (mPtmCounts != null) {
			for (Map.Entry<PTM, Integer> entry: mPtmCounts.entrySet()) {
				studiedPtm = entry.getKey();
				// A PTM that covers all of its sites has only one placement, so it is not scored.
				// For example, 2 sites and 2 PTMs give no ambiguity.
				if (mSequence.getPTMSitesCount(studiedPtm) <= entry.getValue()) 
					continue;
								
				// create all remaining PTMs combinations
				ptmCounts = new HashMap<PTM, Integer>(mPtmCounts);
				ptmCounts.remove(studiedPtm);				
				isoforms = PTMTools.createModifiedVariants(mSequence, ptmCounts);
				// special case: no other variable PTM to add to the sequence
				if (isoforms.size() == 0) {
					isoforms = new Vector<AminoAcidSequence>();
					isoforms.add(new AminoAcidSequence(mSequence, true));
				}
				for (AminoAcidSequence isoform: isoforms) {							
					// Add PTM to all sites and compute score
					isoform = PTMTools.createModifiedVariant(isoform, studiedPtm, entry.getValue().intValue());
						
					rsSpectrum = createPhosphoRsSpectrum(mSpectrum, mQuery.getCharge(),
							                             createPhosphoRsSequence(isoform, mPtmCounts));
				    // The studied PTM is rebuilt under the same symbol used in the sequence
				    // string, so PhosphoRS can locate it.
				    rsScoring = new RsPeptideScoring(rsSpectrum,
	                                                 getFragmentTolerance(),
	                                                 createPhosphoRsPtm(studiedPtm, mPTMSymbolsMap.getSymbol(studiedPtm)));
					for (PTMSequenceProbability rsResult: rsScoring.getPTMSequenceProbabilities()) {
						result = new PTMScoreResult(rsResult.getScore(),
								                    rsResult.getProbability(),
								                    rsResult.getMatchedPeaksCount(),
								                    createAminoAcidSequence(rsResult.getSequence()));
						// Different isoforms can yield the same placement. Duplicates are dropped
						// using PTMScoreResult equality.
						if (!mResults.contains(result))
							mResults.add(result);
					}
				}						
			}
		}
		// special case: no variable PTM at all
		if (mResults.size() == 0) 
			mResults.add(new PTMScoreResult(100.0, 1.E-10, 1, mSequence));
		
		// Results are ordered by the natural ordering of PTMScoreResult.
		Collections.sort(mResults);
	}
	
	
	/**
	 * Create the variable PTMs map.
	 * @return the PTMs map
	 */
	private LinkedHashMap<RsAminoAcidModification, PTM> createPTMsMap(PTMSymbolsMap ptmSymbolsMap) {
		LinkedHashMap<RsAminoAcidModification, PTM> ptmsMap = null;
		RsAminoAcidModification rsPtm = null;
		Character symbol = null;
		
		ptmsMap = new LinkedHashMap<RsAminoAcidModification, PTM>(); 
		// add symbols
		for (PTM ptm : ptmSymbolsMap.getPTMsList()) {
			symbol = ptmSymbolsMap.getSymbol(ptm);
			rsPtm = createPhosphoRsPtm(ptm, symbol);
			// Insertion order follows the symbols. The reverse lookup in createAminoAcidSequence
			// relies on RsAminoAcidModification equality.
			ptmsMap.put(rsPtm, ptm);
		}

		return ptmsMap;
	}
	
	
	/**
	 * Create the PhosphoRS PTM.
	 * @param ptm PTM to import
	 * @param symbol symbol of the PTM in the sequence
	 * @return the PhosphoRS PTM
	 */
	private RsAminoAcidModification createPhosphoRsPtm(PTM ptm, Character symbol) {
		StringBuffer ptmsLine = null;
		RsAminoAcidModification rsPtm = null;
		
		// A null symbol yields a null modification.
		if (symbol != null) {
			// The line is built as symbol:shortName:name:monoMass:lossName:lossMass:sites.
			ptmsLine = new StringBuffer(symbol.toString());
			ptmsLine.append(":");
			ptmsLine.append(ptm.getShortName());
			ptmsLine.append(":");
			ptmsLine.append(ptm.getName());
			ptmsLine.append(":");
			ptmsLine.append(ptm.getMonoMass());
			ptmsLine.append(":");
			// Only names starting with "Phospho" get a neutral loss. Every other PTM gets a "null"
			// loss of mass 0.
			if (ptm.getName().startsWith("Phospho"))
				ptmsLine.append("PhosphoLoss:97.976896:");
			else
				ptmsLine.append("null:0:");
			
			// Sites are concatenated with no separator. For example, S, T and Y give "STY".
			for (String site: ptm.getSites())
				ptmsLine.append(site);
			
			// Only the first modification parsed from the line is kept.
			rsPtm = new RsAminoAcidModification(
			        AminoAcidModification.parseAAMods(ptmsLine.toString()).get(0)); 
			
		}
		
		return rsPtm;
	}
	
	
	/**
	 * Create the PhosphoRS spectrum.
	 * @param spectrum spectrum to import
	 * @param charge spectrum's charge
	 * @return the PhosphoRS spectrum
	 */
	private Spectrum createPhosphoRsSpectrum(MsMsSpectrum spectrum, int charge, 
                                             javams.AminoAcidSequence rsSequence) {
		Spectrum rsSpectrum = null;
		ArrayList<Peak> rsPeaks = null;
		StringBuffer spectrumLine = null;
		List<MsPeak> peaksList = null;
		
		// Sort by mz
		peaksList = spectrum.getPeaks();
		// The peaks are written in ascending m/z order.
		Collections.sort(peaksList);
		// Create line
		spectrumLine = new StringBuffer("");
		for (int i = 0; i < peaksList.size(); i++) {
			// Values alternate m/z and intensity with no trailing colon. For example, two peaks
			// give "100.0:5.0:200.0:7.0". An empty spectrum gives an empty string.
			spectrumLine.append(peaksList.get(i).getMz());
			spectrumLine.append(":");
			spectrumLine.append(peaksList.get(i).getIntensity());
			if (i < peaksList.size()-1)
				spectrumLine.append(":");
		}
		// Create data structures
		rsPeaks = Peak.parsePeaks(spectrumLine.toString());
		rsSpectrum = new Spectrum("1", "HCD", charge, getFragmentTolerance(),
				                  rsPeaks, rsSequence);

		return rsSpectrum;
	}
	
	
	/** The fragment tolerance in Da (taken at the middle of the spectrum for relative units). */
	private double getFragmentTolerance() {
		return MassTools.getAbsoluteMMD(mConfig.getProcessingConfig().getFragmentMMD(), mConfig.getProcessingConfig().getFragmentMMDUnit(),
		                                (mSpectrum.getMzMin() + mSpectrum.getMzMax()) / 2);
	}
	
	
	/**
	 * Create the PhosphoRS sequence.
	 * @param aaSequence amio acid sequence
	 * @param ptmCounts keys of the modifications
	 * @return the PhosphoRS sequence
	 */
	private javams.AminoAcidSequence createPhosphoRsSequence(AminoAcidSequence aaSequence,
			                                                 final HashMap<PTM, Integer> ptmCounts) {
		// Every known PhosphoRS modification is passed in, so every symbol in the PTM string can
		// be resolved. The string is framed by "0." and ".0".
		return javams.AminoAcidSequence.create(aaSequence.getSequence(),
				                               new ArrayList<RsAminoAcidModification>(mPTMsMap.keySet()),
				                               new StringBuilder("0.").append(aaSequence.getPTMsString(mPTMSymbolsMap))
				                                                     .append(".0").toString());
	}
	
	
	/** Create a ixvevo amino acid sequence from PhosphoRS result. */
	private AminoAcidSequence createAminoAcidSequence(javams.AminoAcidSequence rsSequence) {
		// The result starts from a copy of the scored peptide. Each PhosphoRS modification is then
		// mapped back to its PTM at the reported position.
		AminoAcidSequence aaSequence = new AminoAcidSequence(mSequence, true);

		for (Pair<AminoAcidModification, Integer> pair: rsSequence.getModificationAASeqPosPairs())
			aaSequence.setPTM(mPTMsMap.get(new RsAminoAcidModification(pair.first)), pair.second.intValue());	
		
		return aaSequence;
	}
	
}
