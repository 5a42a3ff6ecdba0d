package ixvevo.ms.mass;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Two-way map between PTMs and the one-char symbols of per-residue PTM strings. Symbols are
 * given in order '1'..'9', 'A'..'Z' (without 'X', the error tolerant placeholder), 'a'..'z',
 * then chars above '~'; '0' means unmodified.
 */
public class PTMSymbolsMap implements Serializable
{
	private static final long	serialVersionUID	= 3402045711306390386L;

	private static final Color[]	COLORS		= {Color.RED, Color.BLUE, new Color(0, 140, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN.darker(), Color.PINK.darker(), Color.GRAY};

	private LinkedHashMap<PTM, Character>	mSymbols	= new LinkedHashMap<PTM, Character>();
	private HashMap<Character, PTM>			mPTMs		= new HashMap<Character, PTM>();

	public PTMSymbolsMap()
	{}

	public PTMSymbolsMap(Collection<PTM> ptms)
	{
		for(PTM ptm : ptms)
		{
			put(ptm);
		}
	}

	public PTMSymbolsMap(PTM[] ptms)
	{
		updateMap(ptms);
	}

	public PTMSymbolsMap(PTMSymbolsMap map)
	{
		mSymbols.putAll(map.mSymbols);
		mPTMs.putAll(map.mPTMs);
	}

	public Character getSymbol(PTM ptm)
	{
		return mSymbols.get(ptm);
	}

	public Character getSymbol(String ptmName)
	{
		return mSymbols.get(new PTM(ptmName));
	}

	public PTM getPTM(char symbol)
	{
		return mPTMs.get(symbol);
	}

	/**
	 * Gives the PTM the next free symbol, unless it has one.
	 */
	public void put(PTM ptm)
	{
		char symbol = '1';

		while(mPTMs.containsKey(symbol) || symbol == 'X' || (symbol <= '~' && !Character.isLetterOrDigit(symbol)))
		{
			symbol++;
		}
		if(!mSymbols.containsKey(ptm))
		{
			put(ptm, symbol);
		}
	}

	/**
	 * Several PTMs may share a symbol; getPTM gives the first one put.
	 */
	public void put(PTM ptm, Character symbol)
	{
		mSymbols.put(ptm, symbol);
		mPTMs.putIfAbsent(symbol, ptm);
	}

	/**
	 * Adds the PTMs not yet in the map.
	 */
	public void updateMap(PTM[] ptms)
	{
		for(int i = 0; ptms != null && i < ptms.length; i++)
		{
			put(ptms[i]);
		}
	}

	public Collection<PTM> getPTMsList()
	{
		return mSymbols.keySet();
	}

	public int size()
	{
		return mSymbols.size();
	}

	/**
	 * A colour per symbol, for display.
	 */
	public Color getColor(PTM ptm)
	{
		Character symbol = mSymbols.get(ptm);
		return (symbol != null) ? COLORS[symbol % COLORS.length] : Color.BLACK;
	}

	@Override
	public int hashCode()
	{
		return mSymbols.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof PTMSymbolsMap && mSymbols.equals(((PTMSymbolsMap) obj).mSymbols);
	}
}
