package ixvevo.ms.db.tair;

public final class TairTools 
{
	/********************************** ATTRIBUTES **********************************/

	// Mapping information
	private static final String[] MAPPING =
	{
		"TAIR", 
		"TAIR_ID", 
		"b"
	};

	// Base strings for http query
	private static final String BASE_STRING = "http://www.arabidopsis.org/";
	private static final String HTTP_STRING = "http://www.arabidopsis.org//servlets/TairObject?type=locus&name=";
	// Base string for fasta id
	private static final String FASTA_ID	= "tair|";
	
	// Download url of the Tair database
	private static final String DOWNLOAD_STRING = "ftp://ftp.arabidopsis.org/home/tair/Sequences/blast_datasets/TAIR10_blastsets/TAIR10_pep_20101214_updated";
	
	/********************************* CONSTRUCTORS *********************************/

	/**
	 * Constructor for TairTools
	 */
	private TairTools()
	{
	}
	
	/******************************** PUBLIC METHODS ********************************/

	/**
	 * Returns a db mapping id information
	 * 
	 * @return a db mapping id information
	 */
	public static String[] getMappingInfo()
	{
		return MAPPING;
	}

	/**
	 * Returns the fasta database id
	 * 
	 * @return the fasta database id
	 */
	public static String getFastaId()
	{
		return FASTA_ID;
	}
	
	/**
	 * Returns an http query for the Tair identifier
	 * 
	 * @param id the Tair protein identifier
	 * 
	 * @return an http query for the Tair identifier
	 */
	public static String getHttpQuery(
		String id)
	{
		String query = null;
		int index = -1;

		if(id != null)
		{
			if( (index = id.indexOf(".")) != -1)
			{
				id = id.substring(0, index);
			}
			
			query = new String(HTTP_STRING + id);
		}
		
		return query;
	}

	/**
	 * Returns the query string for downloading the Tair database
	 * 
	 * @return the query string for downloading the Tair database
	 */
	public static String getDownloadQuery()
	{
		return DOWNLOAD_STRING;
	}
}
