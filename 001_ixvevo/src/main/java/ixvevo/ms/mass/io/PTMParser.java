/*
 * Works as a SAX handler that builds one PTM per ptm element and stores it in the caller's map
 * under its name. Sites are required. Masses come from the composition when it is present,
 * otherwise from mono and avg. Losses and the unimod accession are optional.
 */
package ixvevo.ms.mass.io;

import java.util.Map;

import org.xml.sax.Attributes;

import ixvevo.ms.mass.ElementsComposition;
import ixvevo.ms.mass.NeutralLoss;
import ixvevo.ms.mass.PTM;

/**
 * Reads modifications.xml: &lt;ptm name="Phospho (ST)" short="Phospho" full="Phosphorylation"
 * sites="S,T" composition="H(1) O(3) P(1)" losses="..." unimod="21"/&gt;. Losses are NeutralLoss
 * texts separated by commas; without a composition the masses come from "mono" and "avg".
 */
public class PTMParser extends MassXMLParser
{
	private Map<String, PTM>	mMap	= null;

	public PTMParser(String filename, boolean isJarResource, Map<String, PTM> map)
	{
		super(filename, isJarResource);
		mMap = map;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		PTM ptm = null;
		String value = null;

		if(qName.equals("ptm"))
		{
			ptm = new PTM(attributes.getValue("name"));
			ptm.setShortName(attributes.getValue("short"));
			ptm.setFullName(attributes.getValue("full"));
			// Each comma-separated site is trimmed. A missing sites attribute makes split throw
			// NullPointerException.
			for(String site : attributes.getValue("sites").split(","))
			{
				ptm.addSite(site.trim(), true);
			}
			// The value is assigned inside the condition and reused for each later optional
			// attribute.
			if((value = attributes.getValue("composition")) != null)
			{
				ptm.setComposition(ElementsComposition.parseComposition(value));
			}
			else
			{
				ptm.setMonoMass(Double.parseDouble(attributes.getValue("mono")));
				ptm.setAvgMass(Double.parseDouble(attributes.getValue("avg")));
			}
			// With no losses attribute the loop runs over an empty array. Loss texts are passed on
			// without trimming.
			for(String nl : ((value = attributes.getValue("losses")) != null) ? value.split(",") : new String[0])
			{
				ptm.addNeutralLoss(NeutralLoss.parseNeutralLoss(nl));
			}
			if((value = attributes.getValue("unimod")) != null)
			{
				// Integer.parseInt throws NumberFormatException on a non-numeric accession.
				ptm.setUnimodAcc(Integer.parseInt(value));
			}
			// A PTM whose name is already in the map replaces the earlier one.
			mMap.put(ptm.getName(), ptm);
		}
	}
}
