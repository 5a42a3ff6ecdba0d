package ixvevo.ms.db.io.fasta.filters;

import ixvevo.ms.db.io.fasta.FastaRecord;

public class FastaOrganismFilter 
	implements FastaFilter
{
	/********************************** ATTRIBUTES **********************************/

	private String	mOrganism = "";
	private boolean mExclude = false;
	
	/********************************* CONSTRUCTORS *********************************/

	/**
	 * Constructor for FastaOrganismFilter
	 * 
	 * @param organism the organism to filter
	 * @param exclude true if the filter excludes the records of the target organism
	 */
	public FastaOrganismFilter(
		String organism, 
		boolean exclude)
	{
		mOrganism = organism;
		mExclude = exclude;
	}
	
	/**
	 * Constructor for FastaOrganismFilter
	 * 
	 * @param organism the organism to filter
	 */
	public FastaOrganismFilter(
		String organism)
	{
		this(organism, false);
	}
	
	/******************************** PUBLIC METHODS ********************************/
	
	/*
	 * (non-Javadoc)
	 * @see ixvevo.ms.db.io.fasta.filters.FastaFilter#accept(ixvevo.ms.db.io.fasta.FastaRecord)
	 */
	@Override
	public boolean accept(
		FastaRecord record) 
	{
		String organism = record.getOrganism();
		
		// Verify if the record is properly constructed
		if(organism == null || organism.isEmpty())
		{
			return false;
		}
		
		// verify if the record is accepted according to the filter mode and the organism
		if( (!mExclude && record.getOrganism().equals(mOrganism)) ||
			( mExclude && !record.getOrganism().equals(mOrganism)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
