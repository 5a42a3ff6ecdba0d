package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class InSilicoDigestTest
{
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
		config.mMassRange = new double[]{500, 2000};

		// cuts after K and R but not before P; GASPK (458.25 Da) is below the range
		assertEquals(new HashSet<String>(Arrays.asList("RPEPTCK + Carbamidomethyl (C)", "AAMDR", "GASPKRPEPTCK + Carbamidomethyl (C)", "RPEPTCKAAMDR + Carbamidomethyl (C)")),
			digest("GASPKRPEPTCKAAMDR", config));
	}

	@Test
	public void ambiguousResiduesAreExpandedOrSkipped()
	{
		InSilicoDigestConfig config = new InSilicoDigestConfig();
		config.setMissedCleavages(0);

		assertEquals(new HashSet<String>(Arrays.asList("PEPK", "AGR")), digest("PEPKBGRAGR", config));
		config.setBxzSequences(1);
		assertEquals(new HashSet<String>(Arrays.asList("PEPK", "AGR", "DGR", "NGR")), digest("PEPKBGRAGR", config));
	}

	@Test
	public void semispecificEnzymeAlsoCutsAnywhereAtOneEnd()
	{
		InSilicoDigestConfig config = new InSilicoDigestConfig();
		config.mEnzyme = EnzymeMap.getEnzyme("semiTrypsin");
		config.setMissedCleavages(0);

		assertEquals(new HashSet<String>(Arrays.asList("AAK", "A", "AA", "AK", "K", "GGR", "G", "GG", "GR", "R")), digest("AAKGGR", config));
	}
}
