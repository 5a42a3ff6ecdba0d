package ixvevo.ms.db.uniprot;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.system.MScanNetTools;

/**
 * Provides some methods for the UNIPROT database, using the UNIPROT
 * (https://uniprot.org/) web-service.
 */
public final class UniprotTools {

	// Base string for all requests; the system property ixvevo.uniprot.base points it elsewhere
	private static final String BASE_STRING = System.getProperty("ixvevo.uniprot.base", "https://www.uniprot.org/");

	// Base string for observing the information set of a specific UNIPROT
	// entry by its SP identifier (via HTTP links)
	private static final String HTTP_STRING = BASE_STRING + "uniprot/";

	// Base string used for obtaining the FASTA set of one UNIPROT entries by
	// specifying a SP identifier
	private static final String FASTA_STRING_SINGLE = BASE_STRING + "uniprot/";

	// Base string used for obtaining the FASTA set of multiple UNIPROT entries
	// by specifying a SP identifier
	private static final String FASTA_STRING_MULTIPLE = BASE_STRING + "uploadlists/";

	// Database download locations
	public static final String SWISSPROT_DOWNLOAD_STRING = "ftp://ftp.uniprot.org/pub/databases/uniprot/current_release/knowledgebase/complete/uniprot_sprot.fasta.gz";
	public static final String TREMBL_DOWNLOAD_STRING = "ftp://ftp.uniprot.org/pub/databases/uniprot/current_release/knowledgebase/complete/uniprot_trembl.fasta.gz";

	// Header identifying fasta entries as UNIPROT entries
	private static final String FASTA_ID = "sp|";

	// Fetch block size
	private static final int FASTA_FETCH_BLOCK = 100;

	// Id used for mapping
	private static final String[] MAPPING = new String[] { "UniProtKB AC", "ACC", "t" };

	/**
	 * Instantiates a new uniprot tools.
	 */
	private UniprotTools() {
	}

	/**
	 * Gets the fasta id.
	 * 
	 * @return the fasta id
	 */
	public static String getFastaId() {
		return FASTA_ID;
	}

	/**
	 * Gets the fasta fetch block.
	 * 
	 * @return the fasta fetch block
	 */
	public static int getFastaFetchBlock() {
		return FASTA_FETCH_BLOCK;
	}

	/**
	 * Gets the mapping info.
	 * 
	 * @return the mapping info
	 */
	public static String[] getMappingInfo() {
		return MAPPING;
	}

	/**
	 * Constructs a valid UNIPROT download query.
	 * 
	 * @param sp
	 *            database option
	 * @return the database download query
	 */
	public static String getDownloadQuery(boolean sp) {
		if (sp) {
			return SWISSPROT_DOWNLOAD_STRING;
		} else {
			return TREMBL_DOWNLOAD_STRING;
		}
	}

	/**
	 * Constructs a valid UNIPROT fasta query for using via HTTP.
	 * 
	 * @param ids
	 *            UNIPROT SP identifiers
	 * @return the fasta query
	 */
	public static String getFastaQuery(Vector<String> ids) {
		String id = null;
		String fastaQuery = null;
		StringBuffer idSb = null;
		int idsCount = -1;

		// Get ids and form a query
		if ((ids != null) && ((idsCount = ids.size()) > 0)) {
			// Ids are joined with "+", so [P1, P2] gives "P1+P2". Null and empty entries are
			// skipped.
			idSb = new StringBuffer("");
			for (int i = 0; i < idsCount; i++) {
				id = ids.get(i);
				if ((id != null) && (id.length() > 0)) {
					if (idSb.length() > 0) {
						idSb.append("+");
					}
					idSb.append(id);
				}
			}
			if (idSb.length() != 0) {
				// The single or multiple form is chosen from the vector size, which counts skipped
				// entries too.
				fastaQuery = getFastaQuery(idSb.toString(), ids.size() > 1);
			}
			return fastaQuery;
		} else {
			// A null or empty vector gives null.
			return fastaQuery;
		}
	}

	/**
	 * Constructs a valid UNIPROT fasta query for using via HTTP.
	 * 
	 * @param ids
	 *            UNIPROT SP identifiers
	 * @param multiple
	 *            should be true for requesting multiple UNIPROT entries
	 * @return the fasta query
	 */
	public static String getFastaQuery(String ids, boolean multiple) {
		String mappingQuery = null;
		String tool = "uniprot";
		ParameterNameValue[] params = null;

		if (ids != null) {
			// The query value is left unencoded so "+" between ids still acts as a separator. With
			// multiple set the result is BASE_STRING +
			// "uploadlists/?query=P1+P2&format=fasta&from=ACC&to=ACC". A single request carries
			// only query and format.
			try {
				// Create the parameter name-value pairs
				params = new ParameterNameValue[multiple ? 4 : 2];

				// Build the list of parameters
				params[0] = new ParameterNameValue("query", ids, false);
				params[1] = new ParameterNameValue("format", "fasta");
				if (multiple) {
					tool = "uploadlists";
					params[2] = new ParameterNameValue("from", "ACC");
					params[3] = new ParameterNameValue("to", "ACC");
				}

				// Build a query
				mappingQuery = getQuery(tool, params);
			} catch (UnsupportedEncodingException uee) {
				// Callers get null on an encoding failure, the same as for null ids.
				mappingQuery = null;
			}
		}

		return mappingQuery;
	}

	/**
	 * Constructs a valid UNIPROT query for using via HTTP.
	 * 
	 * @param id
	 *            UNIPROT SP identifier
	 */
	public static String getHttpQuery(String id) {
		String spQuery = null;

		if (id != null) {
			// Build the UNIPROT query
			spQuery = new String(HTTP_STRING + id);
		}

		return spQuery;
	}

	/**
	 * Constructs a valid UNIPROT query for using via text.
	 * 
	 * @param id
	 *            UNIPROT SP identifier
	 * @return the text query
	 */
	public static String getTextQuery(String id) {
		String textQuery = null;

		if (id != null) {
			// Build the UNIPROT query
			textQuery = new String(HTTP_STRING + id + ".txt");
		}

		return textQuery;
	}

	/**
	 * Gets the ID mapping.
	 * 
	 * @param mapFromStr
	 *            mapping from
	 * @param mapToStr
	 *            mapping to
	 * @param ids
	 *            the ids
	 * @return the ID mapping
	 * @throws MScanException
	 *             if the mapping query cannot be built
	 */
	public static LinkedHashMap<String, Vector<String>> getIdMapping(String mapFromStr, String mapToStr, String ids) throws MScanException {
		LinkedHashMap<String, Vector<String>> mapping = null;
		Vector<String> mappingList = null;
		String mappingQuery = null;
		String httpResult = null;
		String key = null, value = null;
		String[] lines = null;
		StringTokenizer tokenizer = null;

		// Obtain HTTP result
		if ((mappingQuery = getMappingQuery(mapFromStr, mapToStr, ids)) != null) {
			httpResult = MScanNetTools.httpRetrive(mappingQuery);

			// Parse results
			lines = httpResult.split("\n");

			mapping = new LinkedHashMap<String, Vector<String>>();
			// Expects tab output with one "from to" pair per line. A header starting with "From"
			// and ending with "To" is skipped only on the first line.
			for (int i = 0; i < lines.length; i++) {
				// Skip header
				if ((i == 0) && lines[i].startsWith("From") && lines[i].endsWith("To")) {
					continue;
				} else {
					tokenizer = new StringTokenizer(lines[i]);
					// Lines without exactly two whitespace-separated tokens, such as blank lines
					// or values containing spaces, are printed and left out of the map.
					if (tokenizer.countTokens() == 2) {
						key = tokenizer.nextToken();
						value = tokenizer.nextToken();

						// Create mapping
						if ((mappingList = mapping.get(key)) == null) {
							mappingList = new Vector<String>();
						}
						// A key may map to several targets. Duplicate targets are dropped and the
						// first-seen order is kept.
						if (mappingList.indexOf(value) == -1) {
							mappingList.add(value);
						}
						// Putting an existing key again does not move it, because LinkedHashMap
						// keeps the order of first insertion.
						mapping.put(key, mappingList);
					} else {
						System.out.println(lines[i]);
					}
				}
			}
		} else {
			// A null from, to or ids gives a null query, which is reported here as an exception
			// rather than as an empty map.
			throw new MScanException("Mapping query error");
		}

		return mapping;
	}

	/**
	 * Constructs a valid UNIPROT mapping query for using via HTTP.
	 * 
	 * @param from
	 *            the initial field
	 * @param to
	 *            the target field
	 * @param ids
	 *            the set of ids
	 */
	public static String getMappingQuery(String from, String to, String ids) {
		String mappingQuery = null;
		ParameterNameValue[] params = null;

		// All three values are required and encoded, so the spaces between ids become '+'.
		if ((from != null) && (to != null) && (ids != null)) {
			try {
				// Create the parameter name-value pairs
				params = new ParameterNameValue[4];

				// Build the list of parameters
				params[0] = new ParameterNameValue("from", from);
				params[1] = new ParameterNameValue("to", to);
				params[2] = new ParameterNameValue("format", "tab");
				params[3] = new ParameterNameValue("query", ids);

				// Build a mapping query
				mappingQuery = getQuery("mapping", params);
			} catch (UnsupportedEncodingException uee) {
				mappingQuery = null;
			}
		}

		return mappingQuery;
	}

	/**
	 * Form a URI query string
	 * 
	 * @param tool
	 *            tool used
	 * @param params
	 *            parameter set
	 * @return the query
	 */
	public static String getQuery(String tool, ParameterNameValue[] params) {
		String location = null;
		// Names and values are appended exactly as ParameterNameValue stored them and joined with
		// '&' in array order. Tool "mapping" gives BASE_STRING + "mapping/?from=...". An empty
		// array leaves only the trailing "?".
		StringBuilder locationBuilder = new StringBuilder(BASE_STRING + tool + "/?");

		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				locationBuilder.append('&');
			}
			locationBuilder.append(params[i].getName()).append('=').append(params[i].getValue());
		}
		location = locationBuilder.toString();

		return location;
	}
}
