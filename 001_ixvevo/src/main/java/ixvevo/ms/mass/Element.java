package ixvevo.ms.mass;

import java.io.Serializable;

/**
 * A chemical element: monoisotopic mass (most abundant isotope) and natural average mass.
 * Equal by class and symbol, so entries reloaded into ElementMap still match composition keys.
 */
public class Element implements MassObj, Serializable
{
	private static final long	serialVersionUID	= 2818015046271512413L;

	private String	mSymbol		= null;
	private double	mMonoMass	= 0;
	private double	mAvgMass	= 0;

	public Element(String symbol, double monoMass, double avgMass)
	{
		mSymbol = symbol;
		mMonoMass = monoMass;
		mAvgMass = avgMass;
	}

	@Override
	public String getSymbol()
	{
		return mSymbol;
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
		ElementsComposition composition = new ElementsComposition();
		composition.addToMap(this, 1);
		return composition;
	}

	@Override
	public int hashCode()
	{
		return mSymbol.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj != null && obj.getClass() == getClass() && mSymbol.equals(((Element) obj).mSymbol);
	}

	@Override
	public String toString()
	{
		return mSymbol + " " + mMonoMass + " " + mAvgMass;
	}
}
