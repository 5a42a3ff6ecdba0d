package ixvevo.ms.db.sgd;

public class SgdTools 
{
	/********************************** ATTRIBUTES **********************************/

	// Mapping information
	private static final String[] MAPPING =
	{
		"SGD", 
		"SGD_ID", 
		"b"
	};
	
	// Base strings for http query
	private static final String BASE_STRING = "http://www.yeastgenome.org/cgi-bin/locus.fpl?dbid=";
	// Base string for fasta id
	private static final String FASTA_ID	= "sgd|";
	
	// Download url of the Sgd database
	private static final String DOWNLOAD_STRING = "https://downloads.yeastgenome.org/sequence/S288C_reference/orf_protein/orf_trans.fasta.gz";
	
	/********************************* CONSTRUCTORS *********************************/

	/**
	 * Constructor for SgdTools
	 */
	private SgdTools()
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
	 * Returns an http query for the Sgd identifier
	 * 
	 * @param id the Sgd protein identifier
	 * 
	 * @return an http query for the Sgd identifier
	 */
	public static String getHttpQuery(String id)
	{
		String sgdQuery = null;
		
		if(id != null)
		{
			sgdQuery = new String(BASE_STRING + id);
		}
		
		return sgdQuery;
	}

	/**
	 * Returns the query string for downloading the Sgd database
	 * 
	 * @return the query string for downloading the Sgd database
	 */
	public static String getDownloadQuery()
	{
		return DOWNLOAD_STRING;
	}
}
