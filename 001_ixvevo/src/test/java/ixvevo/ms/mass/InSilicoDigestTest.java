/*
 * Checks InSilicoDigest.digestSequence against enzyme rules, missed cleavages, fixed and variable
 * PTMs, the mass range, ambiguous residues, semi-specific cutting and protein N-terminal PTMs.
 * Each test compares the set of peptide labels, so order and duplicates don't matter.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class InSilicoDigestTest
{
	/**
	 * Collects the toString labels of the digested peptides, which name each peptide with its
	 * PTMs.
	 */
	private static Set<String> digest(String protein, InSilicoDigestConfig config)
	{
		Set<String> peptides = new HashSet<String>();
		for(AminoAcidSequence peptide : InSilicoDigest.digestSequence(protein, config))
		{
			peptides.add(peptide.toString());
		}
		return peptides;
	}

	@Test
	public void enzymeRulesMissedCleavagesPTMsAndMassRange()
	{
		InSilicoDigestConfig config = new InSilicoDigestConfig();
		config.mFixedPTMs = new PTM[]{PTMMap.getPTM("Carbamidomethyl (C)")};
		config.setVariablePTMs(new PTM[]{PTMMap.getPTM("Oxidation (M)"), PTMMap.getPTM("Phospho (ST)")});
		// Only one variable PTM per peptide, so RPEPTCK with both an oxidation site and a phospho
		// site still never carries two.
		config.mMaxVariablePTMs = 1;
		config.mMassRange = new double[]{500, 1400};

		// cuts after K and R but not before P; one variable PTM at most; GASPK (458.25 Da) is
		// in the range only with phospho, GASPKRPEPTCK (1326.67 Da) only without, RPEPTCKAAMDR
		// (1430.68 Da) never
		assertEquals(new HashSet<String>(Arrays.asList("GASPK + Phospho (ST)", "RPEPTCK + Carbamidomethyl (C)", "RPEPTCK + Phospho (ST); Carbamidomethyl (C)", "AAMDR",
			"AAMDR + Oxidation (M)", "GASPKRPEPTCK + Carbamidomethyl (C)")), digest("GASPKRPEPTCKAAMDR", config));
	}

	@Test
	public void ambiguousResiduesAreExpandedOrSkipped()
	{
		InSilicoDigestConfig config = new InSilicoDigestConfig();
		config.setMissedCleavages(0);

		// With no missed cleavages the pieces are PEPK, BGR and AGR; BGR holds the ambiguous B and
		// is left out.
		assertEquals(new HashSet<String>(Arrays.asList("PEPK", "AGR")), digest("PEPKBGRAGR", config));
		config.setBxzSequences(1);
		// With BXZ expansion on, B is tried as both D and N, giving DGR and NGR.
		assertEquals(new HashSet<String>(Arrays.asList("PEPK", "AGR", "DGR", "NGR")), digest("PEPKBGRAGR", config));
	}

	@Test
	public void semispecificEnzymeAlsoCutsAnywhereAtOneEnd()
	{
		InSilicoDigestConfig config = new InSilicoDigestConfig();
		config.mEnzyme = EnzymeMap.getEnzyme("semiTrypsin");
		config.setMissedCleavages(0);

		// Each specific peptide AAK and GGR also gives every prefix and suffix of it, down to
		// single residues.
		assertEquals(new HashSet<String>(Arrays.asList("AAK", "A", "AA", "AK", "K", "GGR", "G", "GG", "GR", "R")), digest("AAKGGR", config));
	}

	@Test
	public void proteinNTermPTMsOnlyOnTheProteinsFirstPeptide()
	{
		InSilicoDigestConfig config = new InSilicoDigestConfig();
		config.setMissedCleavages(0);
		config.setVariablePTMs(new PTM[]{PTMMap.getPTM("Acetyl (Protein N-term)")});

		// The acetyl variant appears only for MAGR, which starts the protein; AAK gets none.
		assertEquals(new HashSet<String>(Arrays.asList("MAGR", "MAGR + Acetyl (Protein N-term)", "AAK")), digest("MAGRAAK", config));
	}
}
