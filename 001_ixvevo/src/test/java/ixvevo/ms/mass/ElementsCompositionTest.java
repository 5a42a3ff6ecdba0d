/*
 * Checks that a formula string of element(count) terms gives mono and average masses, including
 * two-letter elements and an isotope prefix.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElementsCompositionTest
{
	@Test
	public void formulaGivesMonoAndAverageMass()
	{
		ElementsComposition ethanal = new ElementsComposition("C(2) H(4) O(1)");

		assertEquals(44.0262147, ethanal.getMonoMass(), 1e-6);
		assertEquals(44.05256, ethanal.getAvgMass(), 1e-4);
		// Counts are printed back as doubles, so "2" becomes "2.0".
		assertEquals("C(2.0) H(4.0) O(1.0)", ethanal.toString());
		// two-letter elements and isotopes
		ElementsComposition salts = new ElementsComposition("Na(1) Cl(1) Se(1) 13C(2)");
		assertEquals(4, salts.size());
		// Four entries for four distinct terms; the 13C mass counts twice.
		assertEquals(22.9897693 + 34.9688527 + 79.9165213 + 2 * 13.0033548, salts.getMonoMass(), 1e-6);
	}
}
