/*
 * Holds the process-wide amino-acid table in two static maps, one by symbol and one by short name,
 * which AminoAcidParser fills from the default resource or a given file. Loading needs ElementMap,
 * so the static initializer and updateMap both initialize it when it is missing. After each load
 * and each mass recalculation, the shared AminoAcid.C_TERM and N_TERM constants are copied from
 * the "C-term" and "N-term" entries.
 */
package ixvevo.ms.mass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.io.AminoAcidParser;

public class AminoAcidMap implements Serializable
{
	private static final long	serialVersionUID			= 4950730479836901158L;

	public static final String	DEFAULT_AMINOACIDS_HOME		= "ixvevo/ms/mass/";
	public static final String	DEFAULT_AMINOACIDS_FILE		= "aminoacids.xml";	

	private static HashMap<String, AminoAcid>	mSymbolMap		= null;
	private static HashMap<String, AminoAcid>	mShortNameMap	= null;

	private AminoAcidMap()
	{}

	static
	{
		// A failure here is only printed; if it happens before the maps are created,
		// isInitalized() reports false.
		try
		{
			if(!ElementMap.isInitalized())
			{
				ElementMap.initMap();
			}
			initMap();
		}
		catch(MScanException mse)
		{
			System.out.println("Error while initializing amino acids map");
		}
	}

	public static boolean isInitalized()
	{
		if(mSymbolMap != null)
		{
			return true;
		}
		return false;
	}

	public static void initMap(String filename) throws MScanException
	{
		// Clearing first makes updateMap start with empty maps, so a full reload replaces the
		// table rather than merging into it.
		mSymbolMap = null;
		mShortNameMap = null;
		updateMap(filename);
	}

	public static void initMap() throws MScanException
	{
		initMap(null);
	}

	public static void updateMap(String filename) throws MScanException
	{
		AminoAcidParser parser = null;

		try
		{
			// When the maps already exist they are handed to the parser, which adds a file's
			// entries into the current table.
			if(mSymbolMap == null)
			{
				if(!ElementMap.isInitalized())
				{
					ElementMap.initMap();
				}
				mSymbolMap = new HashMap<String, AminoAcid>();
				mShortNameMap = new HashMap<String, AminoAcid>();
			}

			if(filename == null)
			{
				parser = new AminoAcidParser(DEFAULT_AMINOACIDS_HOME + DEFAULT_AMINOACIDS_FILE, true, mSymbolMap, mShortNameMap);
			}
			else
			{
				parser = new AminoAcidParser(filename, false, mSymbolMap, mShortNameMap);
			}
			// Any exception, including one from syncTerms when a "C-term" or "N-term" entry is
			// absent, leaves as an MScanException carrying only the original message.
			parser.readFile("amino acids ");

			syncTerms();
		}
		catch(Exception e)
		{
			throw new MScanException(e.getMessage());
		}
	}

	// synchronizing amino acids' terminal constants with map values
	private static void syncTerms()
	{
		AminoAcid.C_TERM.setComposition(getAminoAcid("C-term").getComposition());
		AminoAcid.C_TERM.setMonoMass();
		AminoAcid.C_TERM.setAvgMass();

		AminoAcid.N_TERM.setComposition(getAminoAcid("N-term").getComposition());
		AminoAcid.N_TERM.setMonoMass();
		AminoAcid.N_TERM.setAvgMass();
	}

	public static AminoAcid getAminoAcid(String symbol)
	{
		return mSymbolMap.get(symbol);
	}

	public static AminoAcid getAminoAcid(char symbol)
	{
		return mSymbolMap.get(String.valueOf(symbol));
	}

	public static AminoAcid getAminoAcidByShortName(String shortName)
	{
		return mShortNameMap.get(shortName);
	}

	/**
	 * Builds a new map keyed by the first character of each symbol and skips terminal entries.
	 * Each value is a new AminoAcid constructed from the stored entry, not the stored instance.
	 */
	public static HashMap<Character, AminoAcid> getLocalAminoAcidsMap()
	{
		HashMap<Character, AminoAcid> map = null;
		Iterator<Map.Entry<String, AminoAcid>> iterator = null;
		AminoAcid aminoAcid = null;

		map = new HashMap<Character, AminoAcid>();
		iterator = mSymbolMap.entrySet().iterator();

		while(iterator.hasNext())
		{
			aminoAcid = iterator.next().getValue();
			if(!aminoAcid.isCTerm() && !aminoAcid.isNTerm())
			{
				map.put(new Character(aminoAcid.getSymbol().charAt(0)), new AminoAcid(aminoAcid));
			}
		}
		return map;
	}
	
	public static void recalculateMasses()
	{
		ElementsComposition composition = null;
		String symbol = null;
		
		for(AminoAcid aa : mSymbolMap.values())
		{
			// Rebuilds each composition by looking up every symbol again in ElementMap, so the
			// amino acids refer to the current Element and Isotope objects. Symbols starting with
			// a digit, such as "13C", are looked up as isotopes.
			composition = new ElementsComposition();
			for(Map.Entry<MassObj, Double> entry : aa.getCompositionMap().entrySet())
			{
				MassObj key = entry.getKey();
				Double value = entry.getValue();
				
				symbol = key.getSymbol();
				composition.addToMap(Character.isDigit(symbol.charAt(0)) ? ElementMap.getIsotope(symbol) : ElementMap.getElement(symbol), value.doubleValue());
			}
			
			// Masses are recomputed after the new composition is set, and syncTerms then refreshes
			// the terminal constants from the updated entries.
			aa.setComposition(composition);
			aa.setAvgMass();
			aa.setMonoMass();
		}
		syncTerms();
	}

	public static void printMap()
	{
		Iterator<Map.Entry<String, AminoAcid>> iterator = null;
		AminoAcid currentAminoAcid = null;

		System.out.println("Number of AminoAcids: " + mSymbolMap.size());
		iterator = mSymbolMap.entrySet().iterator();
		while(iterator.hasNext())
		{
			currentAminoAcid = iterator.next().getValue();
			System.out.println(currentAminoAcid.toString());
		}
	}
}
