package ixvevo.ms.mass;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;

import ixvevo.ms.msms.MsMsPeptideHit;

/**
 * Static helpers on plain residue strings.
 */
public class AminoAcidSequenceTools
{
	private AminoAcidSequenceTools()
	{}

	/**
	 * Frequency of each symbol among the residues of the sequence that are in symbols.
	 */
	public static double[] getAminoAcidsFreqs(String sequence, char[] symbols)
	{
		double[] freqs = new double[symbols.length];
		int count = 0;

		for(int i = 0; i < symbols.length; i++)
		{
			freqs[i] = getAminoAcidCount(sequence, symbols[i]);
			count += freqs[i];
		}
		for(int i = 0; i < symbols.length && count > 0; i++)
		{
			freqs[i] /= count;
		}
		return freqs;
	}

	public static int getAminoAcidCount(String sequence, char aminoAcid)
	{
		int count = 0;

		for(int i = 0; i < sequence.length(); i++)
		{
			count += (sequence.charAt(i) == aminoAcid) ? 1 : 0;
		}
		return count;
	}

	/**
	 * 0-based positions of the residue; null when absent.
	 */
	public static Vector<Integer> getAminoAcidPositions(String sequence, char aminoAcid)
	{
		Vector<Integer> positions = new Vector<Integer>();

		for(int i = 0; i < sequence.length(); i++)
		{
			if(sequence.charAt(i) == aminoAcid)
			{
				positions.add(i);
			}
		}
		return positions.isEmpty() ? null : positions;
	}

	/**
	 * Every occurrence of the peptide in the protein as {start, end}, 0-based and inclusive; null
	 * when absent.
	 */
	public static Vector<int[]> getPeptidePosition(String peptide, String protein)
	{
		Vector<int[]> positions = new Vector<int[]>();

		for(int i = protein.indexOf(peptide); i != -1; i = protein.indexOf(peptide, i + 1))
		{
			positions.add(new int[]{i, i + peptide.length() - 1});
		}
		return positions.isEmpty() ? null : positions;
	}

	/**
	 * Percentage of the protein's residues that the peptides cover.
	 */
	public static float getCoveragePercent(String protein, LinkedHashMap<String, MsMsPeptideHit> peptides)
	{
		boolean[] covered = new boolean[protein.length()];
		Vector<int[]> positions = null;
		int count = 0;

		for(MsMsPeptideHit peptide : peptides.values())
		{
			positions = getPeptidePosition(peptide.getSequence(), protein);
			for(int i = 0; positions != null && i < positions.size(); i++)
			{
				Arrays.fill(covered, positions.get(i)[0], positions.get(i)[1] + 1, true);
			}
		}
		for(boolean residue : covered)
		{
			count += residue ? 1 : 0;
		}
		return (covered.length > 0) ? 100f * count / covered.length : 0f;
	}

	/**
	 * Splits the sequence into lines of lineLength residues; with blocks, groups of 10 residues
	 * are separated by a space.
	 */
	public static String formatSequence(String sequence, int lineLength, boolean blocks)
	{
		StringBuilder str = new StringBuilder();

		for(int i = 0; i < sequence.length(); i++)
		{
			if(i > 0 && i % lineLength == 0)
			{
				str.append('\n');
			}
			else if(blocks && i > 0 && i % 10 == 0)
			{
				str.append(' ');
			}
			str.append(sequence.charAt(i));
		}
		return str.toString();
	}
}
