/*
 * Records one modified residue of a protein: the protein, the residue letter and its position,
 * with the peptides that carry each PTM seen there. Peptides are grouped by PTM in a two-level map
 * filled by addPeptide. The getters rebuild merged views from that map on every call: one over all
 * peptides, and one over the site's protein plus every protein of those peptides. Sites sort by
 * protein id, then by position.
 */
package ixvevo.ms.mass;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;

/**
 * A modified residue of a protein: the PTMs seen there and the peptides (keyed by sequence key)
 * that carry each. Ordered by protein id, then position.
 */
public class PTMSite implements Comparable<PTMSite>
{
	private MsMsProteinHit										mProtein	= null;
	private char												mAminoAcid	= 0;
	private int													mPosition	= 0;
	/**
	 * Maps each PTM, in first-added order, to its peptides keyed by sequence key, so a peptide
	 * added under two PTMs is stored under both.
	 */
	private LinkedHashMap<PTM, LinkedHashMap<String, MsMsPeptideHit>>	mPeptides	= new LinkedHashMap<PTM, LinkedHashMap<String, MsMsPeptideHit>>();

	public PTMSite(MsMsProteinHit protein, char aminoAcid, Integer position)
	{
		mProtein = protein;
		mAminoAcid = aminoAcid;
		// The Integer is unboxed here, so a null position throws NullPointerException.
		mPosition = position;
	}

	public void addPeptide(MsMsPeptideHit peptide, PTM ptm)
	{
		// The inner map is created the first time a PTM is added; a second peptide with the same
		// sequence key under that PTM replaces the first.
		mPeptides.computeIfAbsent(ptm, k -> new LinkedHashMap<String, MsMsPeptideHit>()).put(peptide.getSequenceKey(), peptide);
	}

	public char getAminoAcid()
	{
		return mAminoAcid;
	}

	public int getPosition()
	{
		return mPosition;
	}

	/**
	 * The protein of the site and those of its peptides, by id.
	 */
	public Map<String, MsMsProteinHit> getProteins()
	{
		LinkedHashMap<String, MsMsProteinHit> proteins = new LinkedHashMap<String, MsMsProteinHit>();

		// The site's own protein is put first so it leads the order; a peptide protein with the
		// same id only replaces the value and keeps that first place.
		proteins.put(mProtein.getId(), mProtein);
		for(MsMsPeptideHit peptide : getPeptides().values())
		{
			for(MsMsProteinHit protein : peptide.getProteinsList())
			{
				proteins.put(protein.getId(), protein);
			}
		}
		return proteins;
	}

	public Collection<PTM> getPTMs()
	{
		return mPeptides.keySet();
	}

	public Map<String, MsMsPeptideHit> getPeptides(PTM ptm)
	{
		// Gives null for a PTM that was never added.
		return mPeptides.get(ptm);
	}

	public Map<String, MsMsPeptideHit> getPeptides()
	{
		LinkedHashMap<String, MsMsPeptideHit> peptides = new LinkedHashMap<String, MsMsPeptideHit>();

		for(LinkedHashMap<String, MsMsPeptideHit> ptmPeptides : mPeptides.values())
		{
			// When two PTMs share a sequence key, the later map's peptide wins but the key keeps
			// its first position.
			peptides.putAll(ptmPeptides);
		}
		return peptides;
	}

	@Override
	public int compareTo(PTMSite site)
	{
		int order = mProtein.getId().compareTo(site.mProtein.getId());
		// Example: sites on the same protein at 5 and 12 compare as -1; Integer.compare is used
		// instead of subtraction, which could overflow.
		return (order != 0) ? order : Integer.compare(mPosition, site.mPosition);
	}
}
