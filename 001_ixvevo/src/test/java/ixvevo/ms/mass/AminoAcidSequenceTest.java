/*
 * Checks how AminoAcidSequence combines fixed PTMs with a per-residue string of variable-PTM
 * symbols into a mass, a PTM string and a label. It also checks that copying with the flag set
 * drops the variable PTMs and keeps the fixed ones.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AminoAcidSequenceTest
{
	private static final PTM	CAM		= PTMMap.getPTM("Carbamidomethyl (C)");
	private static final PTM	PHOSPHO	= PTMMap.getPTM("Phospho (ST)");

	@Test
	public void fixedAndVariablePTMsGiveTheNeutralMonoMass()
	{
		PTMSymbolsMap symbols = new PTMSymbolsMap(new PTM[]{PHOSPHO});
		// The string has one symbol per residue; the '1' sits on the S, while both cysteines take
		// the fixed carbamidomethyl without any mark.
		AminoAcidSequence peptide = new AminoAcidSequence("ACCDSK", "000010", symbols, new PTM[]{CAM});

		// A 71.037114 + 2 C 103.009185 + D 115.026943 + S 87.032028 + K 128.094963 + H2O 18.010565
		// + 2 Carbamidomethyl 57.021464 + Phospho 79.966331
		assertEquals(819.229242, peptide.getMonoMass(), 1e-5);
		assertEquals("000010", peptide.getPTMsString(symbols));
		assertEquals("ACCDSK + 2 Carbamidomethyl (C); Phospho (ST)", peptide.toString());
	}

	@Test
	public void copyWithoutVariablePTMsKeepsTheFixedOnes()
	{
		PTMSymbolsMap symbols = new PTMSymbolsMap(new PTM[]{PHOSPHO});
		// The '1' on the leading S is dropped by the copy, but carbamidomethyl stays on the C at
		// index 1.
		AminoAcidSequence copy = new AminoAcidSequence(new AminoAcidSequence("SCTK", "1000", symbols, new PTM[]{CAM}), true);

		assertFalse(copy.isModified(true));
		assertEquals(CAM, copy.getPTM(1));
		// S and T are both phospho sites in SCTK, so two sites are expected.
		assertEquals(2, copy.getPTMSites(PHOSPHO, true).size());
		assertEquals(new AminoAcidSequence("SCTK", null, null, new PTM[]{CAM}), copy);
		// SCTK has no methionine, so the test expects null here, not an empty list.
		assertNull(copy.getPTMSites(PTMMap.getPTM("Oxidation (M)"), false));
	}
}
