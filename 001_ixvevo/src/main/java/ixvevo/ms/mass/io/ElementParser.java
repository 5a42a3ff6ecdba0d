/*
 * Works as a SAX handler that puts element and isotope entries into two caller-owned maps keyed by
 * symbol. Each put that displaces an existing entry sets a modified flag and adds a warning, so
 * the caller can tell after readFile whether earlier values were overwritten.
 */
package ixvevo.ms.mass.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

import ixvevo.ms.mass.Element;
import ixvevo.ms.mass.Isotope;

/**
 * Reads elements.xml: &lt;element symbol="C" mono="12" avg="12.0107"/&gt; and
 * &lt;isotope symbol="13C" mass="13.0033548"/&gt; entries into the two maps, keyed by symbol.
 */
public class ElementParser extends MassXMLParser
{
	private HashMap<String, Element>	mElements	= null;
	private HashMap<String, Isotope>	mIsotopes	= null;
	/**
	 * Gets one message for each replaced symbol, in reading order.
	 */
	private List<String>				mWarnings	= new ArrayList<String>();
	private boolean						mModified	= false;

	public ElementParser(String filename, boolean isJarResource, HashMap<String, Element> elements, HashMap<String, Isotope> isotopes)
	{
		super(filename, isJarResource);
		mElements = elements;
		mIsotopes = isotopes;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		Element old = null;
		String symbol = attributes.getValue("symbol");

		if(qName.equals("element"))
		{
			// A missing mono or avg attribute makes Double.parseDouble throw NullPointerException,
			// and a non-numeric one throws NumberFormatException.
			old = mElements.put(symbol, new Element(symbol, Double.parseDouble(attributes.getValue("mono")), Double.parseDouble(attributes.getValue("avg"))));
		}
		else if(qName.equals("isotope"))
		{
			old = mIsotopes.put(symbol, new Isotope(symbol, Double.parseDouble(attributes.getValue("mass"))));
		}
		// Map.put returns the previous value, so a non-null result means the symbol was already in
		// the map, for example from an earlier read into the same maps.
		if(old != null)
		{
			mModified = true;
			mWarnings.add("Element " + symbol + " replaced");
		}
	}

	public boolean isModified()
	{
		return mModified;
	}

	public List<String> getWarnings()
	{
		// Returns the live list, so later reads by this parser keep adding to it.
		return mWarnings;
	}
}
