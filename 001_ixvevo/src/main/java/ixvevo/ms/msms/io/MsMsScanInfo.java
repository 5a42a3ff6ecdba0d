package ixvevo.ms.msms.io;

import java.io.Serializable;

import ixvevo.ms.msms.dbengines.DbEngineScoring;

public final class MsMsScanInfo implements Serializable {
	/**
	 * Kept fixed so that stored instances can still be read back. Any change to the fields must
	 * keep the serialized form compatible.
	 */
	private static final long serialVersionUID = 5898996249686291306L;
	public int mQueryCount,
		//queries with score over threshold
		mQueryOverThreshCount,
		//number of queries assigned to db seqs.
		mQueryAssignedToSeqCount,
		//number of queries assigned to more than one sequence
		mQueryAssignedToMultSeqCount; 
	//peptides number and peptides and proteins assigned to db seqs.
	public int mPeptideCount, mPeptideAssignedToSeqCount, mPeptideAssignedToProtCount;
	public int mProteinCount;
	
	/**
	 * Default constructor
	 */
	public MsMsScanInfo() {
		mQueryCount = 0;
		mQueryOverThreshCount = 0;
		mQueryAssignedToSeqCount = 0;
		mQueryAssignedToMultSeqCount = 0;
		mPeptideCount = 0;
		mPeptideAssignedToSeqCount = 0;
		mPeptideAssignedToProtCount = 0;
		mProteinCount = 0;
	}
	
	/**
	 * Copy constructor
	 * @param scanInfo
	 */
	public MsMsScanInfo(MsMsScanInfo scanInfo) {
		// All counters are ints, so the copy shares no state with the source. A new counter must
		// be added here, in the default constructor and in equals.
		mQueryCount = scanInfo.mQueryCount;
		mQueryOverThreshCount = scanInfo.mQueryOverThreshCount;
		mQueryAssignedToSeqCount = scanInfo.mQueryAssignedToSeqCount;
		mQueryAssignedToMultSeqCount = scanInfo.mQueryAssignedToMultSeqCount;
		mPeptideCount = scanInfo.mPeptideCount;
		mPeptideAssignedToSeqCount = scanInfo.mPeptideAssignedToSeqCount;
		mPeptideAssignedToProtCount = scanInfo.mPeptideAssignedToProtCount;
		mProteinCount = scanInfo.mProteinCount;
	}
	
	/**
	 * Returns a string representation of the object. In general, the toString method
	 * returns a string that "textually represents" this object. The result should
	 * be a concise but informative representation that is easy for a person to read.
	 */
	public String toString() {
		// Every entry starts with a newline, so the text begins with an empty line.
		StringBuffer str = new StringBuffer("");
		str.append("\nQueries: " + String.valueOf(mQueryCount));
		str.append("\nQueries with score over threshold: " + String.valueOf(mQueryOverThreshCount));
		str.append("\nQueries assigned to seq.: " + String.valueOf(mQueryAssignedToSeqCount) +
				  " (" + String.valueOf(mQueryAssignedToMultSeqCount) + " to multiple sequences)");
		str.append("\nPeptides: " + String.valueOf(mPeptideCount));
		str.append("\nPeptides assigned to seq.: " + String.valueOf(mPeptideAssignedToSeqCount));
		str.append("\nPeptides assigned to prot.: " + String.valueOf(mPeptideAssignedToProtCount));
		str.append("\nProteins: " + String.valueOf(mProteinCount));
		return str.toString();
	}
	
	/**
	 * Shorter report that leaves out the peptide count and the peptides assigned to proteins. The
	 * threshold line appears only when the score method is not -1; with threshold 20 it reads
	 * "≥20", or "≤20" for method 5.
	 */
	public String toString(MsMsScanConfig scanConfig) {
		StringBuffer str = new StringBuffer("");
		str.append("\n  queries: " + mQueryCount);
		//keep in mind that score building and thresholding is not mandatory
		if (scanConfig.mPeptideScoreMethod != DbEngineScoring.SCORE_NONE) {
			//score method 5 is thresholded from above, all others from below
			str.append("\n  queries with " + DbEngineScoring.getScoreName(scanConfig.mPeptideScoreMethod) + 
					   " " + ((scanConfig.mPeptideScoreMethod != DbEngineScoring.SCORE_EVALUE) ? "\u2265" : "\u2264") + scanConfig.mPeptideScoreThreshold + ": " 
					   + mQueryOverThreshCount); 
		}
		str.append("\n  queries with assigned sequences: " + mQueryAssignedToSeqCount + 
				  " (" + mQueryAssignedToMultSeqCount + " with multiple sequences)");
		str.append("\n  peptides with assigned sequences: " + mPeptideAssignedToSeqCount);
		str.append("\n  proteins: " + mProteinCount);
		return str.toString();
	}
	
	//---------------------------------------------------------------------------
	
	/**
	 * equals()
	 * Indicates whether some other object is "equal to" this one.
	 * Prints every differing field.
	 * @param obj the reference object with which to compare.
	 * @return true if this object is the same as the obj argument, false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		// Expects obj to be a non-null MsMsScanInfo, since it is cast before any field is read.
		MsMsScanInfo scanInfo = (MsMsScanInfo)obj;
		boolean result = true;
		// Checks go on after a mismatch so that every differing counter is printed as name, own
		// value and other value, and the result is false if any one differs.
		if (mQueryCount != scanInfo.mQueryCount) {
			result = false;
			System.out.println("mQueryCount " + mQueryCount + " " + scanInfo.mQueryCount);
		}
		if (mQueryOverThreshCount != scanInfo.mQueryOverThreshCount) {
			result = false;
			System.out.println("mQueryOverThreshCount " + mQueryOverThreshCount + " " + scanInfo.mQueryOverThreshCount);
		}
		if (mQueryAssignedToSeqCount != scanInfo.mQueryAssignedToSeqCount) {
			result = false;
			System.out.println("mQueryAssignedToSeqCount " + mQueryAssignedToSeqCount + " " + scanInfo.mQueryAssignedToSeqCount);
		}
		if (mQueryAssignedToMultSeqCount != scanInfo.mQueryAssignedToMultSeqCount) {
			result = false;
			System.out.println("mQueryAssignedToMultSeqCount " + mQueryAssignedToMultSeqCount + " " + scanInfo.mQueryAssignedToMultSeqCount);
		}
		if (mPeptideCount != scanInfo.mPeptideCount) {
			result = false;
			System.out.println("mPeptideCount " + mPeptideCount + " " + scanInfo.mPeptideCount);
		}
		if (mPeptideAssignedToSeqCount != scanInfo.mPeptideAssignedToSeqCount) {
			result = false;
			System.out.println("mPeptideAssignedToSeqCount " + mPeptideAssignedToSeqCount + " " + scanInfo.mPeptideAssignedToSeqCount);
		}
		if (mPeptideAssignedToProtCount != scanInfo.mPeptideAssignedToProtCount) {
			result = false;
			System.out.println("mPeptideAssignedToProtCount " + mPeptideAssignedToProtCount + " " + scanInfo.mPeptideAssignedToProtCount);
		}
		if (mProteinCount != scanInfo.mProteinCount) {
			result = false;
			System.out.println("mProteinCount " + mProteinCount + " " + scanInfo.mProteinCount);
		}
		return result;
	}
}
