package ixvevo.ms.db.io.fasta.filters;

import ixvevo.ms.db.io.fasta.FastaRecord;

public interface FastaFilter 
{
	/**
	 * Defines the acceptance criteria for a fasta record
	 * 
	 * @param record the FastaRecord to evaluate
	 * 
	 * @return true if it should be taken into account or false otherwise
	 */
	public boolean accept(
		FastaRecord record);
}
