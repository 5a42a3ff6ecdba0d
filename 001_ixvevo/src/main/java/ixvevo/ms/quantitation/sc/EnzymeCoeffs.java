package ixvevo.ms.quantitation.sc;

/**
 * Regression of the number of theoretical peptides of a protein on its mass for one enzyme:
 * peptides = slope * mass + intercept.
 */
public class EnzymeCoeffs
{
	private String	mName		= null;
	private double	mSlope		= 0;
	private double	mIntercept	= 0;

	public EnzymeCoeffs(String name, double slope, double intercept)
	{
		mName = name;
		mSlope = slope;
		mIntercept = intercept;
	}

	public double getSlope()
	{
		return mSlope;
	}

	public double getIntercept()
	{
		return mIntercept;
	}

	@Override
	public String toString()
	{
		return mName + " " + mSlope + " " + mIntercept;
	}
}
