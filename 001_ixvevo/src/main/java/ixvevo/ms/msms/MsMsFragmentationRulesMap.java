package ixvevo.ms.msms;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ixvevo.common.MScanException;

/**
 * A utility class (it cannot be instantiated) to make available an
 * insertion-ordered list of named fragmentation rules to be used
 * by MS/MS search library methods.
 */
public final class MsMsFragmentationRulesMap {
	
	/**
	 * The default location for the fragmentation rules file.
	 */
	public static final String DEFAULT_RULES_HOME = "ixvevo/ms/msms/";
	
	/**
	 * The default fragmentation rules file.
	 */
	public static final String DEFAULT_RULES_FILE = "fragmentation_rules";
	
	// The list of fragmentation rules read; it is initialized by the static initializer
	private static LinkedHashMap<String, MsMsFragmentationRules> mMap = null;
	
	// We want to force 'mMap' to be initialized when the this class is used for 
	// the first time
	static {
		// A failed load is only printed and swallowed. Because updateMap creates the map before
		// reading, mMap is never null afterwards and holds at least "Default".
		try {
			MsMsFragmentationRulesMap.initMap();
		}
		catch (MScanException mse) {
			System.out.println("Error while initializing fragmentation rules map");
		}
	}
	
	/* A class that cannot be instantiated */
	private MsMsFragmentationRulesMap() {}
	
	/**
	 * Verifies if the map of fragmentation rules has been initialized.
	 * @return <code>true</code> if the map has been initialized, <code>false</code>
	 *     otherwise
	 */
	public static boolean isInitalized() {
		// This only tests that the map exists, so it is also true after a failed file read.
		if (MsMsFragmentationRulesMap.mMap != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Initializes the map of fragmentation rules from the specified file, or from
	 * the default resource if <code>filename</code> is <code>null</code>
	 * (and deleting any previous list of fragmentation rules).
	 * @param filename the library file to load
	 * @throws MScanException if the specified library file
	 * 		cannot be opened
	 */
	public static void initMap(String filename) throws MScanException {
		// Dropping the old map means the result holds only the new file's entries plus "Default".
		MsMsFragmentationRulesMap.mMap = null;
		
		MsMsFragmentationRulesMap.updateMap(filename);
	}
	
	/**
	 * Initializes the map of fragmentation rules from the default resource
	 * (and deleting any previous list of fragmentation rules).
	 * @throws MScanException if the default library file
	 * 		cannot be opened
	 */
	public static void initMap() throws MScanException {
		MsMsFragmentationRulesMap.initMap(null);
	}
	
	/**
	 * Updates the map of fragmentation rules from an external fragmentation
	 * rules file, or from the default resource if <code>filename</code> is
	 * <code>null</code> (without deleting any previous list of fragmentation rules).
	 * A "Default" entry is always present afterwards.
	 * @param filename the library file to load
	 * @throws MScanException if the specified library file
	 * 		cannot be opened
	 */
	public static void updateMap(String filename) throws MScanException {
		MsMsFragmentationRulesReader reader = null;
		
		try {
			if (MsMsFragmentationRulesMap.mMap == null) {
				MsMsFragmentationRulesMap.mMap = new LinkedHashMap<String, MsMsFragmentationRules>();
			}
			
			// A null filename loads "ixvevo/ms/msms/fragmentation_rules" as a resource. Any
			// other name is read as a file.
			if (filename == null) {
				reader = new MsMsFragmentationRulesReader(MsMsFragmentationRulesMap.DEFAULT_RULES_HOME
					+ MsMsFragmentationRulesMap.DEFAULT_RULES_FILE, true, MsMsFragmentationRulesMap.mMap);
			}
			else {
				reader = new MsMsFragmentationRulesReader(filename, false, MsMsFragmentationRulesMap.mMap);
			}
			
			reader.readFile();
		}
		catch (Exception e) {
			// Any failure becomes an MScanException carrying only the message. Entries read before
			// the failure stay in the map.
			throw new MScanException(e.getMessage());
		}
		finally {
			// This runs even on failure. It adds "Default" only when absent, so a file-defined
			// "Default" entry takes precedence.
			if (MsMsFragmentationRulesMap.mMap.get("Default") == null) {
				MsMsFragmentationRulesMap.mMap.put("Default", new MsMsFragmentationRules(true));
			}
		}
	}
	
	/**
	 * Returns the fragmentation rules associated with the specified name/description.
	 * @param name the name of fragmentation rules to retrieve
	 * @return the fragmentation rules, or <code>null</code> if no such name
	 *     exists
	 */
	public static MsMsFragmentationRules getRules(String name) {
		// Returns the shared instance held by the map, so changing it changes the stored entry.
		return MsMsFragmentationRulesMap.mMap.get(name);
	}
	
	/**
	 * Returns an array of all names/descriptions of fragmentation rules,
	 * in insertion order
	 * @return the array of names of fragmentation rules
	 */
	public static String[] getNames() {
		return MsMsFragmentationRulesMap.mMap.keySet().toArray(new String[MsMsFragmentationRulesMap.mMap.size()]);
	}
	
	/**
	 * Adds fragmentation rules to this map; an existing entry is only
	 * overwritten if <code>replace</code> is <code>true</code>.
	 * @param name the name/description of fragmentation rules to add
	 * @param rules the fragmentation rules to add
	 * @param replace if <code>true</code>, an existing set of fragmentation rules
	 * 		will be replaced
	 */
	public static void putRules(String name, MsMsFragmentationRules rules, boolean replace) {
		// A key mapped to null counts as absent and is always overwritten.
		if ((MsMsFragmentationRulesMap.mMap.get(name) == null) || replace) {
			MsMsFragmentationRulesMap.mMap.put(name, rules);
		}
	}
	
	/**
	 * Prints this map of fragmentation rules to standard output.
	 */
	public static void printMap() {
		Iterator<Map.Entry<String, MsMsFragmentationRules>> iterator = null;
		Map.Entry<String, MsMsFragmentationRules> entry = null;
		
		System.out.println("Number of rules: " + MsMsFragmentationRulesMap.mMap.size());
		
		iterator = MsMsFragmentationRulesMap.mMap.entrySet().iterator();
		
		while (iterator.hasNext()) {
			entry = iterator.next();
			System.out.println(entry.getKey() + ": " + entry.getValue().toString());
		}
	}
}
