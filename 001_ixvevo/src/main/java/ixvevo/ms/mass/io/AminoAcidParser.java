/*
 * Works as a SAX handler that turns each aminoacid element into an AminoAcid and puts it in both
 * caller-owned maps, one keyed by symbol and one by short name.
 */
package ixvevo.ms.mass.io;

import java.util.HashMap;

import org.xml.sax.Attributes;

import ixvevo.ms.mass.AminoAcid;
import ixvevo.ms.mass.ElementsComposition;

/**
 * Reads aminoacids.xml: &lt;aminoacid symbol="A" short="Ala" composition="C(3) H(5) N(1) O(1)"/&gt;
 * (residue compositions, without water; "N-term" and "C-term" are the terminal groups).
 */
public class AminoAcidParser extends MassXMLParser
{
	private HashMap<String, AminoAcid>	mBySymbol		= null;
	private HashMap<String, AminoAcid>	mByShortName	= null;

	public AminoAcidParser(String filename, boolean isJarResource, HashMap<String, AminoAcid> bySymbol, HashMap<String, AminoAcid> byShortName)
	{
		super(filename, isJarResource);
		mBySymbol = bySymbol;
		mByShortName = byShortName;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		AminoAcid aa = null;

		if(qName.equals("aminoacid"))
		{
			// Elements with other names are skipped.
			aa = new AminoAcid(attributes.getValue("symbol"), attributes.getValue("short"), new ElementsComposition(attributes.getValue("composition")));
			// A repeated symbol or short name replaces the earlier entry. The maps belong to the
			// caller, so a read adds to whatever they already hold.
			mBySymbol.put(aa.getSymbol(), aa);
			mByShortName.put(aa.getShortName(), aa);
		}
	}
}
