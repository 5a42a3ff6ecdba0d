package ixvevo.ms.db.tair;

import java.io.Serializable;

import ixvevo.ms.db.io.fasta.FastaRecord;

public final class TairFastaRecord
	extends FastaRecord
	implements Serializable
{
	/********************************** ATTRIBUTES **********************************/

	// Serializable UID
	private static final long serialVersionUID = -7077063664330529321L;
	
	// Default regular expressions for id and name
	public static final String TAIR_REGEXPR_ID	= ">([^\\| ]*)";
	public static final String TAIR_REGEXPR_NAME = "Symbols:| (.*)";
	
	/********************************* CONSTRUCTORS *********************************/

	/**
	 * Constructor for TairFastaRecord
	 * 
	 * @param description the fasta description
	 */
	public TairFastaRecord(String description)
	{
		// Initialise super class
		super(description);
		
		mDb = 4;
	}
	
	/**
	 * Constructor for TairFastaRecord
	 * 
	 * @param fastaRecord the fasta record
	 */
	public TairFastaRecord(
		FastaRecord fastaRecord)
	{
		// Initialise super class
		super(fastaRecord);
		
		mDb = 4;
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
			mTaxonomy = "Arabidopsis thaliana";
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
	 * Parses the identifier definition according to the tair specifications
	 * 
	 * @return the identifier string
	 */
	private String parseId()
	{
		String id = null;
		int index = 0;
		
		if( (index = mDescription.indexOf("|")) != -1 )
		{
			id = mDescription.substring(1, index).trim();
		}
		
		return id;
	}

	/**
	 * Parses the name definition according to the tair specifications
	 * 
	 * @return the name string
	 */
	private String parseName()
	{
		String name = null;
		String line = null;
		int index = 0;
		
		// The name is the third '|' separated descriptor, following the identifier and the symbols
		
		if( (index = mDescription.indexOf("|")) != -1 )
		{
			line = mDescription.substring(index+1).trim();
			
			if( (index = line.indexOf("|")) != -1 )
			{
				line = line.substring(index+1).trim();
				
				if( (index = line.indexOf("|")) != -1 )
				{
					name = line.substring(0, index).trim();
				}
			}
		}
		
		return name;
	}
	
	/**
	 * Parses the gene definition according to the tair specifications
	 * 
	 * @return the gene string
	 */
	private String parseGene()
	{
		String geneName = null;
		int index = -1;
		
		if( (index = mDescription.indexOf("Symbols:")) != -1 )
		{
			geneName = mDescription.substring(index+8);
			
			if( (index = geneName.indexOf("|")) != -1)
			{
				geneName = geneName.substring(0, index).trim();
			}
		}
		
		return geneName;
	}
}
