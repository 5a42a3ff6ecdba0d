/*
 * Represents a residue or terminal group whose masses are taken from its element composition. The
 * constructor stores the composition and then caches the monoisotopic and average masses from it.
 */
package ixvevo.ms.mass;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An amino acid residue (masses without water), or one of the terminal groups "N-term" (H) and
 * "C-term" (OH) that complete a peptide.
 */
public class AminoAcid implements MassObj, Serializable
{
	private static final long	serialVersionUID	= -6086018002716342150L;

	private static final String		N_TERM_SYMBOL	= "N-term";
	private static final String		C_TERM_SYMBOL	= "C-term";

	/**
	 * Terminal groups, synchronized with the map entries by AminoAcidMap.updateMap.
	 */
	public static final AminoAcid	N_TERM			= new AminoAcid(N_TERM_SYMBOL, N_TERM_SYMBOL, null);
	public static final AminoAcid	C_TERM			= new AminoAcid(C_TERM_SYMBOL, C_TERM_SYMBOL, null);

	/**
	 * The 20 standard residues, sorted.
	 */
	public static final char[]		SYMBOLS			= "ACDEFGHIKLMNPQRSTVWY".toCharArray();

	private String					mSymbol			= null;
	private String					mShortName		= null;
	private ElementsComposition		mComposition	= null;
	private double					mMonoMass		= 0;
	private double					mAvgMass		= 0;

	public AminoAcid(String symbol, String shortName, ElementsComposition composition)
	{
		mSymbol = symbol;
		mShortName = shortName;
		// Order matters: both mass setters read mComposition, so it has to be set first.
		setComposition(composition);
		setMonoMass();
		setAvgMass();
	}

	public AminoAcid(AminoAcid aminoAcid)
	{
		this(aminoAcid.mSymbol, aminoAcid.mShortName, aminoAcid.mComposition);
	}

	@Override
	public String getSymbol()
	{
		return mSymbol;
	}

	public String getShortName()
	{
		return mShortName;
	}

	@Override
	public double getMonoMass()
	{
		return mMonoMass;
	}

	@Override
	public double getAvgMass()
	{
		return mAvgMass;
	}

	@Override
	public ElementsComposition getComposition()
	{
		return mComposition;
	}

	public HashMap<MassObj, Double> getCompositionMap()
	{
		return mComposition.getCompositionMap();
	}

	public void setComposition(ElementsComposition composition)
	{
		// Wraps the argument in a new ElementsComposition, so this residue never holds the
		// caller's object itself.
		mComposition = new ElementsComposition(composition);
	}

	/**
	 * Masses are cached, so after setComposition a caller must call both mass setters again, or
	 * the getters keep returning the old values.
	 */
	public void setMonoMass()
	{
		mMonoMass = mComposition.getMonoMass();
	}

	public void setAvgMass()
	{
		mAvgMass = mComposition.getAvgMass();
	}

	public boolean isNTerm()
	{
		// Matches by symbol alone, so a copy of N_TERM, or any residue built with the symbol
		// "N-term", also counts as the N-terminus.
		return N_TERM_SYMBOL.equals(mSymbol);
	}

	public boolean isCTerm()
	{
		return C_TERM_SYMBOL.equals(mSymbol);
	}

	@Override
	public String toString()
	{
		return mSymbol + " " + mShortName + " " + mComposition + " " + mMonoMass + " " + mAvgMass;
	}
}
