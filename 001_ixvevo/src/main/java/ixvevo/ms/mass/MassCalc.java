package ixvevo.ms.mass;

/**
 * The mass of an amino acid sequence.
 */
public class MassCalc
{
	private String	mSequence	= null;

	public MassCalc()
	{}

	public void setAminoacidsSequence(String sequence)
	{
		mSequence = sequence;
	}

	/**
	 * Neutral monoisotopic mass: residues, N-term H and C-term OH; residues the amino acid map
	 * does not hold (X, B, Z) add nothing.
	 */
	public double getMass()
	{
		double mass = AminoAcid.N_TERM.getMonoMass() + AminoAcid.C_TERM.getMonoMass();

		for(char symbol : mSequence.toCharArray())
		{
			AminoAcid aminoAcid = AminoAcidMap.getAminoAcid(symbol);
			mass += (aminoAcid != null) ? aminoAcid.getMonoMass() : 0;
		}
		return mass;
	}
}
