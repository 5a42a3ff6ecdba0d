package ixvevo.ms.msms.dbengines;

import java.util.HashSet;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.Protein;

/**
 * Class representing a candidate for database search of a peptide
 * spectrum. A candidate is a peptide (i.e. an amino acid
 * sequence) occured in one or more proteins.
 */
public class DbEngineCandidate {
	
	// The peptide (i.e. the amino acid sequence without any indication of provenance)
	private AminoAcidSequence mSequence = null;
	// The protein list (containing all proteins where the peptide occurs)
	private HashSet<Protein> mProteins = null;
	
	// Computed score for this candidate (default to -100001)
	private double mScore = DbEngineScoring.NA;
	
	// Constructor with only a peptide (without provenance)
	public DbEngineCandidate(AminoAcidSequence peptide) {
		
		mSequence = peptide;
		
		mProteins = new HashSet<Protein>();
	}
	
	// Constructor with only an initial peptide/protein pair
	public DbEngineCandidate(AminoAcidSequence peptide, Protein protein) {
		
		mSequence = peptide;
		
		mProteins = new HashSet<Protein>();
		mProteins.add(protein);
	}
	
	/**
	 * Equality and hash use only the sequence, so candidates for the same peptide are equal
	 * whatever their proteins or score.
	 */
	public AminoAcidSequence getSequence() { return mSequence; }
	public double getScore() { return mScore; }
	/**
	 * This returns the live set, so changes made to it alter this candidate.
	 */
	public HashSet<Protein> getProteins() { return mProteins; }

	
	// Adds a new protein hit to the internal list
	public boolean addProtein(Protein protein) {
		return mProteins.add(protein);
	}
	
	public void setProteins(HashSet<Protein> proteins) { 
		
		if(proteins != null)
			mProteins = new HashSet<Protein>(proteins);
		else
			mProteins = new HashSet<Protein>();
	}
	
	// Set the score for this candidate given the query (called in the scoring step)
	public void setScore(double score) {
		mScore = score;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mSequence == null) ? 0 : mSequence.hashCode());

		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
			
		if (getClass() != obj.getClass())
			return false;
			
		DbEngineCandidate other = (DbEngineCandidate) obj;
				
		if (mSequence == null) {
			if (other.mSequence != null)
				return false;
		}
		else if (!mSequence.equals(other.mSequence))
			return false;
		
		return true;

	}
	
	@Override
	public String toString() {
		return "(" + mSequence + "=" + mScore + ")";
	}

}
