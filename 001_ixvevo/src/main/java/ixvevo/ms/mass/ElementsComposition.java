/*
 * Represents a chemical formula as a map from element or isotope to a possibly fractional count.
 * It acts as a MassObj whose masses are count-weighted sums over its keys. Compositions are built
 * empty, copied, parsed from text, or accumulated with addToMap, which adds to existing counts.
 * toString gives a symbol-sorted text form that also serves as the symbol, and toHTMLString gives
 * HTML with isotope superscripts and count subscripts.
 */
package ixvevo.ms.mass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementsComposition implements MassObj, Serializable
{
	private static final long	serialVersionUID			= 541521963767130805L;

	public static final int		DEFAULT_ELEMENTS_COUNT	= 4;

	/**
	 * HashMap lookups, merging in addToMap, and equals all rely on the keys' equals and hashCode.
	 */
	protected HashMap<MassObj, Double>	mCompositionMap			= null;

	public ElementsComposition(int length)
	{
		mCompositionMap = new HashMap<MassObj, Double>(length);
	}

	public ElementsComposition()
	{
		this(DEFAULT_ELEMENTS_COUNT);
	}

	/**
	 * setMap builds a new HashMap, so later additions to either composition do not affect the
	 * other; the MassObj keys are shared.
	 */
	public ElementsComposition(ElementsComposition composition)
	{
		setMap(composition != null ? composition.getCompositionMap() : null);
	}

	public ElementsComposition(String composition)
	{
		setMap(composition != null ? ElementsComposition.parseComposition(composition) : null);
	}

	@Override
	public String getSymbol()
	{
		return toString();
	}

	/*
	 * monoisotopic mass
	 */
	@Override
	public double getMonoMass()
	{
		// Example: C(2) H(4) gives 2 × mono(C) + 4 × mono(H); an empty map gives 0.
		double mass = 0;
		Iterator<Map.Entry<MassObj, Double>> iterator = null;
		Map.Entry<MassObj, Double> entry = null;

		iterator = mCompositionMap.entrySet().iterator();
		while(iterator.hasNext())
		{
			entry = iterator.next();
			mass += entry.getKey().getMonoMass() * entry.getValue();
		}
		return mass;
	}

	/*
	 * average mass
	 */
	@Override
	public double getAvgMass()
	{
		double mass = 0;
		Iterator<Map.Entry<MassObj, Double>> iterator = null;
		Map.Entry<MassObj, Double> entry = null;

		iterator = mCompositionMap.entrySet().iterator();
		while(iterator.hasNext())
		{
			entry = iterator.next();
			mass += entry.getKey().getAvgMass() * entry.getValue();
		}
		return mass;
	}

	@Override
	public ElementsComposition getComposition()
	{
		return this;
	}

	public HashMap<MassObj, Double> getCompositionMap()
	{
		// Returns the live map, so changes made by callers alter this composition's masses and
		// text.
		return mCompositionMap;
	}

	public Iterator<Map.Entry<MassObj, Double>> iterator()
	{
		return mCompositionMap.entrySet().iterator();
	}

	public int size()
	{
		return mCompositionMap.size();
	}

	public void setMap(HashMap<MassObj, Double> composition)
	{
		mCompositionMap = composition != null ? new HashMap<MassObj, Double>(composition) : new HashMap<MassObj, Double>(DEFAULT_ELEMENTS_COUNT);
	}

	public void addToMap(MassObj element, int count)
	{
		addToMap(element, (double) count);
	}

	public void addToMap(MassObj element, double count)
	{
		Double currentCount = null;

		// Counts accumulate: adding C with 2 and then with 1 leaves C at 3.0. A negative count
		// subtracts, and the entry stays even when it reaches zero.
		if( (currentCount = mCompositionMap.get(element)) == null)
		{
			mCompositionMap.put(element, new Double(count));
		}
		else
		{
			mCompositionMap.put(element, new Double(currentCount.doubleValue() + count));
		}
	}

	public void addToMap(HashMap<MassObj, Double> compositionMap)
	{
		Iterator<Map.Entry<MassObj, Double>> iterator = null;
		Map.Entry<MassObj, Double> entry = null;

		if(compositionMap != null)
		{
			iterator = compositionMap.entrySet().iterator();
			while(iterator.hasNext())
			{
				entry = iterator.next();
				addToMap(entry.getKey(), entry.getValue().doubleValue());
			}
		}
	}

	/**
	 * Parses text like "C(2) H(4) 13C(1)". Counts must be in parentheses. Bare digits become the
	 * isotope prefix of the next symbol. A symbol is a capital letter with an optional small one
	 * ("Se"). A count after an unknown symbol is dropped.
	 */
	public static HashMap<MassObj, Double> parseComposition(String composition)
	{
		ElementsComposition compositionMap = new ElementsComposition();
		StringBuffer name = null;
		MassObj element = null;

		// Trace of "13C(1)": "13" matches the digit run and starts a name, "C" completes it to
		// "13C", which is looked up as an isotope, and "(1)" matches the second alternative and
		// adds 1.0. Runs that start with '-', '.' or ')' match but are ignored.
		Pattern pattern = Pattern.compile("[0-9]+|[0-9-.()]+|[A-Z][a-z]?");
		Matcher match = pattern.matcher(composition);
		while(match.find())
		{
			String s = match.group();
			if(Character.isDigit(s.charAt(0)))
			{
				name = new StringBuffer(s);
			}
			else if(Character.isAlphabetic(s.charAt(0)))
			{
				if(name == null)
				{
					element = ElementMap.getElement(s);
				}
				else
				{
					name.append(s);
					element = ElementMap.getIsotope(name.toString());
				}
				// Clearing the prefix here means a digit run applies only to the symbol right
				// after it.
				name = null;
			}
			else if(s.charAt(0) == '(' && element != null)
			{
				// The parentheses are stripped before parsing, so "(2.5)" adds 2.5. Each count is
				// used once, after which the element is cleared.
				compositionMap.addToMap(element, Double.parseDouble(s.substring(1, s.length() - 1)));
				element = null;
			}
		}
		return compositionMap.getCompositionMap();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ( (mCompositionMap == null) ? 0 : mCompositionMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(getClass() != obj.getClass())
		{
			return false;
		}
		ElementsComposition other = (ElementsComposition) obj;
		if(mCompositionMap == null)
		{
			if(other.mCompositionMap != null)
			{
				return false;
			}
		}
		else if(!mCompositionMap.equals(other.mCompositionMap))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		List<MassObj> list = new ArrayList<MassObj>(mCompositionMap.keySet());
		StringBuffer str = new StringBuffer("");
		MassObj e = null;

		// Sorting by symbol makes the text independent of HashMap order, e.g. "C(2.0) H(4.0)";
		// counts print as Doubles.
		Collections.sort(list, (a, b) -> a.getSymbol().compareTo(b.getSymbol()));

		for(int i = 0; i < list.size(); i++)
		{
			e = list.get(i);
			str.append(e.getSymbol());
			str.append("(");
			str.append(mCompositionMap.get(e));
			str.append(")");
			if(i < list.size() - 1)
			{
				str.append(" ");
			}
		}
		return str.toString();
	}

	public String toHTMLString(boolean withHeader)
	{
		StringBuffer str = null;
		String symbol = null;
		Iterator<Map.Entry<MassObj, Double>> iterator = null;
		Map.Entry<MassObj, Double> entry = null;
		int index = 0;

		if(withHeader)
		{
			str = new StringBuffer("<html><nobr><font size=\"2\">");
		}
		else
		{
			str = new StringBuffer("");
		}

		// Entries come in HashMap order, unsorted, unlike toString.
		iterator = mCompositionMap.entrySet().iterator();
		while(iterator.hasNext())
		{
			index = 0;
			entry = iterator.next();
			symbol = entry.getKey().getSymbol();
			// Leading digits form the isotope prefix, e.g. "13C" becomes "<sup>13</sup>C".
			for(int i = 0; i < symbol.length(); i++)
			{
				if(Character.isDigit(symbol.charAt(i)))
				{
					index++;
				}
				else
				{
					break;
				}
			}

			if(index != 0)
			{
				str.append("<sup>");
				str.append(symbol.substring(0, index));
				str.append("</sup>");
				str.append(symbol.substring(index));
			}
			else
			{
				str.append(symbol);
			}

			// Counts above 1 print truncated to int, so 2.5 shows as 2, and a count of 1 or less
			// shows no subscript.
			if( entry.getValue().doubleValue() > 1)
			{
				str.append("<sub>");
				str.append( (int) entry.getValue().doubleValue());
				str.append("</sub>");
			}
		}

		if(withHeader)
		{
			str.append("</font></nobr></html>");
		}
		return str.toString();
	}
}
