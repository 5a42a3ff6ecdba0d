/*
 * Works as a SAX handler that builds one Enzyme per enzyme element and stores it in the caller's
 * map under its name, replacing any enzyme of the same name.
 */
package ixvevo.ms.mass.io;

import java.util.Map;

import org.xml.sax.Attributes;

import ixvevo.ms.mass.Enzyme;

/**
 * Reads enzymes.xml: &lt;enzyme name="Trypsin" cleavage="KR" restriction="P" term="C"
 * semispecific="false"/&gt;.
 */
public class EnzymeParser extends MassXMLParser
{
	private Map<String, Enzyme>	mMap	= null;

	public EnzymeParser(String filename, boolean isJarResource, Map<String, Enzyme> map)
	{
		super(filename, isJarResource);
		mMap = map;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String restriction = attributes.getValue("restriction");

		if(qName.equals("enzyme"))
		{
			// A missing restriction becomes "". Only the exact term value "N" gives true, so a
			// missing or other term means false. Boolean.parseBoolean gives false for a missing
			// semispecific.
			mMap.put(attributes.getValue("name"), new Enzyme(attributes.getValue("name"), attributes.getValue("cleavage"), (restriction != null) ? restriction : "",
				"N".equals(attributes.getValue("term")), Boolean.parseBoolean(attributes.getValue("semispecific"))));
		}
	}
}
