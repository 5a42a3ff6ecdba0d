package ixvevo.ms.mass;

/**
 * A single isotope, symbol with its mass number first ("13C"): mono and average masses are equal.
 */
public class Isotope extends Element
{
	private static final long	serialVersionUID	= -3301942395906441431L;

	public Isotope(String symbol, double mass)
	{
		super(symbol, mass, mass);
	}
}
