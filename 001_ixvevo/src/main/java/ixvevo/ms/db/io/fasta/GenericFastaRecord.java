package ixvevo.ms.db.io.fasta;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericFastaRecord 
	extends FastaRecord
	implements Serializable 
{
	/********************************** ATTRIBUTES **********************************/

	// Serializable UID
	private static final long serialVersionUID = -2272156289297432393L;
	// Default regular expressions for id and name
	public static final String GENERIC_REGEXPR_ID	= ">([^\\| ]*)";
	public static final String GENERIC_REGEXPR_NAME	= "[^ ]* (.*)";
	
	// Regular expressions for id and name
	private String	mIdRegExp = null;
	private String	mNameRegExp = null;
	
	/********************************* CONSTRUCTORS *********************************/

	/**
	 * Constructor for GenericFastaRecord
	 * 
	 * @param description the fasta description
	 * @param idRegExp the regular expression for id
	 * @param nameRegExp the regular expression for name
	 */
	public GenericFastaRecord(
		String description,
		String idRegExp,
		String nameRegExp)
	{
		// Initialise super class
		super();
		
		mDb = 0;
		
		mIdRegExp = idRegExp;
		mNameRegExp = nameRegExp;
		
		// Set the description
		setDescription(description);
		// Set the sequence
		setSequence("");
	}
	
	/**
	 * Constructor for GenericFastaRecord
	 * 
	 * @param description the fasta description
	 */
	public GenericFastaRecord(String description)
	{
		this(description, null, null);
	}
	
	/**
	 * Constructor for GenericFastaRecord
	 * 
	 * @param fastaRecord the fasta record
	 */
	public GenericFastaRecord(
		FastaRecord fastaRecord)
	{
		// Initialise super class
		super();
		
		mDb = 0;
		
		if(fastaRecord instanceof GenericFastaRecord)
		{
			mIdRegExp = ((GenericFastaRecord)fastaRecord).mIdRegExp;
			mNameRegExp = ((GenericFastaRecord)fastaRecord).mNameRegExp;
		}
		
		// Set the description
		setDescription(fastaRecord.getDescription());
		// Set the sequence
		setSequence(fastaRecord.getSequence());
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
		Pattern pattern = null;
		Matcher matcher = null;
		
		String regExp = null;
		
		// Check if the description if properly initialised
		if(mDescription != null)
		{
			// Get the regular expression
			regExp = mIdRegExp != null ? mIdRegExp : GENERIC_REGEXPR_ID;
			// Compile the id pattern
			pattern = Pattern.compile(regExp);
			// Match the id
			matcher = pattern.matcher(mDescription);
			if( matcher.find() &&
				matcher.groupCount() > 0)
			{
				mId = matcher.group(1);
			}
			
			// Check if a valid id was found
			if(mId == null)
			{
				mId = mDescription;
			}
			else
			{
				// Get the regular expression
				regExp = mNameRegExp != null ? mNameRegExp : GENERIC_REGEXPR_NAME;
				// Compile the name pattern
				pattern = Pattern.compile(regExp);
				// Match the name
				matcher = pattern.matcher(mDescription);
				
				if( matcher.find() &&
					matcher.groupCount() > 0)
				{
					mName = matcher.group(1);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ixvevo.ms.db.io.fasta.FastaRecord#createDescription()
	 */
	@Override
	protected void createDescription() 
	{
		StringBuffer description = null;
		
		// Check if the identifier is properly defined
		if(mId != null && mId.length() != 0)
		{
			description = new StringBuffer(">");
			description.append(mId);
	
			if(mName != null && mName.length() > 0)
			{
				description.append(" ");
				description.append(mName);
			}
			if(mTaxonomy != null && mTaxonomy.length() > 0)
			{
				description.append(" OS=");
				description.append(mTaxonomy);
			}
			if(mSymbol != null && mSymbol.length() > 0)
			{
				description.append(" GN=");
				description.append(mSymbol);
			}

			mDescription = description.toString();
		}
	}
}
