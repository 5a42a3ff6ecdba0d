package ixvevo.ms.mass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.io.MsMsFileHeader;

/**
 * In-silico digestion of protein sequences.
 */
public class InSilicoDigest
{
	/**
	 * Residues each ambiguous symbol stands for.
	 */
	private static final String[][]	AMBIGUOUS	= {{"B", "DN"}, {"J", "IL"}, {"Z", "EQ"}, {"X", new String(AminoAcid.SYMBOLS)}};

	private InSilicoDigest()
	{}

	/**
	 * The peptides of the protein that the enzyme (with up to the missed cleavages; for a
	 * semispecific enzyme also those cut at one end only) gives, with the fixed PTMs and the
	 * variable PTM variants, whose masses lie in the mass range and range set.
	 */
	public static Set<AminoAcidSequence> digestSequence(String proteinSequence, InSilicoDigestConfig config)
	{
		Set<AminoAcidSequence> peptides = new LinkedHashSet<AminoAcidSequence>();
		List<Integer> ends = new ArrayList<Integer>();
		int start = 0;
		int end = 0;

		for(int i = 0; i < proteinSequence.length(); i++)
		{
			if(i == proteinSequence.length() - 1 || config.mEnzyme.isCleavageSite(proteinSequence.charAt(i), proteinSequence.charAt(i + 1)))
			{
				ends.add(i + 1);
			}
		}
		for(int k = 0; k < ends.size(); k++)
		{
			for(int m = 0; m <= config.mMissedCleavages && k + m < ends.size(); m++)
			{
				end = ends.get(k + m);
				addPeptides(peptides, proteinSequence.substring(start, end), start == 0, config);
				for(int i = start + 1; config.mEnzyme.isSemispecific() && i < end; i++)
				{
					addPeptides(peptides, proteinSequence.substring(start, i), start == 0, config);
					addPeptides(peptides, proteinSequence.substring(i, end), false, config);
				}
			}
			start = ends.get(k);
		}
		return peptides;
	}

	/**
	 * The theoretical peptides of the protein keyed by sequence key, with their masses; null when
	 * it has no sequence.
	 */
	public static HashMap<String, MsMsPeptideHit> digestProtein(MsMsProteinHit protein, InSilicoDigestConfig config)
	{
		HashMap<String, MsMsPeptideHit> peptides = null;
		MsMsPeptideHit hit = null;

		if(protein.getSequence() != null)
		{
			peptides = new HashMap<String, MsMsPeptideHit>();
			for(AminoAcidSequence peptide : digestSequence(protein.getSequence(), config))
			{
				hit = new MsMsPeptideHit(peptide.getSequence(), peptide.getPTMsString(config.mVariablePTMsMap));
				hit.setCalcMass(peptide.getMonoMass());
				hit.addProtein(protein);
				peptides.put(hit.getSequenceKey(), hit);
			}
		}
		return peptides;
	}

	/**
	 * The digestion the samples were searched with (enzyme, missed cleavages, fixed PTMs), from
	 * the header of the first sample.
	 */
	public static InSilicoDigestConfig getConfig(Sample[] samples)
	{
		InSilicoDigestConfig config = new InSilicoDigestConfig();
		MsMsFileHeader header = samples[0].getHeader();

		if(header.getEnzyme() != null)
		{
			config.mEnzyme = header.getEnzyme();
		}
		config.mMissedCleavages = header.getMissedCleavages();
		config.mFixedPTMs = header.getFixedPTMs();
		return config;
	}

	/**
	 * Adds the peptide, its expansions of ambiguous residues and their PTM variants in range; the
	 * protein N-terminal PTMs only when the peptide starts the protein.
	 */
	private static void addPeptides(Set<AminoAcidSequence> peptides, String peptide, boolean proteinStart, InSilicoDigestConfig config)
	{
		PTM[] fixedPTMs = proteinStart ? config.mFixedPTMs : withoutProteinNTerm(config.mFixedPTMs);
		PTM[] variablePTMs = proteinStart ? config.mVariablePTMs : withoutProteinNTerm(config.mVariablePTMs);
		List<String> sequences = new ArrayList<String>();
		List<String> expanded = null;
		AminoAcidSequence fixed = null;
		int ambiguous = 0;

		sequences.add(peptide);
		for(String[] symbol : AMBIGUOUS)
		{
			for(int i = peptide.indexOf(symbol[0]); i != -1; i = peptide.indexOf(symbol[0], i + 1))
			{
				if(++ambiguous > config.mBxzSequences)
				{
					return;
				}
				expanded = new ArrayList<String>();
				for(String sequence : sequences)
				{
					for(char residue : symbol[1].toCharArray())
					{
						expanded.add(sequence.substring(0, i) + residue + sequence.substring(i + 1));
					}
				}
				sequences = expanded;
			}
		}
		for(int i = 0; i < peptide.length(); i++)
		{
			if(AminoAcidMap.getAminoAcid(sequences.get(0).charAt(i)) == null)
			{
				return;
			}
		}
		for(String sequence : sequences)
		{
			addInRange(peptides, fixed = new AminoAcidSequence(sequence, null, null, fixedPTMs), config);
			if(variablePTMs != null)
			{
				for(AminoAcidSequence variant : PTMTools.createModifiedVariants(fixed, variablePTMs, config.mMaxVariablePTMs, config.mMaxSingleVariablePTM, config.mSingleVariantVarPTM, config.mRangeSet))
				{
					addInRange(peptides, variant, config);
				}
			}
		}
	}

	/**
	 * The PTMs but those of the protein N-terminus; null when none is left.
	 */
	private static PTM[] withoutProteinNTerm(PTM[] ptms)
	{
		List<PTM> kept = new ArrayList<PTM>();

		for(int i = 0; ptms != null && i < ptms.length; i++)
		{
			if(ptms[i].getSitesCount() == 0 || !ptms[i].getSite(0).equals("Protein N-term"))
			{
				kept.add(ptms[i]);
			}
		}
		return kept.isEmpty() ? null : kept.toArray(new PTM[0]);
	}

	private static void addInRange(Set<AminoAcidSequence> peptides, AminoAcidSequence peptide, InSilicoDigestConfig config)
	{
		double mass = peptide.getMonoMass();

		if((config.mMassRange == null || (mass >= config.mMassRange[0] && mass <= config.mMassRange[1])) && (config.mRangeSet == null || config.mRangeSet.rangeContaining(mass) != null))
		{
			peptides.add(peptide);
		}
	}
}
