/*
 * Pairs a two-element start/end position with two terminal characters, where index 0 is N-terminal
 * and index 1 is C-terminal. parsePosition reads the same "start end nterm cterm" text that
 * toString writes. Equality, hashing and ordering use the positions only, so two objects that
 * differ only in their terms are equal.
 */
package ixvevo.ms.mass;

import java.io.Serializable;
import java.util.Arrays;
import java.util.StringTokenizer;

public class AminoAcidSequencePosition implements Comparable<AminoAcidSequencePosition>, Serializable
{
	private static final long	serialVersionUID	= -3209679546343493996L;

	private char[]				mTerms				= null;

	private int[]				mPosition			= null;

	public AminoAcidSequencePosition(char[] terms, int[] position)
	{
		mTerms = terms;
		mPosition = position;
	}

	public char[] getTerms()
	{
		return mTerms;
	}

	public char getNTerm()
	{
		// A null array reads as '\0' for terms and -1 for positions.
		return mTerms == null ? '\0' : mTerms[0];
	}

	public char getCTerm()
	{
		return mTerms == null ? '\0' : mTerms[1];
	}

	public int[] getPosition()
	{
		return mPosition;
	}

	public int getNTermPosition()
	{
		return mPosition == null ? -1 : mPosition[0];
	}

	public int getCTermPosition()
	{
		return mPosition == null ? -1 : mPosition[1];
	}

	public void setTerms(char[] terms)
	{
		mTerms = terms;
	}

	public void setPosition(int[] position)
	{
		mPosition = position;
	}

	public static AminoAcidSequencePosition parsePosition(String str)
	{
		char[] terms = new char[2];
		int[] position = new int[2];
		AminoAcidSequencePosition aaSeqPos = null;
		StringTokenizer tokenizer = null;

		tokenizer = new StringTokenizer(str);

		// Any token count other than four leaves the zero-filled arrays, giving position 0 0 and
		// '\0' terms rather than null.
		if(tokenizer.countTokens() == 4)
		{
			position[0] = Integer.parseInt(tokenizer.nextToken());
			position[1] = Integer.parseInt(tokenizer.nextToken());
			terms[0] = tokenizer.nextToken().charAt(0);
			terms[1] = tokenizer.nextToken().charAt(0);
		}
		aaSeqPos = new AminoAcidSequencePosition(terms, position);

		return aaSeqPos;
	}

	@Override
	public String toString()
	{
		StringBuffer str = new StringBuffer("");

		// Gives empty text when either array is null; parsePosition turns that back into zeros,
		// not nulls.
		if(mPosition != null && mTerms != null)
		{
			str.append(mPosition[0]);
			str.append(" ");
			str.append(mPosition[1]);
			str.append(" ");
			str.append(mTerms[0]);
			str.append(" ");
			str.append(mTerms[1]);
		}
		
		return str.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(mPosition);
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
		AminoAcidSequencePosition other = (AminoAcidSequencePosition) obj;
		if(!Arrays.equals(mPosition, other.mPosition))
		{
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(AminoAcidSequencePosition o)
	{
		// A null position sorts first. Otherwise positions sort ascending by start, and for equal
		// starts the larger end sorts first, e.g. [5,9] before [5,7].
		int result = -1;
		
		if(mPosition == null)
		{
			if(o.mPosition == null)
			{
				result = 0;
			}
		}
		else
		{
			if(o.mPosition == null)
			{
				result = 1;
			}
			else
			{
				if(mPosition[0] == o.mPosition[0])
				{
					if(mPosition[1] == o.mPosition[1])
					{
						result = 0;
					}
					else if(mPosition[1] < o.mPosition[1])
					{
						result = 1;
					}
				}
				else if(mPosition[0] > o.mPosition[0])
				{
					result = 1;
				}
			}
		}

		return result;
	}
}
