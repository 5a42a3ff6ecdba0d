package ixvevo.ms.msms;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileReader;

/**
 * This class can be used to read in an external fragmentation rules file.
 */
final class MsMsFragmentationRulesReader extends MScanTextFileReader {
	
	// The map of named fragmentation rules, filled in by the reader
	LinkedHashMap<String, MsMsFragmentationRules> mMap = null;
	
	/**
	 * Creates an MsMsFragmentationRules reader.
	 * @param filename the name of the file to read
 	 * @param isJarResource <code>true</code> if the filename is to be interpreted as
	 * 		a text input stream opened from a resource
	 * @param map the map of named fragmentation rules to fill in
	 * @throws MScanException if the specified fragmentation rules
	 *     file cannot be opened
	 */
	public MsMsFragmentationRulesReader(String filename, boolean isJarResource, LinkedHashMap<String,
		MsMsFragmentationRules> map) throws MScanException {
		super(filename, isJarResource, "fragmentation rules");
		
		// The reader writes straight into the caller's map, so entries stored before an error
		// remain there.
		this.mMap = map;
	}
	
	/**
	 * Reads the library file.
	 */
	public void readFile() throws MScanException {
		String line = null;
		String title = null;
		StringTokenizer tokenizer = null;
		MsMsFragmentationRules rules = null;
		
		this.openFile();
		
		try {
			while ((line = this.readLine()) != null) {
				line = line.trim();
				
				// skip empty lines and comments
				if ((line.length() > 0) && !line.startsWith("#")) {
					if (line.startsWith("title:")) {
						// The key is everything after the first colon, untrimmed: "title: ESI" is
						// stored as " ESI". A new title discards any block not yet closed by "*".
						title = line.substring(line.indexOf(":") + 1);
						rules = new MsMsFragmentationRules(false);
					}
					// only lines starting with a digit are rule indices, so the
					// "minInternalMass" and "maxInternalMass" entries are not taken for them
					else if (Character.isDigit(line.charAt(0)) && (rules != null)) {
						tokenizer = new StringTokenizer(line);
						
						if (tokenizer.countTokens() >= 1) {
							rules.setRule(Integer.parseInt(tokenizer.nextToken()) - 1, true);
						}
					}
					
					if (line.startsWith("minInternalMass")) {
						tokenizer = new StringTokenizer(line);
						
						if (tokenizer.countTokens() > 1) {
							tokenizer.nextToken(); // 'minInternalMass'
							rules.setMinInternalMass(Double.parseDouble(tokenizer.nextToken()));
						}
					}
					
					if (line.startsWith("maxInternalMass")) {
						tokenizer = new StringTokenizer(line);
						
						if (tokenizer.countTokens() > 1) {
							tokenizer.nextToken(); // 'maxInternalMass'
							rules.setMaxInternalMass(Double.parseDouble(tokenizer.nextToken()));
						}
					}
					else if (line.startsWith("*") && (title != null) && (rules != null)) {
						this.mMap.put(title, rules);
						
						title = null;
						rules = null;
					}
				}
			}
		}
		catch (IOException ioe) {
			throw new MScanException(ioe.getMessage());
		}
		finally {
			this.closeFile();
		}
	}
	
}
