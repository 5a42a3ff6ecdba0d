package ixvevo.ms.mass;

import java.io.Serializable;

/**
 * A protease: it cleaves after (or, when N-terminal, before) any of its cleavage residues, unless
 * the residue on the other side is one of its restriction residues.
 */
public class Enzyme implements Serializable
{
	private static final long	serialVersionUID	= -5290962264734862407L;

	public static final Enzyme	TYPSIN				= new Enzyme("Trypsin", "KR", "P", false, false);

	private String	mName			= null;
	private String	mCleavage		= "";
	private String	mRestriction	= "";
	private boolean	mNTerm			= false;
	private boolean	mSemispecific	= false;

	public Enzyme()
	{}

	public Enzyme(String name, String cleavage, String restriction, boolean nTerm, boolean semispecific)
	{
		mName = name;
		mCleavage = cleavage;
		mRestriction = restriction;
		mNTerm = nTerm;
		mSemispecific = semispecific;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public boolean isSemispecific()
	{
		return mSemispecific;
	}

	/**
	 * Whether the enzyme cuts between the residues before and after (a protein end, any other
	 * char such as '-', always counts as a cut).
	 */
	public boolean isCleavageSite(char before, char after)
	{
		char site = mNTerm ? after : before;
		char other = mNTerm ? before : after;

		if(!Character.isLetter(before) || !Character.isLetter(after))
		{
			return true;
		}
		return mCleavage.indexOf(site) != -1 && mRestriction.indexOf(other) == -1;
	}

	public String toHtmlString()
	{
		return "<html><b>" + mName + "</b><br>" + (mNTerm ? "N" : "C") + "-term of " + mCleavage + ((mRestriction.length() > 0) ? ", not " + (mNTerm ? "after " : "before ") + mRestriction : "")
			+ (mSemispecific ? "<br>semispecific" : "") + "</html>";
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
