package ixvevo.ms.mass;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ixvevo.ui.MScanGuiTools;

/**
 * A peptide: its residues and one PTM per residue (terminal PTMs sit on the first or last
 * residue). Fixed PTMs are held as copies flagged fixed; the others are variable.
 */
public class AminoAcidSequence implements Serializable
{
	private static final long	serialVersionUID	= -1719226427917932880L;

	private String		mSequence		= null;
	private AminoAcid[]	mAminoAcids		= null;
	private PTM[]		mPTMs			= null;

	public AminoAcidSequence(String sequence)
	{
		mSequence = sequence;
		mAminoAcids = new AminoAcid[sequence.length()];
		for(int i = 0; i < mAminoAcids.length; i++)
		{
			mAminoAcids[i] = AminoAcidMap.getAminoAcid(sequence.charAt(i));
		}
	}

	/**
	 * Fixed PTMs go on all their sites, then the variable ones of the PTMs string ('0' = none).
	 */
	public AminoAcidSequence(String sequence, String ptmsString, PTMSymbolsMap variableMap, PTM[] fixedPTMs)
	{
		this(sequence);
		PTM fixed = null;
		List<Integer> sites = null;

		if(fixedPTMs != null)
		{
			for(PTM ptm : fixedPTMs)
			{
				fixed = new PTM(ptm);
				fixed.setFixed(true);
				sites = getPTMSites(fixed, true);
				for(int i = 0; sites != null && i < sites.size(); i++)
				{
					setPTM(fixed, sites.get(i));
				}
			}
		}
		for(int i = 0; ptmsString != null && i < ptmsString.length(); i++)
		{
			if(ptmsString.charAt(i) != '0')
			{
				setPTM(variableMap.getPTM(ptmsString.charAt(i)), i);
			}
		}
	}

	public AminoAcidSequence(AminoAcidSequence sequence)
	{
		this(sequence, false);
	}

	/**
	 * With noVariablePTMs true only the fixed PTMs are copied.
	 */
	public AminoAcidSequence(AminoAcidSequence sequence, boolean noVariablePTMs)
	{
		mSequence = sequence.mSequence;
		mAminoAcids = sequence.mAminoAcids;
		for(int i = 0; sequence.mPTMs != null && i < mAminoAcids.length; i++)
		{
			if(sequence.mPTMs[i] != null && (!noVariablePTMs || sequence.mPTMs[i].isFixed()))
			{
				setPTM(sequence.mPTMs[i], i);
			}
		}
	}

	public int length()
	{
		return mAminoAcids.length;
	}

	public String getSequence()
	{
		return mSequence;
	}

	public AminoAcid[] getAminoAcids()
	{
		return mAminoAcids;
	}

	/**
	 * Null while no PTM was set.
	 */
	public PTM[] getPTMs()
	{
		return mPTMs;
	}

	public PTM getPTM(int index)
	{
		return (mPTMs != null) ? mPTMs[index] : null;
	}

	public void setPTM(PTM ptm, int index)
	{
		if(mPTMs == null)
		{
			mPTMs = new PTM[mAminoAcids.length];
		}
		mPTMs[index] = ptm;
	}

	/**
	 * Neutral monoisotopic mass: residues, N-term H, C-term OH and PTMs.
	 */
	public double getMonoMass()
	{
		double mass = AminoAcid.N_TERM.getMonoMass() + AminoAcid.C_TERM.getMonoMass();

		for(int i = 0; i < mAminoAcids.length; i++)
		{
			mass += mAminoAcids[i].getMonoMass() + ((getPTM(i) != null) ? mPTMs[i].getMonoMass() : 0);
		}
		return mass;
	}

	public boolean isModified(boolean variableOnly)
	{
		return getPTMTypesCount(variableOnly).size() > 0;
	}

	/**
	 * Each PTM with its count, in order of first position.
	 */
	public LinkedHashMap<PTM, Integer> getPTMTypesCount(boolean variableOnly)
	{
		LinkedHashMap<PTM, Integer> counts = new LinkedHashMap<PTM, Integer>();

		for(int i = 0; mPTMs != null && i < mPTMs.length; i++)
		{
			if(mPTMs[i] != null && (!variableOnly || !mPTMs[i].isFixed()))
			{
				counts.merge(mPTMs[i], 1, Integer::sum);
			}
		}
		return counts;
	}

	/**
	 * Positions where the PTM may sit (residue sites, first residue for N-term, last for C-term),
	 * ascending; freeOnly skips positions holding a PTM. Null when there is none.
	 */
	public List<Integer> getPTMSites(PTM ptm, boolean freeOnly)
	{
		boolean[] site = new boolean[mAminoAcids.length];
		List<Integer> sites = new ArrayList<Integer>();

		for(int j = 0; j < ptm.getSitesCount() && site.length > 0; j++)
		{
			if(ptm.isNTermSite(j))
			{
				site[0] = true;
			}
			else if(ptm.isCTermSite(j))
			{
				site[site.length - 1] = true;
			}
			else
			{
				for(int i = 0; i < site.length; i++)
				{
					site[i] |= ptm.getSite(j).charAt(0) == mSequence.charAt(i);
				}
			}
		}
		for(int i = 0; i < site.length; i++)
		{
			if(site[i] && (!freeOnly || getPTM(i) == null))
			{
				sites.add(i);
			}
		}
		return sites.isEmpty() ? null : sites;
	}

	public int getPTMFirstSite(PTM ptm, boolean freeOnly)
	{
		List<Integer> sites = getPTMSites(ptm, freeOnly);
		return (sites != null) ? sites.get(0) : -1;
	}

	/**
	 * Positions the PTM may take: its sites that are free or already hold it.
	 */
	public int getPTMSitesCount(PTM ptm)
	{
		int count = 0;
		List<Integer> sites = getPTMSites(ptm, false);

		for(int i = 0; sites != null && i < sites.size(); i++)
		{
			if(getPTM(sites.get(i)) == null || getPTM(sites.get(i)).equals(ptm))
			{
				count++;
			}
		}
		return count;
	}

	public int getPTMsSitesCount(Collection<PTM> ptms)
	{
		int count = 0;

		for(PTM ptm : (ptms != null) ? ptms : new ArrayList<PTM>())
		{
			count += getPTMSitesCount(ptm);
		}
		return count;
	}

	/**
	 * Occurrences of a one-letter residue; 0 for "N-term"/"C-term".
	 */
	public int getAminoAcidCount(String residue)
	{
		return (residue.length() == 1) ? AminoAcidSequenceTools.getAminoAcidCount(mSequence, residue.charAt(0)) : 0;
	}

	/**
	 * One char per residue: the symbol of its PTM, '0' when there is none or the map has no symbol
	 * for it (the fixed PTMs are written only by a map that holds them).
	 */
	public String getPTMsString(PTMSymbolsMap symbolsMap)
	{
		char[] ptms = new char[mAminoAcids.length];
		Character symbol = null;

		for(int i = 0; i < ptms.length; i++)
		{
			ptms[i] = (getPTM(i) != null && (symbol = symbolsMap.getSymbol(mPTMs[i])) != null) ? symbol : '0';
		}
		return new String(ptms);
	}

	/**
	 * The residues, modified ones in bold and in their PTM colour (fixed PTMs only when withFixed),
	 * between prefix and suffix; withNames appends the PTM names.
	 */
	public String getSequenceHTML(String prefix, boolean withHeader, boolean withFixed, boolean withNames, String cssClass, String suffix, PTMSymbolsMap symbolsMap)
	{
		StringBuilder html = new StringBuilder(withHeader ? "<html><nobr>" : "");
		PTM ptm = null;

		html.append((prefix != null) ? prefix : "");
		html.append((cssClass != null) ? "<span class=\"" + cssClass + "\">" : "");
		for(int i = 0; i < mAminoAcids.length; i++)
		{
			if((ptm = getPTM(i)) != null && (withFixed || !ptm.isFixed()))
			{
				html.append("<b><font color=\"").append(MScanGuiTools.colorToHex((symbolsMap != null) ? symbolsMap.getColor(ptm) : Color.RED)).append("\">");
				html.append(mSequence.charAt(i)).append("</font></b>");
			}
			else
			{
				html.append(mSequence.charAt(i));
			}
		}
		html.append((cssClass != null) ? "</span>" : "");
		html.append((suffix != null) ? suffix : "");
		html.append(withNames ? toString().substring(mSequence.length()) : "");
		html.append(withHeader ? "</nobr></html>" : "");
		return html.toString();
	}

	/**
	 * The residues, then " + " and the PTMs with their counts, e.g. "PEPTSIDEK + 2 Phospho (ST);
	 * Oxidation (M)" (the form PTMTools.getPeptidePTMs reads).
	 */
	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder(mSequence);
		String separator = " + ";

		for(Map.Entry<PTM, Integer> entry : getPTMTypesCount(false).entrySet())
		{
			str.append(separator).append((entry.getValue() > 1) ? entry.getValue() + " " : "").append(entry.getKey().getName());
			separator = "; ";
		}
		return str.toString();
	}

	@Override
	public int hashCode()
	{
		int hash = mSequence.hashCode();

		for(int i = 0; i < mAminoAcids.length; i++)
		{
			hash += (getPTM(i) != null) ? (i + 1) * mPTMs[i].hashCode() : 0;
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		AminoAcidSequence other = null;

		if(!(obj instanceof AminoAcidSequence) || !mSequence.equals((other = (AminoAcidSequence) obj).mSequence))
		{
			return false;
		}
		for(int i = 0; i < mAminoAcids.length; i++)
		{
			if((getPTM(i) == null) ? other.getPTM(i) != null : !mPTMs[i].equals(other.getPTM(i)))
			{
				return false;
			}
		}
		return true;
	}
}
