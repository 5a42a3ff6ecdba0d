package ixvevo.ms.msms.dbengines;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.Protein;

/**
 * Generic set of candidate peptide sequences for an input MS/MS query to
 * be searched into a protein sequence database. 
 */
public class DbEngineCandidatesSet implements Set<DbEngineCandidate> {
	// Hashmap to store the candidates list (where key = peptide sequence and
	// value = pair <peptide sequence, protein list>
	private HashMap<AminoAcidSequence, DbEngineCandidate> mCandidatesMap = null;
	// Stores the best score among all sequences in the set
	private double mBestScore = DbEngineScoring.NA;
	// Stores the best single variant among the candidates
	private AminoAcidSequence mBestSingleVariant = null;

	public AminoAcidSequence getBestSingleVariant() {
		return mBestSingleVariant;
	}

	public void setBestSingleVariant(AminoAcidSequence bestSingleVariant) {
		this.mBestSingleVariant = bestSingleVariant;
	}

	// Constructor
	public DbEngineCandidatesSet() {
		mCandidatesMap = new HashMap<AminoAcidSequence, DbEngineCandidate>();
	}

	/**
	 * The candidate's sequence is the map key, so it must not change while the candidate is
	 * stored.
	 */
	@Override
	public boolean add(DbEngineCandidate candidate) {
		DbEngineCandidate tmpCandidate = null;
		AminoAcidSequence sequence = null;
		boolean result = false;
		
		if(candidate == null) return result;
		
		sequence = candidate.getSequence();
		
		// If the peptide occurs multiple times in the database,
		// add all protein provenance to the existing candidate
		if((tmpCandidate = mCandidatesMap.get(sequence)) != null) {
			for(Protein protein : candidate.getProteins()) {
				if(tmpCandidate.addProtein(protein)) result = true;
			}
		}else {
			mCandidatesMap.put(sequence, candidate);
			// The best score is taken at insertion only, so later setScore() calls on stored
			// candidates do not update it.
			if(candidate.getScore() > mBestScore) mBestScore = candidate.getScore();
			result = true;
		}
		
		return result;		
	}

	@Override
	public boolean addAll(Collection<? extends DbEngineCandidate> candidates) {
		return false;
	}

	@Override
	public void clear() { 
		mCandidatesMap.clear(); 
		mBestSingleVariant = null;
		mBestScore = DbEngineScoring.NA;
	} 
	
	@Override
	public boolean contains(Object o) {
		return false;
	}
	
	/**
	 * Lookup is by peptide sequence, the same key that add() merges on.
	 */
	public boolean containsSequence(AminoAcidSequence sequence) {
		return mCandidatesMap.containsKey(sequence);		
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return false;
	}

	@Override
	public int size() { return mCandidatesMap.size(); }

	@Override
	public boolean isEmpty() { 
		if(this.size() == 0)
			return true;
		
		return false; 
	}

	@Override
	public Iterator<DbEngineCandidate> iterator() { 
		// Retrieves an iterator over the candidate values of the map 
		return mCandidatesMap.values().iterator(); 
	}

	@Override
	public boolean remove(Object o) {
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return false;
	}

	@Override
	public Object[] toArray() { return mCandidatesMap.values().toArray(); }
		
	@Override
	public <T> T[] toArray(T[] array) { return mCandidatesMap.values().toArray(array); }
	
	public DbEngineCandidate get(AminoAcidSequence peptide) {
		return mCandidatesMap.get(peptide);
	}
	
	public Map<AminoAcidSequence, DbEngineCandidate> getMap() {
		// This returns the live map, and direct puts bypass the protein merging done in add().
		return mCandidatesMap;
	}
	
	// Returns the best score in the list
	public double getBestScore() {
		return mBestScore;
	}
}
