package ixvevo.ms.mass;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.io.PTMParser;

/**
 * Static registry of the known PTMs keyed by name, loaded on first use of the class.
 */
public class PTMMap
{
	private static final String	DEFAULT_PTMS_HOME	= "ixvevo/ms/mass/";
	private static final String	DEFAULT_PTMS_FILE	= "modifications.xml";

	private static LinkedHashMap<String, PTM>	mMap	= null;

	private PTMMap()
	{}

	static
	{
		try
		{
			initMap();
		}
		catch(MScanException mse)
		{
			System.out.println("Error while initializing PTMs map");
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
	 * Adds the PTMs of the file (the default resource when null); same names are replaced.
	 */
	public static void updateMap(String filename) throws MScanException
	{
		if(mMap == null)
		{
			if(!ElementMap.isInitalized())
			{
				ElementMap.initMap();
			}
			mMap = new LinkedHashMap<String, PTM>();
		}
		new PTMParser((filename == null) ? DEFAULT_PTMS_HOME + DEFAULT_PTMS_FILE : filename, filename == null, mMap).readFile("PTMs ");
	}

	/**
	 * Null for an unknown name.
	 */
	public static PTM getPTM(String name)
	{
		return mMap.get(name);
	}

	public static Vector<PTM> getPTMsList(boolean sorted)
	{
		Vector<PTM> list = new Vector<PTM>(mMap.values());
		if(sorted)
		{
			Collections.sort(list);
		}
		return list;
	}

	/**
	 * Rebuilds the compositions against the current ElementMap.
	 */
	public static void recalculateMasses()
	{
		for(PTM ptm : mMap.values())
		{
			if(ptm.getComposition() != null)
			{
				ptm.setComposition(ElementsComposition.parseComposition(ptm.getComposition().toString()));
			}
		}
	}
}
