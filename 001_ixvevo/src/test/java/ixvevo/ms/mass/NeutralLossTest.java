/*
 * Checks that NeutralLoss maps each modified residue index to its PTM's loss and builds the
 * precursor loss variants from them.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.Test;

public class NeutralLossTest
{
	@Test
	public void precursorVariantsCombineThePTMsLosses()
	{
		AminoAcidSequence peptide = new AminoAcidSequence("SAMK");
		peptide.setPTM(PTMMap.getPTM("Phospho (ST)"), 0);
		peptide.setPTM(PTMMap.getPTM("Oxidation (M)"), 2);

		LinkedHashMap<Integer, NeutralLoss> losses = NeutralLoss.getNlMap(peptide);
		ArrayList<LinkedHashMap<Integer, NeutralLoss>> variants = NeutralLoss.getPrecursorNlVariants(peptide);

		// Keyed by residue index: phospho on S at 0 loses H3PO4, about 97.98 Da.
		assertEquals(-97.976896, losses.get(0).getMonoMass(), 1e-5);
		// Oxidized M at index 2 loses about 64.00 Da.
		assertEquals(-63.998285, losses.get(2).getMonoMass(), 1e-5);
		assertEquals(3, variants.size());
		assertEquals(NeutralLoss.createStandardNL(NeutralLoss.NEUTRAL_LOSS_H3PO4), losses.get(0));
	}
}
