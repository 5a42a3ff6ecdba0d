package ixvevo.ms.db.sgd;

import java.io.Serializable;

import ixvevo.ms.db.io.fasta.FastaRecord;

public class SgdFastaRecord 
	extends FastaRecord
	implements Serializable 
{
	/********************************** ATTRIBUTES **********************************/

	// Serializable UID
	private static final long serialVersionUID = -6528329758273288356L;
	// Default regular expressions for id and name
	public static final String SGD_REGEXPR_ID	= "SGDID:([^,]*)";
	public static final String SGD_REGEXPR_NAME	= ", (.*)";
	
	/********************************* CONSTRUCTORS *********************************/

	/**
	 * Constructor for SgdFastaRecord
	 * 
	 * @param description the fasta description
	 */
	public SgdFastaRecord(String description)
	{
		// Initialise super class
		super(description);
		
		mDb = 3;
	}
	
	/**
	 * Constructor for SgdFastaRecord
	 * 
	 * @param fastaRecord the fasta record
	 */
	public SgdFastaRecord(
		FastaRecord fastaRecord)
	{
		// Initialise super class
		super(fastaRecord);
		
		mDb = 3;
	}
	
	/******************************** PUBLIC METHODS ********************************/
	
	/*
	 * (non-Javadoc)
	 * @see ixvevo.ms.db.io.fasta.FastaRecord#setSequence(java.lang.String)
	 */
	@Override
	public void setSequence(String sequence)
	{
		if(sequence.endsWith("*"))
		{
			super.setSequence(sequence.substring(0, sequence.length()-1));
		}
		else
		{
			super.setSequence(sequence);
		}
	}
	
	/******************************* PROTECTED METHODS ******************************/
	
	/*
	 * (non-Javadoc)
	 * @see ixvevo.ms.db.io.fasta.FastaRecord#parseDescription()
	 */
	@Override
	protected void parseDescription() 
	{
		// Check if the description if properly initialised
		if(mDescription != null)
		{
			mId = parseId();
			mName = parseName();
			mSymbol = parseGene();
			mTaxonomy = "Saccharomyces cerevisiae";
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ixvevo.ms.db.io.fasta.FastaRecord#createDescription()
	 */
	@Override
	protected void createDescription() 
	{
	}
	
	/********************************* PRIVATE METHODS ******************************/

	/**
	 * Parses the identifier definition according to the sgd specifications
	 * 
	 * @return the identifier string
	 */
	private String parseId()
	{
		String id = null;
		int index = 0;
		
		if( (index = mDescription.indexOf("SGDID:")) != -1 )
		{
			id = mDescription.substring(index+6, mDescription.indexOf(",", index+6));
		}
		
		return id;
	}
	
	/**
	 * Parses the name definition according to the sgd specifications
	 * 
	 * @return the name string
	 */
	private String parseName()
	{
		String name = null;
		int index = 0;
		
		if( (index = mDescription.indexOf("\"")) != -1 )
		{
			name = mDescription.substring(index+1, mDescription.indexOf("\"", index+1));
		}
		
		return name;
	}
	
	/**
	 * Parses the gene definition according to the sgd specifications
	 * 
	 * @return the gene string
	 */
	private String parseGene()
	{
		String name = null;
		int index = 0;
		
		if( (index = mDescription.indexOf(" ")) != -1 )
		{
			name = mDescription.substring(index, mDescription.indexOf(" ", index+1)).trim();
		}
		
		return name;
	}
}
