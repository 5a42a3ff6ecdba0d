package ixvevo.ms.mass;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

import com.google.common.collect.RangeSet;

/**
 * Settings of an in-silico digestion: enzyme, missed cleavages, fixed and variable PTMs, mass
 * limits and the precursor charges searched.
 */
public class InSilicoDigestConfig
{
	public Enzyme					mEnzyme					= Enzyme.TYPSIN;
	public int						mMissedCleavages		= 1;
	/**
	 * Most ambiguous residues (B, J, Z, X) a peptide may hold; each is expanded into the residues
	 * it stands for. Peptides with more are skipped.
	 */
	public int						mBxzSequences			= 0;
	public PTM[]					mFixedPTMs				= null;
	public PTM[]					mVariablePTMs			= null;
	public PTMSymbolsMap			mVariablePTMsMap		= new PTMSymbolsMap();
	/**
	 * Most variable PTMs per peptide, in all and of one kind (0 = only the total limit).
	 */
	public int						mMaxVariablePTMs		= 2;
	public int						mMaxSingleVariablePTM	= 0;
	/**
	 * One variant per PTM combination (the first free sites), other placements are made later.
	 */
	public boolean					mSingleVariantVarPTM	= false;
	/**
	 * Peptide masses kept: [min, max] (null = any) and, when set, the ranges of the queries.
	 */
	public double[]					mMassRange				= null;
	public boolean					mUseRangeSet			= false;
	public RangeSet<Double>			mRangeSet				= null;
	public LinkedHashSet<Integer>	mCharges				= new LinkedHashSet<Integer>();

	public InSilicoDigestConfig()
	{}

	/**
	 * Null for none.
	 */
	public void setVariablePTMs(PTM[] ptms)
	{
		mVariablePTMs = ptms;
		mVariablePTMsMap = new PTMSymbolsMap(ptms);
	}

	public Collection<PTM> getVariablePTMsList()
	{
		return (mVariablePTMs != null) ? Arrays.asList(mVariablePTMs) : null;
	}

	public void setMissedCleavages(int missedCleavages)
	{
		mMissedCleavages = missedCleavages;
	}

	public void setBxzSequences(int bxzSequences)
	{
		mBxzSequences = bxzSequences;
	}

	public LinkedHashSet<Integer> getChargesSet()
	{
		return mCharges;
	}

	public boolean getSingleVariantVarPTM()
	{
		return mSingleVariantVarPTM;
	}
}
