package ixvevo.ms.mass;

import com.google.common.collect.RangeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;
import java.util.Vector;

import ixvevo.math.combination.Combination;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ui.MScanGuiTools;

import org.paukov.combinatorics.Factory;
import org.paukov.combinatorics.Generator;
import org.paukov.combinatorics.ICombinatoricsVector;

/*
 * Class to process PTMs
 */
public class PTMTools {

	/*
	 * Method to create a PTM object
	 */
	public static PTM getPTM(String ptmName, double mass) {
		
		// PTM object
		PTM ptm = null;
		
		// Check if the PTM is present
		if ((ptm = PTMMap.getPTM(ptmName)) == null) {
			// A registered name returns the registered object and ignores the mass. Only unknown
			// names get a new PTM with the given mass.
			ptm = new PTM(ptmName);
			ptm.setMonoMass(mass);
		}
		
		return ptm;
	}
	
	/*
	 * Method to create a PTM object
	 */
	public static PTM getPTM(String ptmName) {
		
		// Unknown names get mass 0.
		return getPTM(ptmName, 0);
	}
	
	/*
	 * Method to create PTMs list 
	 */
	public static PTM[] getPTMs(String[] ptmNames) {
		
		// PTMs array
		PTM[] ptms = null;
		
		// Check input data
		if (ptmNames != null && ptmNames.length > 0) {
			
			ptms = new PTM[ptmNames.length];
			for (int i = 0; i < ptmNames.length; i++) {
				ptms[i] = getPTM(ptmNames[i]);
			}
		}
		
		return ptms;
	}
	
	/*
	 * Method to create an array of PTM names from an array of PTM objects 
	 */
	public static String[] getPTMNames(PTM[] ptms) {
		
		// PTM names array
		String[] ptmNames = null;
		
		// Check input data
		if (ptms != null && ptms.length > 0) {
			
			ptmNames = new String[ptms.length];
			for (int i = 0; i < ptms.length; i++) {
				ptmNames[i] = ptms[i].getName();
			}
		}
		
		return ptmNames;
	}
	
	/*
	 * Method to create the full name of a ptm
	 */
	public static String createPtmFullName(String name, List<String> residues) {
		
		// Full name string
		StringBuffer str = new StringBuffer(name);
		str.append(" (");
		
		for (int i = 0; i < residues.size(); i++) {
			str.append(residues.get(i));
		}
			
		str.append(")");
				
		return str.toString();
	}
	
	/*
	 * Method to create the full name of a ptm
	 */
	public static String createPtmFullName(String name, String residue) {
		
		// Full name string
		StringBuffer str = new StringBuffer(name);
		str.append(" (");
		str.append(residue);
		str.append(")");
				
		return str.toString();
	}	
	
	/*
	 * Method to create a PTM names string
	 */
	public static String createPTMNamesString(PTM[] ptms, String separator, boolean sort) {
		
		// Variables definition 
		StringBuffer ptmsStr = null;
	
		// Create result string
		ptmsStr = new StringBuffer("");
		if (ptms != null) {
						
			// Sort ptms array
			if (sort) {
				// This sorts the caller's array in place, whereas the Vector overload sorts a
				// copy.
				Arrays.sort(ptms);
			}
			
			// Scan ptms array
			for (int i = 0; i < ptms.length; i++) {
				ptmsStr.append(ptms[i].getName());
				// The separator goes only between names, never after the last one.
				if (i < ptms.length - 1) {
					ptmsStr.append(separator);
				}
			}
		}
		
		return ptmsStr.toString();
	}
	
	/*
	 * Method to create a PTM names string
	 */
	public static String createPTMNamesString(PTM[] ptms) {
		
		return createPTMNamesString(ptms, ", ", false);
	}
	
	/*
	 * Method to create a PTM names string
	 */
	public static String createPTMNamesString(Vector<PTM> ptms, String separator, boolean sort) {
		
		// Variables definition 
		StringBuffer ptmsStr = null;
		Vector<PTM> sortedPtms = null;
	
		// Create result string
		ptmsStr = new StringBuffer("");
		if (ptms != null) {
			
			// Sort ptm list
			if (sort) {
				sortedPtms = new Vector<PTM>(ptms);
				Collections.sort(sortedPtms);
			}
			else {
				sortedPtms = ptms;
			}
			
			// Scan ptm list 
			for (int i = 0; i < ptms.size(); i++) {
				ptmsStr.append(sortedPtms.get(i).getName());
				if (i < sortedPtms.size() - 1) {
					ptmsStr.append(separator);
				}
			}
		}
		
		return ptmsStr.toString();
	}
	
	/*
	 * Method to create a PTM names string
	 */
	public static String createPTMNamesString(Vector<PTM> ptms) {
		
		return createPTMNamesString(ptms, ", ", false);
	}
	
	/*
	 * Method to decode a string containing a list of PTM names
	 */
	public static Vector<PTM> splitPTMNamesString(String ptmNamesStr, String separator) {
		
		// Variables definition 
		StringTokenizer tokenizer = null;
		String token = null;
		Vector<PTM> ptmsList = null;
		int ptmsCount = -1;
		
		// Check input data 
		if (ptmNamesStr != null) {
			
			// Create tokenizer
			tokenizer = new StringTokenizer(ptmNamesStr, separator);
			// A null string or one with no tokens returns null. Tokens that are blank after
			// trimming are skipped, which can leave an empty vector.
			if ((ptmsCount = tokenizer.countTokens()) > 0) {
			
				// Create ptms list
				ptmsList = new Vector<PTM>(ptmsCount);
				for (int i = 0; i < ptmsCount; i++) {
					token = tokenizer.nextToken().trim();
					if (token.length() > 0) {
						ptmsList.add(getPTM(token));
					}
				}
			}
		}
		
		return ptmsList;
	}
	
	/*
	 * Method to decode a string containing a list of PTM names
	 */
	public static Vector<PTM> splitPTMNamesString(String str) {
		
		return splitPTMNamesString(str, ",");
	}
	
	/*
	 * Method to decode a string containing a list of PTM sites
	 */
	public static Vector<String> splitPTMSitesString(String ptmSitesStr, String separator) {
		
		// Variables definition 
		StringTokenizer tokenizer = null;
		String token = null;
		Vector<String> sitesList = null;
		int sitesCount = -1;
		
		// Check input data 
		if (ptmSitesStr != null) {
			
			// Create tokenizer
			tokenizer = new StringTokenizer(ptmSitesStr, separator);
			if ((sitesCount = tokenizer.countTokens()) > 0) {
			
				// Create sites list
				sitesList = new Vector<String>(sitesCount);
				for (int i = 0; i < sitesCount; i++) {
					token = tokenizer.nextToken().trim();
					if (token.length() > 0) {
						sitesList.add(token);
					}
				}
			}
		}
		
		return sitesList;
	}
	
	/*
	 * Method to decode a string containing a list of PTM sites
	 */
	public static Vector<String> splitPTMSitesString(String ptmSitesStr) {
		
		// Sites are separated by single spaces.
		return splitPTMSitesString(ptmSitesStr, " ");
	}
	
	/*
	 * Method to create a PTM names html string
	 */
	public static String createPTMNamesHtmlString(Vector<PTM> ptms, String separator, boolean sort, PTMSymbolsMap symbolsMap) {
		
		// Variables definition 
		StringBuffer htmlStr = null;
		Vector<PTM> sortedPtms = null;
	
		// Create result string
		htmlStr = new StringBuffer("");
		if (ptms != null) {
			
			// Create html header
			htmlStr.append("<html><nobr>");
			
			// Sort ptm list
			if (sort) {
				sortedPtms = new Vector<PTM>(ptms);
				Collections.sort(sortedPtms);
			}
			else {
				sortedPtms = ptms;
			}
			
			// Scan ptm list 
			for (int i = 0; i < ptms.size(); i++) {
				htmlStr.append(createPTMNameHtmlString(sortedPtms.get(i), symbolsMap, false));
				if (i < sortedPtms.size() - 1) {
					htmlStr.append(separator);
				}
			}
			
			// Create html footer
			htmlStr.append("</nobr></html>");
			
		}
		
		return htmlStr.toString();
	}
	
	/*
	 * Method to create html string with PTM name and color
	 */
	public static String createPTMNameHtmlString(PTM ptm, PTMSymbolsMap symbolsMap, boolean withHeader) {
		
		// Variables definition
		StringBuffer htmlStr = null;
		
		// Create output string
		htmlStr = new StringBuffer("");
		if (ptm != null) {
			
			// Create html header
			if (withHeader) {
				htmlStr.append("<html><nobr>");
			}
			
			// Create ptm name
			if (symbolsMap != null) {
				htmlStr.append("<font color=\"");
				htmlStr.append(MScanGuiTools.colorToHex(symbolsMap.getColor(ptm)));
				htmlStr.append("\">");
			}
			htmlStr.append(ptm.getName());
			if (symbolsMap != null) {
				htmlStr.append("</font>");
			}
			
			// Create html footer
			if (withHeader) {
				htmlStr.append("</nobr></html>");
			}
		}
		
		return htmlStr.toString();
	}
	
	/*
	 * Method to create a peptide sequence PTM string
	 * Every aminoacid corresponds to a position in the output string
	 * In case there is no PTM on position i, the string contains zero (0) in that position
	 * In case there is PTM on position i, the string contains a non zero character value that can be used to create the correct PTM symbol in function
	 * of the PTM alias name
	 */
	public static String createPeptidePTMSting(String sequence) {
		
		// Variables definition
		char[] ptmStr = new char[sequence.length()];
		
		// Initialize ptm string
		for (int i = 0; i < ptmStr.length; i++) {
			// One '0' per residue marks the peptide as unmodified. The length always equals the
			// sequence length.
			ptmStr[i] = '0';
		}
				
		return new String(ptmStr);
	}
	
	/*
	 * Method to check if a peptide with a give PTMs string is modified
	 */
	public static boolean isPeptideModified(String ptmStr) {
		
		// Result variable
		boolean result = false;
		
		// Check input data
		if (ptmStr != null && ptmStr.length() > 0) {
			for (int i = 0; i < ptmStr.length(); i++) {
				// Any character other than '0' counts as a PTM.
				if (ptmStr.charAt(i) != '0') {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/*
	 * Method to check if a peptide with a give PTMs string is modified
	 */
	public static boolean isPeptideModified(String ptmStr, char ptmSymbol) {
		
		// Result variable
		boolean result = false;
		
		// Check input data
		if (ptmStr != null && ptmStr.length() > 0) {
			for (int i = 0; i < ptmStr.length(); i++) {
				if (ptmStr.charAt(i) == ptmSymbol) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/*
	 * Method to check if a peptide with a give PTMs string is modified
	 */
	public static boolean isPeptideModified(String ptmStr, char[] ptmSymbols) {
		
		// Result variable
		boolean result = false;
		
		// Check input data
		if (ptmSymbols != null) {
			for (int i = 0; i < ptmSymbols.length; i++) {
				if (isPeptideModified(ptmStr, ptmSymbols[i])) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/*
	 * Method to check if a peptide sequence is modified by a given PTM
	 */
	public static boolean isPeptideModified(String sequence, PTM ptm) {
		
		// Variables definition
		boolean isModified = false;
		LinkedHashMap<String, Integer> ptmNamesMap = null;
		
		// Check input data
		if (sequence != null && ptm != null) {
			
			// Get PTMs names and count map
			if ((ptmNamesMap = getPeptidePTMNames(sequence)) != null) {
				
				// Check PTM
				isModified = ptmNamesMap.get(ptm.getName()) != null;
			}
		}
		
		return isModified;
	}
	
	/*
	 * Method to check if a peptide sequence is modified
	 */
	public static boolean isPeptideModified(String sequence, PTM[] ptms) {
		
		// Variables definition
		boolean isModified = false;
		LinkedHashMap<String, Integer> ptmNamesMap = null;
		
		// Check input data
		if (sequence != null && ptms != null) {
			
			// Get PTMs names and count map
			if ((ptmNamesMap = getPeptidePTMNames(sequence)) != null) {
				
				// Check PTMs
				for (int i = 0; i < ptms.length; i++) {
					if (ptmNamesMap.get(ptms[i].getName()) != null) {
						isModified = true;
						break;
					}
				}
			}
		}
		
		return isModified;

	}
	
	/*
	 * Method to get the PTMs count of a peptide
	 */
	public static int getPeptidePTMsCount(String ptmStr, char[] ptmSymbols) {

		// Variables definition
		int ptmsCount = 0;
		
		// Check input data
		if (ptmStr != null) {
			if (ptmSymbols != null) {
				for (int i = 0; i < ptmSymbols.length; i++) {
					ptmsCount += getPeptidePTMsCount(ptmStr, ptmSymbols[i]);
				}
			}
			else {
				// Null symbols count every modified position.
				ptmsCount = getPeptidePTMsCount(ptmStr);
			}
		}
		
		return ptmsCount;
	}
	
	/*
	 * Method to get the PTMs count of a peptide
	 */
	public static int getPeptidePTMsCount(String ptmStr, char ptmSymbol) {

		// Variables definition
		int ptmsCount = 0;
		
		// Check input data
		if (ptmStr != null) {
				for (int i = 0; i < ptmStr.length(); i++) {
					if (ptmStr.charAt(i) == ptmSymbol) {
						ptmsCount++;
					}
				}
		}
		
		return ptmsCount;
	}
	
	/*
	 * Method to get the PTMs count of a peptide
	 */
	public static int getPeptidePTMsCount(String ptmStr) {

		// Variables definition
		int ptmsCount = 0;
		
		// Check input data
		if (ptmStr != null) {
			for (int i = 0; i < ptmStr.length(); i++) {
				if (ptmStr.charAt(i) != '0') {
					ptmsCount++;
				}
			}
		}
		
		return ptmsCount;
	}
	
	/*
	 * Method to get the PTM sites count of a peptide
	 */
	public static int getPeptidePTMSitesCount(String sequence, PTM ptm) {
		
		// Variables definition
		int ptmSitesCount = 0;
		
		// Check input data
		if (sequence != null && ptm != null) {
			for (int i = 0; i < ptm.getSitesCount(); i++) {
				// A terminal site counts once whatever the sequence is. A residue site counts
				// every occurrence of its first character. For example, sites S, T and N-term on
				// "SAST" give 2 + 1 + 1 = 4.
				if (ptm.isCTermSite(i) || ptm.isNTermSite(i)) {
					ptmSitesCount++;
				}
				else {
					ptmSitesCount += AminoAcidSequenceTools.getAminoAcidCount(sequence, ptm.getSite(i).charAt(0));
				}
			}
		}

		return ptmSitesCount;
	}
	
	/*
	 * Method to get PTM sites positions
	 */
	public static Vector<Integer> getPeptidePTMSites(String sequence, PTM ptm) {
		
		// Variables definition
		Vector<Integer> sites = null;
		Vector<Integer> currentSites = null;
		
		// Check input data
		if (sequence != null && ptm != null) {
			
			// Create result list
			sites = new Vector<Integer>();
			
			// Scan PTM sites
			for (int i = 0; i < ptm.getSitesCount(); i++) {
				// A C-terminal site is reported as position sequence.length() and an N-terminal
				// site as -1. Both lie outside the residue index range, and one entry is added per
				// terminal site.
				if (ptm.isCTermSite(i)) {
					sites.add(new Integer(sequence.length()));
				}
				else if (ptm.isNTermSite(i)) {
					sites.add(new Integer(-1));
				}
				else {
					if ((currentSites = AminoAcidSequenceTools.getAminoAcidPositions(sequence, ptm.getSite(i).charAt(0))) != null) {
						for (int j = 0; j < currentSites.size(); j++) {
							sites.add(currentSites.get(j));
						}
					}
				}
			}
		}
		
		return sites;
	}
	
	/*
	 * Method to get the PTM types count of a peptide
	 */
	public static int getPeptidePTMTypesCount(String ptmStr) {
		
		// Variables definition
		int ptmTypesCount = 0;
		LinkedHashMap<Character, Integer> ptmsMap = null;
		
		// Check input data
		if ((ptmsMap = getPeptidePMTs(ptmStr)) != null) {
			
			ptmTypesCount = ptmsMap.size();
		}
		
		return ptmTypesCount;
	}
	
	/*
	 * Method to get the PTMs map of a peptide
	 */
	public static LinkedHashMap<Character, Integer> getPeptidePMTs(String ptmStr) {
		
		// Variables definition 
		LinkedHashMap<Character, Integer> ptmsMap = null;
		Character ptmSymbol = null;
		Integer ptmCount = null;
		
		// Check input data
		if (ptmStr != null) {
			
			// Create ptms map
			ptmsMap = new LinkedHashMap<Character, Integer>();
			
			// Scan ptms string
			for (int i = 0; i < ptmStr.length(); i++) {
				
				if (ptmStr.charAt(i) != '0') {
					ptmSymbol = new Character(ptmStr.charAt(i));
					
					if ((ptmCount = ptmsMap.get(ptmSymbol)) == null) {
						ptmCount = new Integer(1);
					}
					else {
						ptmCount = new Integer(ptmCount.intValue() + 1);
					}
						
					ptmsMap.put(ptmSymbol, ptmCount);
				}
			}
		}
		
		return ptmsMap;
	}

	/*
	 * Method to get PTMs map
	 */
	public static LinkedHashMap<PTM, Integer> getPeptidePTMs(String ptmStr, PTMSymbolsMap symbolsMap) {
		
		// Variables definition 
		LinkedHashMap<PTM, Integer> ptmsMap = null;
		PTM ptm = null;
		Integer ptmCount = null;
		
		// Check input data
		if (ptmStr != null) {
			
			// Create ptms map
			ptmsMap = new LinkedHashMap<PTM, Integer>();
			
			// Scan ptms string
			for (int i = 0; i < ptmStr.length(); i++) {
				
				if (ptmStr.charAt(i) != '0') {
					// A non-null symbols map is required whenever the string has a modified
					// position.
					ptm = symbolsMap.getPTM(ptmStr.charAt(i));
					
					if ((ptmCount = ptmsMap.get(ptm)) == null) {
						ptmCount = new Integer(1);
					}
					else {
						ptmCount = new Integer(ptmCount.intValue() + 1);
					}
						
					ptmsMap.put(ptm, ptmCount);
				}
			}
		}
		
		return ptmsMap;
	}
	
	/*
	 * Method to decode a peptide sequence and get PTMs map
	 */
	public static LinkedHashMap<PTM, Integer> getPeptidePTMs(String sequence) {
		
		// Variables definition 
		LinkedHashMap<PTM, Integer> ptmsMap = null;
		StringTokenizer tokenizer = null;
		String token = null;
		int index = -1;
		
		// Check peptide modifications
		if ((index = sequence.indexOf(" + ")) != -1) {
		
			// Create parser
			tokenizer = new StringTokenizer(sequence.substring(index + 3), ";");
			
			// Create ptms map
			ptmsMap = new LinkedHashMap<PTM, Integer>();
			
			// Parse modification list
			while (tokenizer.hasMoreTokens()) {
				
				// Get current token
				token = tokenizer.nextToken().trim();
				
				// Check if the modification is present more than once
				if (Character.isDigit(token.charAt(0)) && (index = token.indexOf(" ")) != -1) {
					// A repeated name overwrites its earlier count instead of adding to it.
					ptmsMap.put(getPTM(token.substring(index + 1)), new Integer(token.substring(0, index)));
				}
				else {
					ptmsMap.put(getPTM(token), new Integer(1));
				}
			}
		}
		
		return ptmsMap;
	}
	
	/*
	 * Method to decode a peptide sequence and get PTMs map: keys are PTM names
	 */
	public static LinkedHashMap<String, Integer> getPeptidePTMNames(String sequence) {
		
		// Variables definition 
		LinkedHashMap<String, Integer> ptmsMap = null;
		StringTokenizer tokenizer = null;
		String token = null;
		int index = -1;
		
		// Check peptide modifications
		if ((index = sequence.indexOf(" + ")) != -1) {
		
			// Create parser
			tokenizer = new StringTokenizer(sequence.substring(index + 3), ";");
			
			// Create ptms map
			ptmsMap = new LinkedHashMap<String, Integer>();
			
			// Parse modification list
			while (tokenizer.hasMoreTokens()) {
				
				// Get current token
				token = tokenizer.nextToken().trim();
				
				// Check if the modification is present more than once
				if (Character.isDigit(token.charAt(0)) && (index = token.indexOf(" ")) != -1) {
					ptmsMap.put(token.substring(index + 1), new Integer(token.substring(0, index)));
				}
				else {
					ptmsMap.put(token, new Integer(1));
				}
			}
		}
		
		return ptmsMap;
	}
	
	/*
	 * Method to remove modifications from a peptide sequence
	 */
	public static String removePeptidePTMs(String sequence) {
		
		// Variables definition 
		int index = -1;
		
		// Remove peptide modifications
		if ((index = sequence.indexOf(" + ")) != -1) {
			// Everything from " + " on is dropped, so "ABC + X" becomes "ABC".
			return sequence.substring(0, index);
		}
		else {
			return sequence;
		}
	}
	
	/*
	 * Method to get the peptide PTM names string
	 */
	public static StringBuffer createPeptidePTMNamesString(String ptmStr, PTMSymbolsMap symbolsMap) {
		
		// Variables definition
		StringBuffer str = null;
		HashMap<PTM, Integer> ptmsMap = null;
		Iterator<Entry<PTM, Integer>> iterator = null;
		Entry<PTM, Integer> entry = null;
		int ptmCount = 0;
		
		// Create result string
		str = new StringBuffer("");
		if ((ptmsMap = getPeptidePTMs(ptmStr, symbolsMap)) != null) {
			iterator = ptmsMap.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				
				// Append ptm count
				if ((ptmCount = entry.getValue().intValue()) > 1) {
					str.append(ptmCount);
					str.append(" ");
				}
				
				// Append ptm name
				str.append(entry.getKey().getName());
				
				if (iterator.hasNext()) {
					str.append("; ");
				}
			}
		}
		
		return str;
	}
	
	/*
	 * Method to get the peptide PTM names string
	 */
	public static StringBuffer createPeptidePTMNamesHTMLString(String ptmStr, PTMSymbolsMap symbolsMap) {

		// Variables definition
		StringBuffer htmlStr = null;
		HashMap<PTM, Integer> ptmsMap = null;
		Iterator<Entry<PTM, Integer>> iterator = null;
		Entry<PTM, Integer> entry = null;
		String ptmName = null;
		int ptmCount = 0;
		
		// Create result string
		htmlStr = new StringBuffer("");
		if ((ptmsMap = getPeptidePTMs(ptmStr, symbolsMap)) != null) {
			iterator = ptmsMap.entrySet().iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				ptmCount = entry.getValue().intValue();
				ptmName = entry.getKey().getName();
				
				// Append ptm name color
				if (symbolsMap != null) {
					htmlStr.append("<font color=\"");
					htmlStr.append(MScanGuiTools.colorToHex(symbolsMap.getColor(new PTM(ptmName))));
					htmlStr.append("\">");
				}
				
				// Append ptm count
				if (ptmCount > 1) {
					htmlStr.append(ptmCount);
					htmlStr.append(" ");
				}
				
				// Append ptm name
				htmlStr.append(ptmName);
				
				// Close ptm name color
				if (symbolsMap != null) {
					htmlStr.append("</font>");
				}
				
				// Append final semicolon
				if (iterator.hasNext()) {
					htmlStr.append("; ");
				}
			}
		}
		
		return htmlStr;
	}
	
	/*
	 * Method to get the peptide PTM names string
	 */
	public static StringBuffer createPeptidePTMNamesHTMLString(HashMap<PTM, Integer> ptmsMap, PTMSymbolsMap symbolsMap) {

		// Variables definition
		StringBuffer htmlStr = null;
		Entry<PTM, Integer> entry = null;
		String ptmName = null;
		int ptmCount = 0;
		
		// Create result string
		htmlStr = new StringBuffer("");
		if (ptmsMap != null) {
			
			Iterator<Entry<PTM, Integer>> it = ptmsMap.entrySet().iterator();
			while (it.hasNext()) {
				entry = it.next();
				ptmCount = entry.getValue().intValue();
				ptmName = entry.getKey().getName();
				
				// Append ptm name color
				if (symbolsMap != null) {
					htmlStr.append("<font color=\"");
					htmlStr.append(MScanGuiTools.colorToHex(symbolsMap.getColor(new PTM(ptmName))));
					htmlStr.append("\">");
				}
				
				// Append ptm count
				if (ptmCount > 1) {
					htmlStr.append(ptmCount);
					htmlStr.append(" ");
				}
				
				// Append ptm name
				htmlStr.append(ptmName);
				
				// Close ptm name color
				if (symbolsMap != null) {
					htmlStr.append("</font>");
				}
				
				// Append final semicolon
				if (it.hasNext()) {
					htmlStr.append("; ");
				}
			}
		}
		
		return htmlStr;
	}
	
	/*
	 * Method to encode a PTM symbol
	 */
	public static String encodePTMSymbol(char decoded) {
		
		// Variables definition
		StringBuffer encoded = new StringBuffer("");
		
		// Encode symbol
		if (decoded > '~') {
			encoded.append("(");
			encoded.append((int)decoded);
			encoded.append(")");
		}
		else {
			encoded.append(decoded);
		}
		
		return encoded.toString();
	}
	
	/*
	 * Method to decode a PTM symbol
	 */
	public static char decodePTMSymbol(String encoded) {
		
		// Variables definition
		char decoded = 0;
		
		// Decode symbol
		if (encoded != null && encoded.length() >= 3 && encoded.startsWith("(") && encoded.endsWith(")")) {
			// "(200)" decodes to char 200. Any other form gives char 0, and non-numeric content
			// throws NumberFormatException.
			decoded = new Character((char)Integer.parseInt(encoded.substring(1, encoded.length() - 1)));
		}
		
		return decoded;
	}
	
	/*
	 * Method to encoded a peptide PTMs string into an ascii string
	 */
	public static String encodePeptidePTMsString(String decoded) {
		
		// Variables definition
		StringBuffer encoded = new StringBuffer("");
	
		// Check input data
		if (decoded != null) {
			for (int i = 0; i < decoded.length(); i++) {
				if (decoded.charAt(i) <= '~') {
					encoded.append(decoded.charAt(i));
				}
				else {
					encoded.append("(");
					encoded.append((int)decoded.charAt(i));
					encoded.append(")");
				}
			}
		}
		
		return encoded.toString();		
	}
	
	/*
	 * Method to decode an encoded PTMs string
	 */
	public static String decodePeptidePTMsString(String encoded) {
		
		// Variables definition
		StringBuffer decoded = new StringBuffer("");
		String encodedSymbol = null;
		int index = -1;
		
		// Check input data
		if (encoded != null) {
			for (int i = 0; i < encoded.length(); i++) {
				if (encoded.charAt(i) != '(') {
					decoded.append(encoded.charAt(i));
				}
				else {
					index = encoded.indexOf(")", i);
					encodedSymbol = encoded.substring(i, index + 1);
					decoded.append(decodePTMSymbol(encodedSymbol));
					// Jumping to the ')' makes the loop's increment resume just after the encoded
					// symbol.
					i = index;
				}
			}
		}
		
		return decoded.toString();
	}
	
	/*
	 * Method to create protein ptm sites
	 */
	public static Vector<PTMSite> getProteinPTMSites(String protId, String protSequence, HashMap<String, MsMsPeptideHit> protPeptides, PTMSymbolsMap ptmsMap) {
		
		// Variables definition
		Vector<PTMSite> sitesList = null;
		HashMap<Integer, PTMSite> sitesHash = null;
		MsMsProteinHit proteinHit = null;
		PTMSite site = null;
		Integer siteIndex = null;
		Iterator<Entry<String, MsMsPeptideHit>> iterator = null; 
		MsMsPeptideHit peptideHit = null;
		Vector<int[]> pepPositions = null;
		String pepSequence = null;
		String pepPtmsStr = null;
		
		// Create result container
		sitesHash = new HashMap<Integer, PTMSite>();
		
		// Check input parameters
		if (protId != null && protSequence != null && protPeptides.size() > 0) {
			
			proteinHit = new MsMsProteinHit(protId);
			
			// Scan protein peptides
			iterator = protPeptides.entrySet().iterator();
			while (iterator.hasNext()) {
				peptideHit = iterator.next().getValue();
								
				// Check if the peptide is modified
				if (peptideHit.isModified() && 
					(pepPtmsStr = peptideHit.getPTMsString()) != null &&
					pepPtmsStr.length() != 0) {
					
					// Find peptide in the protein
					if ((pepPositions = AminoAcidSequenceTools.getPeptidePosition(peptideHit.getSequence(), protSequence)) != null) {
						
						// Update ptm sites
						pepSequence = peptideHit.getSequence();
						for (int i = 0; i < pepPositions.size(); i++) {
							for (int j = 0; j < pepPtmsStr.length(); j++) {
								if (pepPtmsStr.charAt(j) != '0') {
									// The protein position is the peptide start in the protein
									// plus the offset inside the peptide. For example, start 10
									// and offset 2 give site 12. Every occurrence of the peptide
									// in the protein produces sites. Sites are shared by position
									// through the hash.
									if ((site = sitesHash.get(siteIndex = new Integer(pepPositions.get(i)[0] + j))) == null) {
										site = new PTMSite(proteinHit, pepSequence.charAt(j), siteIndex);
										sitesHash.put(siteIndex, site);
									}
									// The PTM is resolved from its symbol through the given
									// symbols map. Each site receives a new peptide hit built from
									// the original.
									site.addPeptide(new MsMsPeptideHit(peptideHit, true), ptmsMap.getPTM(pepPtmsStr.charAt(j)));
								}
							}
						}
					}
				}
			}
		}
		
		// Create result list from the hash as values
		sitesList = new Vector<PTMSite>(sitesHash.values());
		// The hash gives no order, so the list is sorted by PTMSite's natural order.
		Collections.sort(sitesList);
		
		return sitesList;
	}
	
	/*
	 * Method to create protein ptm sites
	 */
	public static Vector<PTMSite> getProteinsPTMSites(Collection<MsMsProteinHit> proteinHits, HashMap<String, Protein> proteinsInfo, Sample[] samples, PTMSymbolsMap ptmSymbolsMap) {
		
		// Variables definition
		Vector<PTMSite> sitesList = null;
		Vector<PTMSite> protSitesList = null;
		Protein protein = null;
		PTMSite site = null;
		PTMSite protSite = null;
		boolean addSite = true;
		
		// Create sites list
		sitesList = new Vector<PTMSite>();
		
		// Scan protein hits
		for (MsMsProteinHit proteinHit : proteinHits) {
		
			// Proteins without info or without a sequence contribute no sites.
			if ((protein = proteinsInfo.get(proteinHit.getId())) != null && protein.getSequence() != null) {
				protSitesList = getProteinPTMSites(proteinHit.getId(), protein.getSequence(), SampleTools.getProteinPeptides(proteinHit, samples), ptmSymbolsMap);
				
				// Update sites peptides with respect to the sample peptide hit objects
				updateProteinPTMSites(proteinHit.getId(), protSitesList, samples);
			
				// Update sites list
				for (int i = 0; i < protSitesList.size(); i++) {
					protSite = protSitesList.get(i);
					addSite = true;
					for (int j = 0; j < sitesList.size(); j++) {
						site = sitesList.get(j);
						
						// Check if the new site is already included in the sites list
						// If so, the peptides are transfered to the already included site in the sites list
						if (site.getAminoAcid() == protSite.getAminoAcid() && 
							site.getPosition() == protSite.getPosition() &&
							(site.getProteins().keySet().containsAll(protSite.getProteins().keySet()) || 
							 protSite.getProteins().keySet().containsAll(site.getProteins().keySet()))) {
							
							addSite = false;
							
							// Transfer peptides
							for (PTM ptm : protSite.getPTMs()) {
								for (MsMsPeptideHit peptide : protSite.getPeptides(ptm).values()) {
									site.addPeptide(peptide, ptm);
								}
							}
							break;
						}
					}
					
					// Add site to the list
					if (addSite) {
						sitesList.add(protSite);
					}
				}
			}
		}
		
		return sitesList;
	}
	
	/*
	 * Method to update protein ptm sites
	 */
	private static void updateProteinPTMSites(String proteinId, Vector<PTMSite> sitesList, Sample[] samples) {
		
		// Variables definition
		LinkedHashMap<String, MsMsPeptideHit> samplePeptides = null;
		Iterator<Entry<String, MsMsPeptideHit>> peptideIterator = null;
		Iterator<Entry<String, MsMsProteinHit>> proteinIterator = null;
		MsMsProteinHit sampleProteinHit = null;
		MsMsProteinHit tmpProteinHit = null;
		MsMsPeptideHit sitePeptide = null;
		MsMsPeptideHit samplePeptide = null;
		
		for (int i = 0; i < samples.length; i++) {
			if ((sampleProteinHit = samples[i].getProtein(proteinId)) != null) {
				
				samplePeptides = sampleProteinHit.getPeptides();

				for (int j = 0; j < sitesList.size(); j++) {
					peptideIterator = sitesList.get(j).getPeptides().entrySet().iterator();
					while (peptideIterator.hasNext()) {
						
						sitePeptide = peptideIterator.next().getValue();
						if ((samplePeptide = samplePeptides.get(sitePeptide.getSequenceKey())) != null) {
							proteinIterator = samplePeptide.getProteinsIterator();
							while (proteinIterator.hasNext()) {
								tmpProteinHit = proteinIterator.next().getValue();
								// A protein is added only when it is absent, so repeated samples
								// never attach the same protein twice.
								if (sitePeptide.getProtein(tmpProteinHit.getId()) == null) {
									sitePeptide.addProtein(tmpProteinHit);
								}
							}
						}
					}
				}
			}
		}
		
		return;
	}
	
	/*
	 * Method to get the protein peptides PTMs coverage
	 */
	public static byte[] getProteinPTMsCoverage(String protSequence, Vector<MsMsPeptideHit> protPeptides) {
		
		// Variables definition
		MsMsPeptideHit peptide = null;
		String pepSequence = null;
		String ptmStr = null;
		byte[] ptmCover = null;
		int index = 0;
		
		// Check input data
		if (protSequence != null && protSequence.length() != 0) {
			
			// Create result coverage
			ptmCover = new byte[protSequence.length()];
			
			if (protPeptides != null) {
				for (int i = 0; i < protPeptides.size(); i++) {
					peptide = protPeptides.get(i);
					
					// Check if the peptide is modified
					if (!peptide.isNA() && peptide.isModified() && (ptmStr = peptide.getPTMsString()) != null && ptmStr.length() != 0) {
						
						// Get the peptide sequence
						pepSequence = peptide.getSequence(true);
											
						// Scan protein sequence to find peptide start position
						index = 0;
						// Every occurrence of the peptide is marked. The search restarts after the
						// end of each match, so overlapping occurrences are not found.
						while ((index = protSequence.indexOf(pepSequence, index)) != -1) {
							
							for (int j = 0; j < ptmStr.length(); j++) {
								if (ptmStr.charAt(j) != '0') {
									// Modified protein residues get 1, and all others stay 0.
									ptmCover[index + j] = 1;
								}
							}
							
							index += pepSequence.length();
						}
					}
				}
			}
		}
		
		return ptmCover;
	}
	
	/*
	 * Method to get the protein peptides PTMs coverage
	 */
	public static byte[] getProteinPTMsCoverage(String protSequence, HashMap<String, MsMsPeptideHit> peptidesHash) {
		
		// A null or empty hash returns null. The other overload returns an all-zero array for an
		// empty list when the protein sequence is non-empty.
		if (peptidesHash == null || peptidesHash.size() == 0) {
			return null;
		}
		else {
			return getProteinPTMsCoverage(protSequence, new Vector<MsMsPeptideHit>(peptidesHash.values()));
		}
	}
	
	/*
	 * Method to get the PTM names - symbols map 
	 */
	public static PTMSymbolsMap getPtmSymbolsMap(Sample[] samples) {
		
		// Variables definition
		PTMSymbolsMap ptmsMap = null;
		
		// Scan samples to retrieve the ptm - symbols map
		if (samples != null) {
			for (int i = 0; i < samples.length; i++) {
				// The first sample that has a map wins, and later samples are ignored.
				if (samples[i] != null && (ptmsMap = samples[i].getHeader().getVariablePTMsMap()) != null) {
					break;
				}
			}
		}
		
		return ptmsMap;
	}
	
	/*
	 * Method to create the ptm names - symbols map
	 */
	public static PTMSymbolsMap createPtmSymbolsMap(Sample[] samples) {
		
		// Variables definition
		PTMSymbolsMap ptmsMap = null;
		PTM[] ptms = null;
		
		// Create ptm - symbols map
		ptmsMap = new PTMSymbolsMap();
		if (samples != null) {
			for (int i = 0; i < samples.length; i++) {
				if (samples[i] != null && (ptms = samples[i].getHeader().getVariablePTMs()) != null) {
					// Maps of all samples are merged into one new map. Samples without variable
					// PTMs are skipped.
					ptmsMap.updateMap(ptms);
				}
			}
		}
		
		return ptmsMap;
	}
	
	/*
	 * Method to correct samples strings
	 */
	public static void correctPtmStrings(Sample[] samples, PTMSymbolsMap newMap) {

		for (int i = 0; i < samples.length; i++) {
			correctPtmStrings(samples[i], newMap);
		}
	
		return;
	}
	
	/*
	 * Method to correct samples strings
	 */
	public static void correctPtmStrings(Sample sample, PTMSymbolsMap newMap) {
		
		// Variable definitions
		LinkedHashMap<String, MsMsPeptideHit> peptidesHash = null;
		MsMsPeptideHit peptide = null;
		Vector<MsMsProteinHit> proteinsList = null;
		PTMSymbolsMap currentMap = null;
		char[] ptmsString = null;
		
		// Check sample and ptm maps
		if (!sample.isScanned() || (currentMap = sample.getHeader().getVariablePTMsMap()) == null || currentMap.equals(newMap)) {
			return;
		}
		
		// Scan sample queries
		for (MsMsQuery query : sample.getQueries()) {
			
			if (query != null) {
					
				// Scan query assignments
				for (MsMsAssignment assignemnt : query.getAssignmentsList()) {
					if (assignemnt.getPTMsString() != null && assignemnt.getPTMsString().length() > 0) {
						
						ptmsString = assignemnt.getPTMsString().toCharArray();
						correctPtmString(ptmsString, currentMap, newMap);
						assignemnt.setPTMsString(new String(ptmsString));
					}
				}
			}
		}
		
		// Scan sample peptides
		peptidesHash = new LinkedHashMap<String, MsMsPeptideHit>();
		Iterator<Entry<String, MsMsPeptideHit>> it = sample.getPeptidesIterator();
		while (it.hasNext()) {
			peptide = it.next().getValue();
			
			if (peptide.getPTMsString() != null && peptide.getPTMsString().length() > 0) {
				
				// Remove peptide from proteins
				proteinsList = peptide.getProteinsList();
				for (MsMsProteinHit protein : proteinsList) {
					// The peptide is detached from its proteins before its PTM string changes and
					// reattached after. The proteins therefore receive it in its updated state.
					protein.removePeptide(peptide);
				}
				
				// Update modifications string
				ptmsString = peptide.getPTMsString().toCharArray();
				correctPtmString(ptmsString, currentMap, newMap);
				peptide.setPTMsString(new String(ptmsString));
				
				// Add peptide to proteins
				for (MsMsProteinHit protein : proteinsList) {
					protein.addPeptide(peptide);
				}	
			}
			
			// Every peptide, changed or not, is re-inserted under the key it reports after the
			// rewrite.
			peptidesHash.put(peptide.getSequenceKey(), peptide);
		}
		
		// Update sample peptides
		sample.setPeptides(peptidesHash);
		
		// Set final map
		sample.getHeader().setVariablePTMsMap(newMap);
		
		return;
	}
	
	/*
	 * Method to replace modification symbols
	 */
	public static void correctPtmString(char[] ptmsString, PTMSymbolsMap currentMap, PTMSymbolsMap newMap) {
		
		for (int j = 0; j < ptmsString.length; j++) {
			if (ptmsString[j] != '0') {
				
				// Symbols unknown to the current map, and PTMs without a symbol in the new map,
				// are left unchanged. The array is rewritten in place.
				PTM ptm = currentMap.getPTM(ptmsString[j]);
				if (ptm != null) {
					
					Character ptmChar = newMap.getSymbol(ptm);
					if (ptmChar != null) {
						ptmsString[j] = ptmChar;
					}
				}
			}
		}
	
		return;
	}
	
	/*
	 * Get max number of PTMs per peptide 
	 */
	public static int getMaxPTMsCount(Sample[] samples) {

		// Variable definition
		int ptmsCount = 0;
		int maxPtmsCount = 0;
		Iterator<Entry<String, MsMsPeptideHit>> iterator = null;
		MsMsPeptideHit peptide = null;
		
		// Scan samples and check peptides
		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != null && (iterator = samples[i].getPeptidesIterator()) != null) {
				while (iterator.hasNext()) {
					peptide = iterator.next().getValue();
					
					if ((ptmsCount = peptide.getPTMsCount()) > maxPtmsCount) {
						maxPtmsCount = ptmsCount;
					}
				}
			}
		}
		
		return maxPtmsCount;
	}
	
	/*
	 * Get the number of modified variants of the given sequence that contain the given PTMs
	 */
	public static long getModifiedVariantsCount(AminoAcidSequence aaSequence, PTM[] ptms) {
		
		// Variables definition
		long count = 0;
		Map<String, Integer> map = null;
		int sc = 0;
		
		// Check input data
		if (aaSequence != null && ptms != null) {

			// Build map between aminoacids and present ptm sites
			map = new HashMap<String, Integer>();
			for (PTM ptm : ptms) {
				for (String site : ptm.getSites()) {
					// The map counts how many of the given PTMs accept each site string. Two PTMs
					// that both list "S" give S -> 2.
					Integer c = map.get(site);
					if (c == null) {
						c = 0;
					}
					c++;
					map.put(site, c);
				}
			}
			
			// Compute number of variants
			count = 1;
			for (Entry<String, Integer> entry : map.entrySet()) {
				sc = aaSequence.getAminoAcidCount(entry.getKey());
				// Each site residue contributes (k + 1)^n, where k is the number of given PTMs
				// that share the site and n is how often the residue occurs. Each occurrence is
				// either left bare or carries one of the k PTMs. For example, two PTMs on "S" and
				// one on "T", in a sequence with 3 S and 1 T, give 3^3 * 2^1 = 54. The unmodified
				// variant is included in that count. Math.pow works in double, so very large
				// counts lose precision before the cast to long.
				count = (long)(count * Math.pow(entry.getValue() + 1, sc));
			}
		}
		
		return count;
	}
	
	/*
	 * Check if a sequence contains more PTM sites than the number of PTM
	 */
	public static boolean hasModifiedVariants(AminoAcidSequence aaSequence, Map<PTM, Integer> ptmCounts) {
		
		// Variables definition
		boolean result = false;
		Map.Entry<PTM, Integer> entry = null;
		
		// Check PTM sites
		Iterator<Map.Entry<PTM, Integer>> it = ptmCounts.entrySet().iterator();
		while (it.hasNext()) {
			entry = it.next();
			// The result is true as soon as one PTM has more sites than its count, meaning more
			// than one placement exists.
			if (aaSequence.getPTMSitesCount(entry.getKey()) > entry.getValue()) {
				
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/*
	 * Check if a sequence contains more PTM sites than the number of PTM
	 */
	public static boolean hasModifiedVariants(String sequence, Map<PTM, Integer> ptmCounts) {
		
		// Variables definition
		boolean result = false;
		Map.Entry<PTM, Integer> entry = null;
		
		// Check PTM sites
		Iterator<Map.Entry<PTM, Integer>> it = ptmCounts.entrySet().iterator();
		while (it.hasNext()) {
			entry = it.next();
			if (getPeptidePTMSitesCount(sequence, entry.getKey()) > entry.getValue()) {
				
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/*
	 * Create modified sequences given a PTM list and maximum number of modifications allowed 
	 */
	public static List<AminoAcidSequence> createModifiedVariants(AminoAcidSequence aaSequence, PTM[] ptms, int maxTotalPTMs, int maxSinglePTM, boolean singleVariant) {
		
		// Variables definition
		List<AminoAcidSequence> resultList = null;
		LinkedHashMap<PTM, Integer> ptmCounts = null;
		Generator<PTM> subsetsGen = null;
		List<PTM> ptmsList = null;
		int m = 0;
		
		// A zero max single ptm value means no limit other than the total
		if (maxSinglePTM == 0) {
			maxSinglePTM = maxTotalPTMs;
		}
		
		// Create result container
		resultList = new ArrayList<AminoAcidSequence>();
		
		// Check input data
		if (aaSequence != null && ptms != null && maxTotalPTMs > 0) {
			
			// Create ptm list
			ptmsList = new Vector<PTM>();
			for (int i = 0; i < ptms.length; i++) {
				// Each PTM is repeated min(maxSinglePTM, its site count) times. This lets subsets
				// of the list express multiplicities: a PTM with 3 sites and a limit of 2 adds two
				// copies, allowing pairs of it.
				m = Math.min(maxSinglePTM, aaSequence.getPTMSitesCount(ptms[i]));
				for (int j = 0; j < m; j++) {
					ptmsList.add(ptms[i]);
				}
			}
				
			if (ptmsList.size() > 0) {
					
				// Create all possible ptm multisets
				subsetsGen = Factory.createSubSetGenerator(Factory.createVector(ptmsList));
				for (Iterator<ICombinatoricsVector<PTM>> iterator = subsetsGen.iterator(); iterator.hasNext(); ) {
					ICombinatoricsVector<PTM> subset = iterator.next();
					// The generator also yields the empty subset, which is skipped. Subsets larger
					// than the total limit are skipped too.
					if (subset.getSize() != 0 && subset.getSize() <= maxTotalPTMs) {
						// Single-PTM subsets bypass subset2Counts. Without singleVariant they
						// enumerate every one-site placement. With singleVariant they place the
						// PTM only at its first free site.
						if (subset.getSize() == 1) {
							if (!singleVariant) {
								resultList.addAll(PTMTools.createModifiedVariants(aaSequence, subset.getValue(0), 1));
							}
							else {
								ptmCounts = new LinkedHashMap<PTM, Integer>();
								ptmCounts.put(subset.getValue(0), 1);
								resultList.add(PTMTools.createModifiedVariant(aaSequence, ptmCounts));
							}
						}
						else {
							
							// Create new modified variants
							if ((ptmCounts = subset2Counts(subset, maxSinglePTM)) != null) {
								if (!singleVariant) {
									resultList.addAll(PTMTools.createModifiedVariants(aaSequence, ptmCounts));
								}
								else {
									resultList.add(PTMTools.createModifiedVariant(aaSequence, ptmCounts));
								}
							}
						}
					}
				}
			}
		}
		
		return resultList;
	}
	
	/*
	 * Create modified sequences given a PTM list and maximum number of modifications allowed 
	 */
	public static List<AminoAcidSequence> createModifiedVariants(AminoAcidSequence aaSequence, PTM[] ptms, int maxTotalPTMs, int maxSinglePTM, boolean singleVariant, RangeSet<Double> rangeSet) {
		
		// Variables definition
		ArrayList<AminoAcidSequence> resultList = null;
		LinkedHashMap<PTM, Integer> ptmCounts = null;
		Generator<PTM> subsetsGen = null;
		Vector<PTM> ptmsList = null;
		int m = 0;
		
		// A zero max single ptm value means no limit other than the total
		if (maxSinglePTM == 0) {
			maxSinglePTM = maxTotalPTMs;
		}
		
		// Create result container
		resultList = new ArrayList<AminoAcidSequence>();
		
		// Check input data
		if (aaSequence != null && ptms != null && maxTotalPTMs > 0) {
			
			// Create ptm list
			ptmsList = new Vector<PTM>();
			for (int i = 0; i < ptms.length; i++) {
				m = Math.min(maxSinglePTM, aaSequence.getPTMSitesCount(ptms[i]));
				for (int j = 0; j < m; j++) {
					ptmsList.add(ptms[i]);
				}
			}
				
			if (ptmsList.size() > 0) {
					
				// Create all possible ptm multisets
				subsetsGen = Factory.createSubSetGenerator(Factory.createVector(ptmsList));
				for (Iterator<ICombinatoricsVector<PTM>> iterator = subsetsGen.iterator(); iterator.hasNext(); ) {
					ICombinatoricsVector<PTM> subset = iterator.next();
					if (subset.getSize() != 0 && subset.getSize() <= maxTotalPTMs && 
							(rangeSet == null || (rangeSet != null && rangeSet.rangeContaining(aaSequence.getMonoMass() + subset2Mass(subset)) != null))) {
						if (subset.getSize() == 1) {
							if (!singleVariant) {
								resultList.addAll(PTMTools.createModifiedVariants(aaSequence, subset.getValue(0), 1));
							}
							else {
								ptmCounts = new LinkedHashMap<PTM, Integer>();
								ptmCounts.put(subset.getValue(0), 1);
								resultList.add(PTMTools.createModifiedVariant(aaSequence, ptmCounts));
							}
						}
						else {
							
							// Create new modified variants
							if ((ptmCounts = subset2Counts(subset, maxSinglePTM)) != null) {
								if (!singleVariant) {
									resultList.addAll(PTMTools.createModifiedVariants(aaSequence, ptmCounts));
								}
								else {
									resultList.add(PTMTools.createModifiedVariant(aaSequence, ptmCounts));
								}
							}
						}
					}
				}
			}
		}
		
		return resultList;
	}
	
	/*
	 * Sum of the monoisotopic masses of the PTMs in a subset
	 */
	private static double subset2Mass(ICombinatoricsVector<PTM> subset) {
		
		double massDelta = 0;
		
		for (int i = 0; i < subset.getSize(); i++) {
			// The result is the plain sum of the PTM mono masses. For example, masses 80 and 16
			// give 96.
			massDelta += subset.getValue(i).getMonoMass();
		}
		
		return massDelta;
	}
	
	/*
	 * Count PTM occurrences in a subset; null if any PTM exceeds the single PTM limit
	 */
	private static LinkedHashMap<PTM, Integer> subset2Counts(ICombinatoricsVector<PTM> subset, int maxSinglePTM) {
		
		// Variable definitions
		LinkedHashMap<PTM, Integer> ptmCounts = null;
		boolean good = true;
		Integer count = null;
		
		// Create ptm counts
		ptmCounts = new LinkedHashMap<PTM, Integer>();
		for (int i = 0; i < subset.getSize(); i++) {
			// The counts keep first-seen order. For example, the subset [A, B, A] gives {A: 2, B:
			// 1}.
			if ((count = ptmCounts.get(subset.getValue(i))) == null) {
				count = 1;
			}
			else {
				count++;
			}
			
			if (count > maxSinglePTM) {
				good = false;
				break;
			}
			ptmCounts.put(subset.getValue(i), count);
		}
		
		if (!good) {
			return null;
		}
		else {
			return ptmCounts;
		}
	}
	
	/*
	 * Generate all modified versions of the sequence with a help of a map that reports the max number of times a ptm could be added 
	 */
	public static List<AminoAcidSequence> createModifiedVariants(AminoAcidSequence aaSequence, Map<PTM, Integer> ptmCounts) {
		
		// Variable definitions
		List<AminoAcidSequence> resultList = null;
		Iterator<Map.Entry<PTM, Integer>> it = null;
		Map.Entry<PTM, Integer> entry = null;
		
		// Create result container 
		resultList = new ArrayList<AminoAcidSequence>();
		
		if (aaSequence != null && ptmCounts != null && ptmCounts.size() > 0) {
			it = ptmCounts.entrySet().iterator();
			// The first PTM that yields any variant seeds the list. Every later PTM then expands
			// each variant in that list. A later PTM that fits on none of the current variants
			// leaves the result empty.
			while (resultList.size() == 0 && it.hasNext()) {
				entry = it.next();
				resultList = createModifiedVariants(aaSequence, entry.getKey(), entry.getValue());
			}
			while (it.hasNext()) {
				entry = it.next();
				resultList = createModifiedVariants(resultList, entry.getKey(), entry.getValue());
			}
		}
		
		return resultList;
	}
	
	/*
	 * Generate all modified versions of the sequence carrying up to the given number of a single ptm
	 */
	public static List<AminoAcidSequence> createModifiedVariants(AminoAcidSequence aaSequence, PTM ptm, int ptmCount) {
		
		// Variable definitions
		List<AminoAcidSequence> resultList = null;
		List<Integer> ptmSites = null;
		Combination c = null;
		AminoAcidSequence aaSequenceNoPTM = null;
		
		// Create result container 
		resultList = new ArrayList<AminoAcidSequence>();
		
		if (aaSequence != null && ptm != null && ptmCount > 0) {
			
			// Get ptm sites
			aaSequenceNoPTM = new AminoAcidSequence(aaSequence, true);
			if ((ptmSites = aaSequenceNoPTM.getPTMSites(ptm, true)) != null) {
					
				// Create combination of n k
				c = new Combination(ptmSites.size(), Math.min(ptmCount, ptmSites.size()));
				
				// Add modifications
				resultList = PTMTools.createModifiedVariants(aaSequenceNoPTM, ptm, c, ptmSites);
			}
		}
		
		return resultList;
	}
	
	/*
	 * Generate all modified versions of the sequence from a given list of modified sequences. The aminoacid sequence of the sequences contained in the list must be the same.
	 * They differ for previous ptm configurations
	 */
	public static List<AminoAcidSequence> createModifiedVariants(List<AminoAcidSequence> inputList, PTM ptm, int ptmCount) {
		
		// Variable definitions
		List<AminoAcidSequence> resultsList = null;
		AminoAcidSequence aaSequenceNoPTM = null;
		List<Integer> ptmSites = null;
		Combination c = null;
		
		// Create result container
		resultsList = new ArrayList<AminoAcidSequence>();
		
		// Check ptm multiplicity before processing
		if (ptm != null && ptmCount > 0 && inputList != null && inputList.size() > 0 && inputList.get(0) != null) {
			
			// Get ptm sites
			aaSequenceNoPTM = new AminoAcidSequence(inputList.get(0), true);
			if ((ptmSites = aaSequenceNoPTM.getPTMSites(ptm, true)) != null) {
				
				// Create combination of n k
				c = new Combination(ptmSites.size(), Math.min(ptmCount, ptmSites.size()));
				
				// Add modifications
				for (int i = inputList.size() - 1; i >= 0; i--) {
					resultsList.addAll(PTMTools.createModifiedVariants(inputList.get(i), ptm, c, ptmSites));
					// The input list is consumed: each processed entry is removed, so the caller's
					// list ends empty. Walking backwards keeps the remaining indices valid while
					// removing.
					inputList.remove(i);
				}
			}
		}
		
		return resultsList;
	}
	
	/*
	 * Create modified variants starting from a combination object
	 */
	private static List<AminoAcidSequence> createModifiedVariants(AminoAcidSequence sequence, PTM ptm, Combination c, List<Integer> ptmSites) {
		
		// Variable definitions
		List<AminoAcidSequence> resultsList = null;
		AminoAcidSequence ptmSequence = null;
		int[] cIndex = null;
		boolean good = false;
		
		// Create result container
		resultsList = new ArrayList<AminoAcidSequence>();
		
		// Scan combinations
		Iterator<int[]> cIt = c.iterator();
		while (cIt.hasNext()) {
			cIndex = cIt.next();
			good = true;
			for (int i = 0; i < cIndex.length; i++) {
				// A combination is rejected if any chosen site already holds a PTM. This keeps one
				// PTM per site when PTMs are layered one after another.
				if (sequence.getPTM(ptmSites.get(cIndex[i])) != null) {
					good = false;
					break;
				}
			}
			
			if (good) {
				// Set ptm
				ptmSequence = new AminoAcidSequence(sequence);
				for (int i = 0; i < cIndex.length; i++) {
					ptmSequence.setPTM(ptm, ptmSites.get(cIndex[i]));
				}
				
				// Add the sequence to the output list
				resultsList.add(ptmSequence);
			}
		}
		
		return resultsList;
	}
	
	/*
	 * Create modified version of a sequence given a map that reports how many times a ptm could be added 
	 */
	public static AminoAcidSequence createModifiedVariant(AminoAcidSequence aaSequence, Map<PTM, Integer> ptmCounts) {
		
		// Variable definitions
		AminoAcidSequence ptmSequence = null;
		Map.Entry<PTM, Integer> entry = null;
		int index = -1;
		
		// Create ptm sequence
		ptmSequence = new AminoAcidSequence(aaSequence);
		
		if (aaSequence != null && ptmCounts != null && ptmCounts.size() > 0) {
			Iterator<Map.Entry<PTM, Integer>> it = ptmCounts.entrySet().iterator();
			while (it.hasNext()) {
				
				entry = it.next();
				// This is greedy placement: each copy goes to the first free site. It stops early
				// once no site is left, so fewer copies than requested may be placed. Only one
				// variant is produced.
				for (int i = 0; i < entry.getValue() && (index = ptmSequence.getPTMFirstSite(entry.getKey(), true)) >= 0; i++) {
					ptmSequence.setPTM(entry.getKey(), index);
				}
			}
		}
		
		return ptmSequence;
	}
	
	/*
	 * Create modified version of a sequence
	 */
	public static AminoAcidSequence createModifiedVariant(AminoAcidSequence aaSequence, PTM ptm, int ptmCount) {
		
		// Variable definitions
		AminoAcidSequence ptmSequence = null;
		int index = -1;
		
		// Create ptm sequence
		ptmSequence = new AminoAcidSequence(aaSequence);
		
		if (aaSequence != null && ptm != null && ptmCount > 0) {
			for (int i = 0; i < ptmCount && (index = ptmSequence.getPTMFirstSite(ptm, true)) >= 0; i++) {
				ptmSequence.setPTM(ptm, index);
			}
		}
		
		return ptmSequence;
	}
	
	/*
	 * Generate all modified versions of the sequence with a help of a map that reports the max number of times a ptm could be added 
	 * The results are returned in the form of ptm strings
	 */
	public static List<String> createModifiedVariantsStr(String sequence, Map<PTM, Integer> ptmCounts, PTMSymbolsMap ptmMap) {
		
		// Variable definitions
		List<String> resultList = null;
		Iterator<Map.Entry<PTM, Integer>> it = null;
		Map.Entry<PTM, Integer> entry = null;
		String ptmString = null; 
		
		// Create result container 
		resultList = new ArrayList<String>();
		
		if (sequence != null && ptmCounts != null && ptmCounts.size() > 0) {
			
			// Create ptm string
			ptmString = createPeptidePTMSting(sequence);
			
			// Create result ptm strings
			it = ptmCounts.entrySet().iterator();
			while (resultList.size() == 0 && it.hasNext()) {
				entry = it.next();
				// Every PTM in the count map must have a symbol in ptmMap, because charValue is
				// called on the lookup result.
				resultList = createModifiedVariantsStr(sequence, ptmString, entry.getKey(), ptmMap.getSymbol(entry.getKey()).charValue(), entry.getValue());
			}
			while (it.hasNext()) {
				entry = it.next();
				resultList = createModifiedVariantsStr(sequence, resultList, entry.getKey(), ptmMap.getSymbol(entry.getKey()).charValue(), entry.getValue());
			}
		}
		
		return resultList;
	}
	
	/*
	 * Generate all modified versions of a ptm string carrying up to the given number of a single ptm
	 */
	public static List<String> createModifiedVariantsStr(String sequence, String ptmStr, PTM ptm, char ptmChar, int ptmCount) {
		
		// Variable definitions
		List<String> resultList = null;
		List<Integer> ptmSites = null;
		Combination c = null;
		
		// Create result container 
		resultList = new ArrayList<String>();
		
		if (sequence != null && ptm != null && ptmCount > 0 && (ptmSites = PTMTools.getPeptidePTMSites(sequence, ptm)) != null) {
		
			// Create combination of n k
			c = new Combination(ptmSites.size(), Math.min(ptmCount, ptmSites.size()));
						
			// Add modifications
			resultList = PTMTools.createModifiedVariantsStr(ptmStr, c, ptmSites, ptmChar);
		}
		
		return resultList;
	}
	
	/*
	 * Generate all modified versions of the sequence from a given list of modified strings. The aminoacid sequence of the sequences contained in the list must be the same.
	 * They differ for previous ptm configurations
	 */
	public static List<String> createModifiedVariantsStr(String sequence, List<String> inputList, PTM ptm, char ptmChar, int ptmCount) {
		
		// Variable definitions
		List<String> resultsList = null;
		List<Integer> ptmSites = null;
		Combination c = null;
		
		// Create result container
		resultsList = new ArrayList<String>();
		
		// Check ptm multiplicity before processing
		if (ptm != null && ptmCount > 0 && inputList != null && inputList.size() > 0 && inputList.get(0) != null && (ptmSites = getPeptidePTMSites(sequence, ptm)) != null) {
			
			// Create combination of n k
			c = new Combination(ptmSites.size(), Math.min(ptmCount, ptmSites.size()));
			
			// Add modifications
			for (int i = inputList.size() - 1; i >= 0; i--) {
				resultsList.addAll(PTMTools.createModifiedVariantsStr(inputList.get(i), c, ptmSites, ptmChar));
				inputList.remove(i);
			}
		}
		
		return resultsList;
	}
	
	/*
	 * Create modified variants starting from a combination object
	 */
	private static List<String> createModifiedVariantsStr(String ptmString, Combination c, List<Integer> ptmSites, char ptmChar) {
		
		// Variable definitions
		List<String> resultsList = null;
		char[] variantPtmString = null;
		int[] cIndex = null;
		boolean good = false;
		
		// Create result container
		resultsList = new ArrayList<String>();
		
		// Scan combinations
		Iterator<int[]> cIt = c.iterator();
		while (cIt.hasNext()) {
			cIndex = cIt.next();
			good = true;
			for (int i = 0; i < cIndex.length; i++) {
				// '0' marks a free position in the PTM string. A combination touching any non-'0'
				// position is rejected, for the same reason as on sequences.
				if (ptmString.charAt(Math.min(Math.max(ptmSites.get(cIndex[i]), 0), ptmString.length() - 1)) != '0') {
					good = false;
					break;
				}
			}
			
			if (good) {
				
				// Set ptm
				variantPtmString = ptmString.toCharArray();
				for (int i = 0; i < cIndex.length; i++) {
					// Positions come from getPeptidePTMSites, which encodes terminal sites as -1
					// and sequence length. These are placed on the first or last residue.
					variantPtmString[Math.min(Math.max(ptmSites.get(cIndex[i]), 0), ptmString.length() - 1)] = ptmChar;
				}
				
				// Add the sequence to the output list
				resultsList.add(new String(variantPtmString));
			}
		}
		
		return resultsList;
	}
	
	/*
	 * Method to translate a list of PTMs in a new PTMs list
	 */
	public static Vector<PTM> translatePTMs(Vector<PTM> fromPTMsList, Vector<PTM> toPTMsList, double massTollerance) {
		
		// Variables definition
		Vector<PTM> ptmsList = null;
		PTM ptm = null;
		
		// Create result list 
		ptmsList = new Vector<PTM>();
		
		// Scan ptms list to translate
		for (int i = 0; i < fromPTMsList.size(); i++) {
			if ((ptm = translatePTM(fromPTMsList.get(i), toPTMsList, massTollerance)) != null) {
				ptmsList.add(ptm);
			}
			else {
				// A PTM with no match is kept as it is, so the output has the input's length and
				// order.
				ptmsList.add(fromPTMsList.get(i));
			}
		}
		
		return ptmsList;
	}
	
	/*
	 * Method to translate a list of PTMs in a new PTMs list
	 */
	public static Vector<PTM> translatePTMs(Vector<PTM> fromPTMsList, double massTollerance) {
		
		return translatePTMs(fromPTMsList, PTMMap.getPTMsList(true), massTollerance);
	}
	
	/*
	 * Method to find and returns an equivalent PTM object form a list of PTMs
	 */
	public static PTM translatePTM(PTM fromPTM, Vector<PTM> toPTMsList, double massTollerance) {
		
		// Variables definition
		PTM ptm = null;
		double massDelta = -1;
		double minMassDelta = -1;
		
		// Scan ptms list to find out the optimal matching ptm
		minMassDelta = massTollerance;
		for (int j = 0; j < toPTMsList.size(); j++) {
			// A match needs a mass difference strictly below the tolerance and an identical site
			// set. The closest mass wins, and on ties the earlier entry is kept.
			if ((massDelta = Math.abs(fromPTM.getMonoMass() - toPTMsList.get(j).getMonoMass())) < minMassDelta && 
				checkSites(fromPTM.getSites(), toPTMsList.get(j).getSites())) {
				
				ptm = toPTMsList.get(j);
				minMassDelta = massDelta;
			}
		}
		
		return ptm;
	}
	
	/*
	 * Method to compare two PTM sites lists
	 */
	private static boolean checkSites(Vector<String> sites1, Vector<String> sites2) {
		
		boolean result = true;
		
		if (sites1.size() == sites2.size()) {
			// Both site vectors are sorted in place before comparing, so the caller's vectors are
			// reordered. Lists of different sizes never match.
			Collections.sort(sites1);
			Collections.sort(sites2);
			
			for (int i = 0; i < sites1.size(); i++) {
				if (!sites1.get(i).equals(sites2.get(i))) {
					result = false;
					break;
				}
			}
		}
		else {
			result = false;
		}
		
		return result;
	}
}
