package ixvevo.ms.mass;

import java.util.Arrays;
import java.util.LinkedHashMap;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.io.EnzymeParser;

/**
 * Static registry of the known enzymes keyed by name, loaded on first use of the class.
 */
public class EnzymeMap
{
	private static final String	DEFAULT_ENZYMES_HOME	= "ixvevo/ms/mass/";
	private static final String	DEFAULT_ENZYMES_FILE	= "enzymes.xml";

	private static LinkedHashMap<String, Enzyme>	mMap	= null;

	private EnzymeMap()
	{}

	static
	{
		try
		{
			initMap();
		}
		catch(MScanException mse)
		{
			System.out.println("Error while initializing enzymes map");
		}
	}

	public static boolean isInitalized()
	{
		return mMap != null;
	}

	public static void initMap() throws MScanException
	{
		mMap = null;
		updateMap(null);
	}

	/**
	 * Adds the enzymes of the file (the default resource when null); same names are replaced.
	 */
	public static void updateMap(String filename) throws MScanException
	{
		if(mMap == null)
		{
			mMap = new LinkedHashMap<String, Enzyme>();
		}
		new EnzymeParser((filename == null) ? DEFAULT_ENZYMES_HOME + DEFAULT_ENZYMES_FILE : filename, filename == null, mMap).readFile("enzymes ");
	}

	/**
	 * Null for an unknown name.
	 */
	public static Enzyme getEnzyme(String name)
	{
		return mMap.get(name);
	}

	public static String[] getNames(boolean sorted)
	{
		String[] names = mMap.keySet().toArray(new String[mMap.size()]);
		if(sorted)
		{
			Arrays.sort(names);
		}
		return names;
	}
}
