/*
 * Holds a database protein id and its sequence, with identity taken from the id alone.
 */
package ixvevo.ms.mass;

import java.io.Serializable;

/**
 * A protein of a database: id and sequence. Equal by id.
 */
public class Protein implements Serializable
{
	private static final long	serialVersionUID	= 6338858622014478370L;

	private String	mId			= null;
	private String	mSequence	= null;

	public Protein()
	{}

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public String getSequence()
	{
		return mSequence;
	}

	public void setSequence(String sequence)
	{
		mSequence = sequence;
	}

	public boolean hasSequence()
	{
		return mSequence != null && mSequence.length() > 0;
	}

	@Override
	public int hashCode()
	{
		// Both hashCode and equals use only mId, so proteins with the same id but different
		// sequences are equal, and two null ids are equal and hash to 0.
		return (mId != null) ? mId.hashCode() : 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Protein && java.util.Objects.equals(mId, ((Protein) obj).mId);
	}
}
