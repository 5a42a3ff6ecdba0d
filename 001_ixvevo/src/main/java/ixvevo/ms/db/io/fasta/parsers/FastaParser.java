package ixvevo.ms.db.io.fasta.parsers;

import ixvevo.ms.db.io.fasta.FastaRecord;

public abstract class FastaParser
{
	/******************************** PUBLIC METHODS ********************************/
	
	/**
	 * Parses and returns a FastaRecord according to the DB specific parser
	 * 
	 * @param description the description of the fasta record
	 * @return the corresponding instance FastaRecord
	 */
	public abstract FastaRecord parseRecord(
		String description);
}
