package ixvevo.math.combination;

import java.util.Iterator;

import org.apache.commons.math3.util.Combinations;

/**
 * The k-subsets of {0..n-1}, each as a sorted index array.
 */
public class Combination implements Iterable<int[]>
{
	private Combinations	mCombinations	= null;

	public Combination(int n, int k)
	{
		mCombinations = new Combinations(n, k);
	}

	@Override
	public Iterator<int[]> iterator()
	{
		return mCombinations.iterator();
	}
}
