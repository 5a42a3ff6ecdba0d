package ixvevo.ms.mass;

import java.util.Arrays;
import java.util.Random;

public class AminoAcidSequenceRandomizer
{
	private Random	mRandGen	= null;

	private char[]	mSymbols	= AminoAcid.SYMBOLS;

	// Cumulative density function based on symbols' frequencies
	private double[]	mCdf		= null;

	public AminoAcidSequenceRandomizer()
	{
		mRandGen = new Random();
	}

	public Random getRandGen()
	{
		return mRandGen;
	}

	public char[] getSymbols()
	{
		return mSymbols;
	}

	public double[] getCdf()
	{
		return mCdf;
	}

	public String getReversed(String sequence)
	{
		String revSequence = null;
		char[] revSeqChar = null;

		if(sequence != null)
		{
			// reverse complete sequence
			revSeqChar = new char[sequence.length()];
			for(int j = 0; j < sequence.length(); j++)
			{
				revSeqChar[j] = sequence.charAt(sequence.length() - j - 1);
			}
			revSequence = new String(revSeqChar);
			
			return revSequence;
		}
		return revSequence;
	}
	
	/**
	 * Uses the composition of sequence itself, not mCdf. A null sequence throws
	 * NullPointerException.
	 */
	public String getRandom(String sequence)
	{
		char[] symbols = mSymbols;
		
		double[] cdf = null;
		
		return randomSequence(sequence.length(), symbols, getCdf(sequence, symbols), mRandGen);
	}

	public void setRandGen(Random randGen)
	{
		mRandGen = randGen;
	}

	public void setRandSeed(long seed)
	{
		mRandGen.setSeed(seed);
	}

	/**
	 * Sorting happens in place, so the caller's array is reordered too.
	 */
	public void setSymbols(char[] symbols)
	{
		mSymbols = symbols;
		// keep the symbols array sorted
		Arrays.sort(mSymbols);
	}

	public void setCdf(double[] cdf)
	{
		mCdf = cdf;
	}

	/*
	 * Calculates cumulative density function for a sequence of characters.
	 * The cumulative density function is based on the amino acids frequencies found in the 'sequence' parameter.
	 * The purpose of this function is to obtain frequencies for randomly generating sequences
	 * with same composition as 'sequence' parameter.
	 */
	public static double[] getCdf(String sequence, char[] symbols)
	{
		// Frequencies are indexed like symbols. Prefix sums make them cumulative, e.g. 0.2, 0.5,
		// 0.3 become 0.2, 0.7, 1.0.
		double[] cdf = AminoAcidSequenceTools.getAminoAcidsFreqs(sequence, symbols);
		
		for(int i = 1; i < symbols.length; i++)
		{
			cdf[i] += cdf[i-1];
		}
		
		return cdf;
	}

	public static String randomSequence(int seqLength, char[] symbols, double[] cdf, Random randGen)
	{
		char[] randSequence = null;
		double randNum = -1;
		
		// Returns null for a non-positive length, a null cdf or a null generator.
		if(seqLength > 0 && cdf != null && randGen != null)
		{
			randSequence = new char[seqLength];
			for(int i = 0; i < seqLength; i++)
			{
				randNum = randGen.nextDouble();
				// Picks the first symbol whose cumulative value exceeds the draw. If none exceeds
				// it, that position stays '\0'.
				for(int j = 0; j < cdf.length; j++)
				{
					if(randNum < cdf[j])
					{
						randSequence[i] = symbols[j];
						break;
					}
				}
			}
			return new String(randSequence);
		}
		
		return null;
	}
}
