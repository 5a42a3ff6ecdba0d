package ixvevo.ms.mass;

/**
 * Anything with a symbol, monoisotopic and average masses and an element composition.
 */
public interface MassObj
{
	public String getSymbol();

	public double getMonoMass();

	public double getAvgMass();

	public ElementsComposition getComposition();
}
