package ixvevo.ms.mass;

/**
 * Holds the amino acid sequence whose mass is wanted.
 */
public class MassCalc
{
	private String	mSequence	= null;

	public MassCalc()
	{}

	public void setAminoacidsSequence(String sequence)
	{
		mSequence = sequence;
	}
}
