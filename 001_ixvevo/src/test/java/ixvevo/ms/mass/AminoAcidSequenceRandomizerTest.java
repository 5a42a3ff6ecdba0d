/*
 * Checks that the decoy sequences keep the input's residues: the reversed form is fixed, and a
 * shuffle with seed 7 keeps the length and uses only the input's letters.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AminoAcidSequenceRandomizerTest
{
	@Test
	public void decoysKeepTheComposition()
	{
		AminoAcidSequenceRandomizer randomizer = new AminoAcidSequenceRandomizer();
		String sequence = "MKWVTFISLLLLFSSAYSRGVFRR";
		randomizer.setRandSeed(7);

		assertEquals("RRFVGRSYASSFLLLLSIFTVWKM", randomizer.getReversed(sequence));
		String random = randomizer.getRandom(sequence);
		assertEquals(sequence.length(), random.length());
		// Wrapping the whole sequence in brackets makes a regex character class of its letters, so
		// an empty remainder means no new residue appeared.
		assertEquals("", random.replaceAll("[" + sequence + "]", ""));
	}
}
