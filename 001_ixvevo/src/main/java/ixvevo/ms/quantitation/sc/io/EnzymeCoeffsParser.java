/*
 * Fills a map supplied by the caller, keyed by enzyme name, with one EnzymeCoeffs for each enzyme
 * element the SAX parse reaches; readFile runs the base parser's read, and startElement builds the
 * entries.
 */
package ixvevo.ms.quantitation.sc.io;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.io.MassXMLParser;
import ixvevo.ms.quantitation.sc.EnzymeCoeffs;

/**
 * Reads enzymesRegression.xml: &lt;enzyme name="Trypsin" slope="0.00098" intercept="1"/&gt;.
 */
public class EnzymeCoeffsParser extends MassXMLParser
{
	/**
	 * The caller's own map object, so the caller sees each entry as it is added.
	 */
	private LinkedHashMap<String, EnzymeCoeffs>	mMap	= null;

	public EnzymeCoeffsParser(String filename, boolean isJarResource, LinkedHashMap<String, EnzymeCoeffs> map)
	{
		super(filename, isJarResource);
		mMap = map;
	}

	public void readFile() throws MScanException
	{
		readFile("enzyme coefficients ");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if(qName.equals("enzyme"))
		{
			// A repeated name replaces the earlier coefficients but keeps its first place in the
			// order; a missing or non-numeric slope or intercept throws from parseDouble.
			mMap.put(attributes.getValue("name"), new EnzymeCoeffs(attributes.getValue("name"), Double.parseDouble(attributes.getValue("slope")), Double.parseDouble(attributes.getValue("intercept"))));
		}
	}
}
