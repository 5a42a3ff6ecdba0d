package ixvevo.ms.db.ipi;

import java.io.Serializable;

import ixvevo.ms.db.io.fasta.FastaRecord;

public class IpiFastaRecord
	extends FastaRecord
	implements Serializable
{
	/********************************** ATTRIBUTES **********************************/

	// Serializable UID
	private static final long serialVersionUID = -6631262076597396506L;
	// Default regular expressions for id and name
	public static final String IPI_REGEXPR_ID	= "IPI:([^\\| .]*)";
	public static final String IPI_REGEXPR_NAME	= "[^ ]* (.*)";
	
	/********************************* CONSTRUCTORS *********************************/

	/**
	 * Constructor for IpiFastaRecord
	 * 
	 * @param description the fasta description
	 */
	public IpiFastaRecord(String description)
	{
		// Initialise super class
		super(description);
		
		mDb = 5;
	}

	/**
	 * Constructor for IpiFastaRecord
	 * 
	 * @param fastaRecord the fasta record
	 */
	public IpiFastaRecord(FastaRecord fastaRecord)
	{
		// Initialise super class
		super(fastaRecord);
		
		mDb = 5;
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
			mTaxonomy = parseTaxonomy();
			mSymbol = parseGene();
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
	 * Parses the identifier definition according to the ipi specifications
	 * 
	 * @return the identifier string
	 */
	private String parseId()
	{
		String id = null;
		int index = 0;
		
		if( (index = mDescription.indexOf("IPI:")) != -1 )
		{
			id = mDescription.substring(index+4, mDescription.indexOf("|", index+4));
		}
		
		return id;
	}
	
	/**
	 * Parses the name definition according to the ipi specifications
	 * 
	 * @return the name string
	 */
	private String parseName()
	{
		String name = null;
		int index = 0;
		
		if( (index = mDescription.indexOf("Gene_Symbol=")) != -1 )
		{
			name = mDescription.substring(mDescription.indexOf(" ", index)).trim();
		}
		
		return name;
	}
	
	/**
	 * Parses the gene definition according to the ipi specifications
	 * 
	 * @return the gene string
	 */
	private String parseGene()
	{
		String name = null;
		int index = 0;
		
		if( (index = mDescription.indexOf("Gene_Symbol=")) != -1 )
		{
			name = mDescription.substring(index+12, mDescription.indexOf(" ", index)).trim();
		}
		
		if(name != null && name.equals("-"))
		{
			name = "";
		}
		
		return name;
	}

	/**
	 * Parses the taxonomy definition according to the ipi specifications
	 * 
	 * @return the taxonomy string
	 */
	private String parseTaxonomy()
	{
		String name = null;
		int index = 0;
		
		if( (index = mDescription.indexOf("Tax_Id=")) != -1 )
		{
			name = mDescription.substring(index+7, mDescription.indexOf(" ", index)).trim();
		}
		
		if(name != null && name.equals("-"))
		{
			name = "";
		}
		
		return name;
	}
}
