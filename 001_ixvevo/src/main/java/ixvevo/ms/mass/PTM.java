/*
 * Holds one modification's name, masses, optional element composition, site strings, neutral
 * losses and fixed, error-tolerant and accession fields, with plain getters and setters over them.
 * The name alone drives getSymbol, equals, hashCode, compareTo and toString. As no setter changes
 * the name, the PTM's identity stays the same however its other fields are edited. The copy
 * constructor gives a PTM whose flags can be changed without touching the source's flags.
 */
package ixvevo.ms.mass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * A post-translational modification, named Mascot style ("Phospho (ST)"): mass delta, sites
 * (residues, "N-term", "C-term") and neutral losses. Equal and ordered by name.
 */
public class PTM implements MassObj, Comparable<PTM>, Serializable
{
	private static final long	serialVersionUID	= 7271400287659431578L;

	private String					mName			= null;
	private String					mShortName		= null;
	private String					mFullName		= null;
	private double					mMonoMass		= 0;
	private double					mAvgMass		= 0;
	private ElementsComposition		mComposition	= null;
	/**
	 * isNTermSite and isCTermSite test only the suffix, so "Protein N-term" and "N-term" both
	 * count as N-terminal sites.
	 */
	private Vector<String>			mSites			= new Vector<String>();
	/**
	 * Stays null until the first addNeutralLoss, and getNeutralLossesCount reports 0 in that
	 * state.
	 */
	private Vector<NeutralLoss>		mNeutralLosses	= null;
	private boolean					mFixed			= false;
	private boolean					mErrorTolerant	= false;
	private int						mUnimodAcc		= 0;

	public PTM(String name)
	{
		mName = name;
	}

	public PTM(PTM ptm)
	{
		mName = ptm.mName;
		mShortName = ptm.mShortName;
		mFullName = ptm.mFullName;
		mMonoMass = ptm.mMonoMass;
		mAvgMass = ptm.mAvgMass;
		// The composition object is shared with the source, while the site and loss lists are
		// copied into new vectors. Adding a site to the copy therefore leaves the source's list
		// unchanged.
		mComposition = ptm.mComposition;
		mSites = new Vector<String>(ptm.mSites);
		mNeutralLosses = (ptm.mNeutralLosses != null) ? new Vector<NeutralLoss>(ptm.mNeutralLosses) : null;
		mFixed = ptm.mFixed;
		mErrorTolerant = ptm.mErrorTolerant;
		mUnimodAcc = ptm.mUnimodAcc;
	}

	public String getName()
	{
		return mName;
	}

	@Override
	public String getSymbol()
	{
		return mName;
	}

	public String getShortName()
	{
		return mShortName;
	}

	public String getFullName()
	{
		return mFullName;
	}

	public void setShortName(String shortName)
	{
		mShortName = shortName;
	}

	public void setFullName(String fullName)
	{
		mFullName = fullName;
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

	public void setMonoMass(double monoMass)
	{
		mMonoMass = monoMass;
	}

	public void setAvgMass(double avgMass)
	{
		mAvgMass = avgMass;
	}

	/**
	 * Null when only the masses are known.
	 */
	@Override
	public ElementsComposition getComposition()
	{
		return mComposition;
	}

	/**
	 * Sets the composition and the masses computed from it.
	 */
	public void setComposition(HashMap<MassObj, Double> composition)
	{
		mComposition = new ElementsComposition();
		mComposition.setMap(composition);
		// The masses come from the composition only here; a later setMonoMass or setAvgMass
		// overrides them and leaves the composition as it was.
		mMonoMass = mComposition.getMonoMass();
		mAvgMass = mComposition.getAvgMass();
	}

	public Vector<String> getSites()
	{
		return mSites;
	}

	public String getSite(int index)
	{
		return mSites.get(index);
	}

	public int getSitesCount()
	{
		return mSites.size();
	}

	public boolean isNTermSite(int index)
	{
		return mSites.get(index).endsWith("N-term");
	}

	public boolean isCTermSite(int index)
	{
		return mSites.get(index).endsWith("C-term");
	}

	/**
	 * With unique true a site already present is not added again.
	 */
	public void addSite(String site, boolean unique)
	{
		// For example, addSite("S", true) called twice keeps a single "S", while with unique false
		// both are added.
		if(!unique || !mSites.contains(site))
		{
			mSites.add(site);
		}
	}

	public Vector<NeutralLoss> getNeutralLosses()
	{
		return mNeutralLosses;
	}

	public int getNeutralLossesCount()
	{
		return (mNeutralLosses != null) ? mNeutralLosses.size() : 0;
	}

	public NeutralLoss getNeutralLoss(int index)
	{
		return mNeutralLosses.get(index);
	}

	public void addNeutralLoss(NeutralLoss nl)
	{
		if(mNeutralLosses == null)
		{
			mNeutralLosses = new Vector<NeutralLoss>();
		}
		mNeutralLosses.add(nl);
	}

	public boolean isFixed()
	{
		return mFixed;
	}

	public void setFixed(boolean fixed)
	{
		mFixed = fixed;
	}

	public boolean isErrorTolerant()
	{
		return mErrorTolerant;
	}

	public void setErrorTolerant(boolean errorTolerant)
	{
		mErrorTolerant = errorTolerant;
	}

	public int getUnimodAcc()
	{
		return mUnimodAcc;
	}

	public void setUnimodAcc(int unimodAcc)
	{
		mUnimodAcc = unimodAcc;
	}

	@Override
	public int compareTo(PTM ptm)
	{
		return mName.compareTo(ptm.mName);
	}

	@Override
	public int hashCode()
	{
		return mName.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two PTMs of the same name are equal even when one is flagged fixed and their masses
		// differ.
		return obj instanceof PTM && mName.equals(((PTM) obj).mName);
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
