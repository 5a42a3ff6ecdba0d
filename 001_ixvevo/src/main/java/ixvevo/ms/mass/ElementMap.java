/*
 * Holds the process-wide element and isotope tables in two static maps, which ElementParser fills
 * from the default resource or a given file. Loading a file that changes values triggers mass
 * recalculation in AminoAcidMap and PTMMap, which keep their own derived masses. Parser warnings
 * are printed after each load.
 */
package ixvevo.ms.mass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.io.ElementParser;

public class ElementMap implements Serializable
{
	private static final long	serialVersionUID			= -8269833903642543403L;

	public static final String	DEFAULT_ELEMENTS_HOME		= "ixvevo/ms/mass/";
	public static final String	DEFAULT_ELEMENTS_FILE	= "elements.xml";	

	private static HashMap<String, Element>	mElementsMap		= null;
	private static HashMap<String, Isotope>	mIsotopesMap		= null;

	private ElementMap()
	{}

	static
	{
		// A failure here is only printed; isInitalized() then depends on whether updateMap got as
		// far as creating both maps.
		try
		{
			initMap();
		}
		catch(MScanException mse)
		{
			System.out.println("Error while initializing elements map");
		}
		
	}

	public static boolean isInitalized()
	{
		if(mElementsMap != null && mIsotopesMap != null)
		{
			return true;
		}
		return false;
	}

	public static void initMap(String filename) throws MScanException
	{
		// Clearing first makes updateMap start from empty maps, so a full reload does not merge
		// with earlier entries.
		mElementsMap = null;
		mIsotopesMap = null;
		updateMap(filename);
	}

	public static void initMap() throws MScanException
	{
		initMap(null);
	}

	public static void updateMap(String filename) throws MScanException
	{
		ElementParser parser = null;

		try
		{
			// Existing maps are kept and handed to the parser, which adds a file's entries into
			// them.
			if(mElementsMap == null)
			{
				mElementsMap = new HashMap<String, Element>();
			}
			if(mIsotopesMap == null)
			{
				mIsotopesMap = new HashMap<String, Isotope>();
			}

			if(filename == null)
			{
				parser = new ElementParser(DEFAULT_ELEMENTS_HOME + DEFAULT_ELEMENTS_FILE, true, mElementsMap, mIsotopesMap);
			}
			else
			{
				parser = new ElementParser(filename, false, mElementsMap, mIsotopesMap);
			}
			parser.readFile("elements ");

			// Only a user file that the parser reports as modified triggers recalculation. The
			// default load, which also runs during AminoAcidMap's static setup, therefore never
			// calls back into AminoAcidMap.
			if(filename != null && parser.isModified())
			{
				AminoAcidMap.recalculateMasses();
				PTMMap.recalculateMasses();
			}
			
			for(String str : parser.getWarnings())
			{
				System.out.println(str);
			}
		}
		catch(Exception e)
		{
			// Exceptions from parsing or recalculation all leave as an MScanException with only
			// the original message.
			throw new MScanException(e.getMessage());
		}
	}

	public static Element getElement(String symbol)
	{
		return mElementsMap.get(symbol);
	}

	public static Isotope getIsotope(String symbol)
	{
		return mIsotopesMap.get(symbol);
	}

	public static HashMap<String, Element> getElementsMap() throws MScanException
	{
		return mElementsMap;
	}

	public static HashMap<String, Isotope> getIsotopesMap() throws MScanException
	{
		return mIsotopesMap;
	}

	public static void printMap()
	{
		printElementsMap();
		printIsotopesMap();
	}

	public static void printElementsMap()
	{
		Iterator<Map.Entry<String, Element>> iterator = null;
		Element currentElement = null;

		System.out.println("Number of elements: " + mElementsMap.size());
		iterator = mElementsMap.entrySet().iterator();
		while(iterator.hasNext())
		{
			currentElement = iterator.next().getValue();
			System.out.println(currentElement.toString());
		}
	}
	
	public static void printIsotopesMap()
	{
		Iterator<Map.Entry<String, Isotope>> iterator = null;
		Isotope currentIsotope = null;

		System.out.println("Number of isotopes: " + mIsotopesMap.size());
		iterator = mIsotopesMap.entrySet().iterator();
		while(iterator.hasNext())
		{
			currentIsotope = iterator.next().getValue();
			System.out.println(currentIsotope.toString());
		}
	}
}
