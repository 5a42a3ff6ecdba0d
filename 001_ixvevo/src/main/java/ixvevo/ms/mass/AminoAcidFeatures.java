package ixvevo.ms.mass;

/**
 * Peptide features for learning, by key: 0-19 residue counts and 20-39 residue frequencies (in
 * AminoAcid.SYMBOLS order), 40-45 global features, 46 AAINDEX scales, 47/48 joined keys for all
 * counts/frequencies, from 1000 on calculator functions. Also the isoelectric point.
 */
public class AminoAcidFeatures
{
	private static final int			AAINDEX			= 46;
	private static final int			COUNTS			= 47;
	private static final int			FREQUENCIES		= 48;
	private static final int			CALC_FUN		= 1000;

	public static final String[]	FEATURE_NAMES	= new String[49];

	/**
	 * {N-term, C-term} pK, then the side chain pK of each residue 'A'..'Z' (0 = none): EMBOSS values.
	 */
	private static final double[][]	DEFAULT_PK		= {{8.6, 3.6}, {0, 0, 8.5, 3.9, 4.1, 0, 0, 6.5, 0, 0, 10.8, 0, 0, 0, 0, 0, 0, 12.5, 0, 0, 0, 0, 0, 0, 10.1, 0}};

	static
	{
		for(int i = 0; i < AminoAcid.SYMBOLS.length; i++)
		{
			FEATURE_NAMES[i] = "Count " + AminoAcid.SYMBOLS[i];
			FEATURE_NAMES[i + 20] = "Frequency " + AminoAcid.SYMBOLS[i];
		}
		System.arraycopy(new String[]{"Length", "Mass", "pI", "Hydrophobicity", "Charge", "Missed cleavages", "AAINDEX", "Counts", "Frequencies"}, 0, FEATURE_NAMES, 40, 9);
	}

	private AminoAcidFeatures()
	{}

	/**
	 * -1 for an unknown name.
	 */
	public static int getFeatureIndex(String name)
	{
		for(int i = 0; i < FEATURE_NAMES.length; i++)
		{
			if(FEATURE_NAMES[i].equals(name))
			{
				return i;
			}
		}
		return -1;
	}

	public static boolean isFeature(int key)
	{
		return key >= 0 && key < AAINDEX;
	}

	public static boolean isAAIndexFeature(int key)
	{
		return key == AAINDEX;
	}

	public static boolean isJoinedFeature(int key)
	{
		return key == COUNTS || key == FREQUENCIES;
	}

	public static boolean isCalcFunFeature(int key)
	{
		return key >= CALC_FUN;
	}

	/**
	 * The keys a joined key stands for; null for other keys.
	 */
	public static int[] getJoinedFeature(int key)
	{
		int[] keys = null;

		if(isJoinedFeature(key))
		{
			keys = new int[20];
			for(int i = 0; i < keys.length; i++)
			{
				keys[i] = i + ((key == COUNTS) ? 0 : 20);
			}
		}
		return keys;
	}

	/**
	 * The pH where the net charge of the peptide is zero (to 0.001), with a pK table laid out like
	 * DEFAULT_PK (used when null); H, K and R are the basic residues.
	 */
	public static double getPi(String sequence, double[][] pKTable)
	{
		double[][] pK = (pKTable != null) ? pKTable : DEFAULT_PK;
		double low = 0;
		double high = 14;
		double pH = 7;
		double charge = 0;
		double residuePK = 0;

		while(high - low > 0.001)
		{
			pH = (low + high) / 2;
			charge = 1 / (1 + Math.pow(10, pH - pK[0][0])) - 1 / (1 + Math.pow(10, pK[0][1] - pH));
			for(int i = 0; i < sequence.length(); i++)
			{
				if(Character.isUpperCase(sequence.charAt(i)) && (residuePK = pK[1][sequence.charAt(i) - 'A']) > 0)
				{
					charge += ("HKR".indexOf(sequence.charAt(i)) != -1) ? 1 / (1 + Math.pow(10, pH - residuePK)) : -1 / (1 + Math.pow(10, residuePK - pH));
				}
			}
			if(charge > 0)
			{
				low = pH;
			}
			else
			{
				high = pH;
			}
		}
		return (low + high) / 2;
	}
}
