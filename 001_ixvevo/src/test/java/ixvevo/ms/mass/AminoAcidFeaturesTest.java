/*
 * Checks the feature names that AminoAcidFeaturesConfig lists and the isoelectric points that
 * AminoAcidFeatures.getPi computes.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AminoAcidFeaturesTest
{
	@Test
	public void configNamesTheSelectedFeatures()
	{
		AminoAcidFeaturesConfig config = new AminoAcidFeaturesConfig();
		config.addFeature("Counts");
		config.addFeature("pI");
		config.addFeature("AAINDEX", "KYTJ820101");
		config.addFeature("AAINDEX", "HOPT810101");

		String[] names = config.getFeatureNames();
		// Counts gives 20 names, starting with Count A. Then comes pI at 20 and one name per
		// AAINDEX key at 21 and 22: 23 in all.
		assertEquals(23, config.size());
		assertEquals("Count A", names[0]);
		assertEquals("pI", names[20]);
		assertEquals("AAINDEX (HOPT810101)", names[22]);
	}

	@Test
	public void isoelectricPoint()
	{
		// no side chain charges: halfway between the terminal pKs 8.6 and 3.6
		assertEquals(6.1, AminoAcidFeatures.getPi("GG", null), 1e-3);
		// two lysines (pK 10.8) and the termini
		assertEquals(10.805, AminoAcidFeatures.getPi("KK", null), 1e-3);
	}
}
