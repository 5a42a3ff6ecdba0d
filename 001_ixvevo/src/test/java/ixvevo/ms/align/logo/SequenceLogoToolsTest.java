/*
 * Checks the logo rows for four nucleotides: each row holds the four letter heights followed by
 * the column's information content at index 4. Against a uniform background, a fully conserved
 * column scores 2 bits with the KL measure and a uniform column scores 0. The entropy measure
 * subtracts a small-sample correction based on the sample count, 10 here.
 */
package ixvevo.ms.align.logo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SequenceLogoToolsTest
{
	private static final double[]	BACKGROUND	= {0.25, 0.25, 0.25, 0.25};

	@Test
	public void informationContentInTheLastColumn()
	{
		double[][] freqs = {{1, 0, 0, 0}, {0.25, 0.25, 0.25, 0.25}};

		double[][] logo = SequenceLogoTools.getLogoData(freqs, BACKGROUND, 10, SequenceLogoTools.NUCLEOTIDES, SequenceLogoTools.IC_KL, SequenceLogoTools.WEIGHT_FREQ);
		// With frequency weighting, the first four entries repeat the column frequencies 1, 0, 0,
		// 0, and log2(1 / 0.25) gives the 2 bits.
		assertArrayEquals(new double[]{1, 0, 0, 0, 2}, logo[0], 1e-9);
		// A column equal to the background carries no information.
		assertEquals(0, logo[1][4], 1e-9);
		// entropy: 2 bits less the small-sample correction 3 / (2 ln2 10)
		logo = SequenceLogoTools.getLogoData(freqs, BACKGROUND, 10, SequenceLogoTools.NUCLEOTIDES, SequenceLogoTools.IC_ENTROPY, SequenceLogoTools.WEIGHT_FREQ);
		assertEquals(2 - 3 / (20 * Math.log(2)), logo[0][4], 1e-9);
	}

	@Test
	public void inverseFrequencyWeighting()
	{
		double[][] freqs = {{0.5, 0.125, 0.25, 0.125}, {0, 0, 0, 0}};

		double[][] logo = SequenceLogoTools.getLogoData(freqs, BACKGROUND, 10, SequenceLogoTools.NUCLEOTIDES, SequenceLogoTools.IC_KL, SequenceLogoTools.WEIGHT_REL_INV_FREQ);
		// ratios 2, 0.5, 1, 0.5 give 2, -2, 1, -2, scaled to an absolute sum of 1
		assertArrayEquals(new double[]{2 / 7d, -2 / 7d, 1 / 7d, -2 / 7d}, java.util.Arrays.copyOf(logo[0], 4), 1e-9);
		// An all-zero column gives zero heights, not a scaled result.
		assertArrayEquals(new double[]{0, 0, 0, 0}, java.util.Arrays.copyOf(logo[1], 4), 1e-9);
	}
}
