package ixvevo.ms.msms;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ixvevo.ms.mass.AminoAcid;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.NeutralLoss;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;

public class MsMsFragmentationTools {
	/**
	 * There is one more slot than there are labels. Only a to z+2 and precursor get colours in the
	 * static block.
	 */
	public static final Color[] ION_COLORS = new Color[14];
	public static final String[] ION_LABELS = { "a", "b", "c", "x", "y", "z",
			"(z+1)", "(z+2)", "p", "r", "i", "i(yb)", "i(ya)" };

	public static final int A_ION = 0;
	public static final int B_ION = 1;
	public static final int C_ION = 2;
	public static final int X_ION = 3;
	public static final int Y_ION = 4;
	public static final int Z_ION = 5;
	public static final int Z1_ION = 6;
	public static final int Z2_ION = 7;
	public static final int PRECURSOR_ION = 8;
	public static final int REPORTER_ION = 9;
	public static final int IMMONIUM_ION = 10;
	public static final int INTERNAL_YB_ION = 11;
	public static final int INTERNAL_YA_ION = 12;

	static {
		ION_COLORS[A_ION] = new Color(1f, 0f, 0f);
		ION_COLORS[B_ION] = new Color(0f, 1f, 0f);
		ION_COLORS[C_ION] = new Color(0f, 1f, 1f);
		ION_COLORS[X_ION] = new Color(1f, 1f, 0f);
		ION_COLORS[Y_ION] = new Color(0f, 0f, 1f);
		ION_COLORS[Z_ION] = new Color(1f, 0f, 1f);
		ION_COLORS[Z1_ION] = ION_COLORS[Z_ION];
		ION_COLORS[Z2_ION] = ION_COLORS[Z_ION];
		ION_COLORS[PRECURSOR_ION] = Color.ORANGE;
	}

	/**
	 * Holds only static members and is not meant to be instantiated.
	 */
	private MsMsFragmentationTools() {
	}

	/**
	 * Генератор списка ионов с заданными параметрами.
	 * 
	 * @param sequence
	 *            Последовательность.
	 * @param precursorCharge
	 *            Заряд прекурсорного иона.
	 * @param config
	 *            Данные о типах ионов и loss-production'ax.
	 * @return Список ионов с заданными параметрами.
	 */
	public static List<MsMsIonPeak> getIonsList(AminoAcidSequence sequence,
												int precursorCharge,
												MsMsFragmentationConfig config) {
		List<MsMsIonPeak> ions = null;
		List<Integer> charges = null;

		// создание списка возможных зарядов пиков
		charges = new ArrayList<Integer>();
		// проверка списка необходимых зарядов пиков
		if (config.getCharges().contains(1)) {
			charges.add(1);
		}
		// Charges above 1 are used only when the precursor charge reaches the configured minimum,
		// and never above the precursor charge. For example, with configured charges {1,2,3},
		// precursor 2 and minimum 2, the result is [1, 2]. With precursor 1 it is [1].
		if (precursorCharge >= config.getMinChargeForDouble()) {
			for (Integer charge : config.getCharges()) {
				if (charge != 1 && charge <= precursorCharge) {
					charges.add(charge);
				}
			}
		}

		// Fragment ions come first in the list, followed by the precursor peaks.
		ions = getFragmentIonsList(sequence, config.getIonTypes(), charges, config.getFragmentNLs(),
								   config.getFragmentNLMaxCharge(), config.isFullPeaksInfo());
		// добавление к списку прекурсорных пиков
		if (config.hasPrecursorPeak() || config.hasPrecursorNLPeaks()) {
			getPrecursorIons(ions, sequence, precursorCharge,
							 config.hasPrecursorPeak(), config
									 .hasPrecursorNLPeaks(),
							 config.isFullPeaksInfo());
		}

		return ions;
	}

	public static List<MsMsIonPeak> getFragmentIonsList(AminoAcidSequence sequence,
														Collection<Integer> fragmentTypes,
														Collection<Integer> fragmentCharges,
														Map<Integer, HashSet<NeutralLoss>> fragmentNLs,
														int fragmentNLsMaxCharge,
														boolean fragmentInfo) {
		List<MsMsIonPeak> ions = new ArrayList<MsMsIonPeak>();
		HashSet<NeutralLoss> ionTypeNLs = null;

		// Sequences of length 0 or 1 and empty type lists give an empty list. When types are
		// present, fragmentCharges must be non-null.
		if (sequence != null && sequence.length() > 1 && fragmentTypes != null
				&& fragmentTypes.size() > 0) {
			for (Integer ionType : fragmentTypes) {
				for (Integer ionCharge : fragmentCharges) {
					getFragmentIonsList(ions, sequence, ionType.intValue(),
										ionCharge.intValue(), null, fragmentInfo);

					// A non-positive limit means losses are generated for every charge. The
					// overloads pass -1 to get that behaviour.
					if (fragmentNLs != null
							&& (fragmentNLsMaxCharge <= 0 || ionCharge <= fragmentNLsMaxCharge)
							&& (ionTypeNLs = fragmentNLs.get(ionType)) != null) {
						for (NeutralLoss ionNL : ionTypeNLs) {
							getFragmentIonsList(ions, sequence, ionType.intValue(),
												ionCharge.intValue(), ionNL, fragmentInfo);
						}
					}
				}
			}
		}

		return ions;
	}

	public static List<MsMsIonPeak> getFragmentIonsList(AminoAcidSequence sequence,
														Collection<Integer> fragmentTypes,
														Collection<Integer> fragmentCharges,
														Map<Integer, HashSet<NeutralLoss>> fragmentNLs,
														boolean fragmentInfo) {
		// -1 removes the charge limit on neutral-loss ions.
		return getFragmentIonsList(	sequence, fragmentTypes, fragmentCharges, fragmentNLs, -1, fragmentInfo);
	}

	public static List<MsMsIonPeak> getFragmentIonsList(AminoAcidSequence sequence,
														Collection<Integer> fragmentTypes,
														Collection<Integer> fragmentCharges,
														boolean fragmentInfo) {
		return getFragmentIonsList(sequence, fragmentTypes, fragmentCharges, null, -1, fragmentInfo);
	}

	public static List<MsMsIonPeak> getFragmentIonsList(AminoAcidSequence sequence,
														int fragmentType, int fragmentCharge,
														NeutralLoss fragmentNL,
														boolean fragmentInfo) {
		List<MsMsIonPeak> ions = new ArrayList<MsMsIonPeak>();

		getFragmentIonsList(ions, sequence, fragmentType, fragmentCharge,
							fragmentNL,	fragmentInfo);

		return ions;
	}

	/**
	 * Добавляет к заданному списку ионов список заданных фрагментных ионов с
	 * заданными loss-production'ами.
	 * 
	 * @param ions
	 *            Список ионов, к которому добавляются новые ионы.
	 * @param sequence
	 *            Последовательность.
	 * @param fragmentType
	 *            Тип фрагментных ионов.
	 * @param fragmentCharge
	 *            Заряд фрагментных ионов.
	 * @param fragmentNL
	 *            Losses-производные фрагментных ионов. Null, если не требуется.
	 * @param fullInfo
	 *            Флаг, полон ли генерируемый спектр.
	 */
	private static void getFragmentIonsList(List<MsMsIonPeak> ions,
											AminoAcidSequence sequence, int fragmentType,
											int fragmentCharge, NeutralLoss fragmentNL, boolean fullInfo) {
		// Types whose side is 'I' (precursor, reporter, immonium, internal and the z+1/z+2 types)
		// add nothing here.
		if (getIonTypeSide(fragmentType) == 'C') {
			getCTermIonsList(ions, sequence, fragmentType, fragmentCharge,
							 fragmentNL, fullInfo);
		} else if (getIonTypeSide(fragmentType) == 'N') {
			getNTermIonsList(ions, sequence, fragmentType, fragmentCharge,
							 fragmentNL, fullInfo);
		} else if (getIonTypeSide(fragmentType) == 'I') {
			// внутренние фрагментные ионы не генерируются
		}
	}

	/**
	 * Добавляет к заданному списку ионов список N-концевых фрагментных ионов с
	 * заданными loss-production'ами.
	 * 
	 * @param ions
	 *            Список ионов, к которому добавляются новые ионы.
	 * @param sequence
	 *            Последовательность.
	 * @param fragmentType
	 *            Тип фрагментных ионов.
	 * @param fragmentCharge
	 *            Заряд фрагментных ионов.
	 * @param fragmentNL
	 *            Losses-производные фрагментных ионов. Null, если не требуется.
	 * @param fullInfo
	 *            Флаг, полон ли генерируемый спектр.
	 */
	private static void getNTermIonsList(List<MsMsIonPeak> ions,
										 AminoAcidSequence sequence, int fragmentType,
										 int fragmentCharge, NeutralLoss fragmentNL, boolean fullInfo) {
		MsMsIonPeak peak = null;
		AminoAcid[] aminoacids = null;
		PTM[] ptm = null;
		String sequenceStr = null;
		double startMass = 0;
		double nlMass = 0;
		int peaksCount = -1;
		boolean skipIon = false;

		if (sequence != null && sequence.length() > 0) {
			aminoacids = sequence.getAminoAcids();
			ptm = sequence.getPTMs();
			peaksCount = sequence.length() - 1;
			if (fullInfo)
				sequenceStr = sequence.getSequence();
			// The plain residue sum is the b value, with offset 0. The a offset is 27.994914 below
			// it and the c offset is 17.026549 above it.
			if (fragmentType == MsMsFragmentationTools.A_ION)
				startMass = -27.994914;
			if (fragmentType == MsMsFragmentationTools.C_ION)
				startMass = 17.026549;

			// Only the first length - 1 residues are summed, so the full-length fragment is never
			// produced. For length 5 this gives ions 1 to 4.
			for (int i = 0; i < peaksCount; i++) {
				startMass += aminoacids[i].getMonoMass();
				if (ptm != null && ptm[i] != null)
					startMass += ptm[i].getMonoMass();
				// The loss is taken from the first residue that can carry it. Ions before that
				// residue are skipped, and every later ion keeps the same loss because nlMass
				// stays set and this block is not entered again.
				if (fragmentNL != null && nlMass == 0) {
					if (fragmentNL.hasResidue(aminoacids[i].getSymbol()))
						nlMass = fragmentNL.getMonoMass();
					skipIon = nlMass == 0;
				}

				if (!skipIon) {
					if (fullInfo)
						peak = new MsMsIonPeak(MassTools.getMz(startMass
																	   + nlMass, fragmentCharge), 1.0,
											   fragmentType, i + 1, fragmentCharge,
											   sequenceStr.substring(0, i + 1),
											   fragmentNL, true);
					else
						peak = new MsMsIonPeak(MassTools.getMz(startMass
																	   + nlMass, fragmentCharge), 1.0,
											   fragmentType, i + 1, fragmentCharge,
											   fragmentNL);
					ions.add(peak);
				}
			}
		}
	}

	/**
	 * Добавляет к заданному списку ионов список C-концевых фрагментных ионов с
	 * заданными loss-production'ами.
	 * 
	 * @param ions
	 *            Список ионов, к которому добавляются новые ионы.
	 * @param sequence
	 *            Последовательность.
	 * @param fragmentType
	 *            Тип фрагментных ионов.
	 * @param fragmentCharge
	 *            Заряд фрагментных ионов.
	 * @param fragmentNL
	 *            Losses-производные фрагментных ионов. Null, если не требуется.
	 * @param fullInfo
	 *            Флаг, полон ли генерируемый спектр.
	 */
	private static void getCTermIonsList(List<MsMsIonPeak> ions,
										 AminoAcidSequence sequence, int fragmentType,
										 int fragmentCharge, NeutralLoss fragmentNL, boolean fullInfo) {
		MsMsIonPeak peak = null;
		AminoAcid[] aminoacids = null;
		PTM[] ptm = null;
		String sequenceStr = null;
		double startMass = 0;
		double nlMass = 0;
		int peaksCount = -1;
		boolean skipIon = false;

		if (sequence != null && sequence.length() > 0) {
			aminoacids = sequence.getAminoAcids();
			ptm = sequence.getPTMs();
			peaksCount = sequence.length() - 1;
			if (fullInfo)
				sequenceStr = sequence.getSequence();
			// The offsets are relative to the y value 18.0105647. x is 25.979264 above it and z is
			// 17.026549 below it, the same step as between b and c.
			if (fragmentType == MsMsFragmentationTools.X_ION)
				startMass = 43.989828700000004;
			else if (fragmentType == MsMsFragmentationTools.Y_ION)
				startMass = 18.0105647;
			else if (fragmentType == MsMsFragmentationTools.Z_ION)
				startMass = 0.9840157000000005;

			// Residue i + 1 is added, so residue 0 is never included. For length 5, peaksCount is
			// 4: i = 3 adds residue 4 and gives ion 1, and i = 0 adds residue 1 and gives ion 4.
			for (int i = peaksCount - 1; i >= 0; i--) {
				startMass += aminoacids[i + 1].getMonoMass();
				if (ptm != null && ptm[i + 1] != null)
					startMass += ptm[i + 1].getMonoMass();
				// Same loss rule as the N-terminal side, but residues are scanned from the
				// C-terminus, so the skipped ions are the shortest ones.
				if (fragmentNL != null && nlMass == 0) {
					if (fragmentNL.hasResidue(aminoacids[i + 1].getSymbol()))
						nlMass = fragmentNL.getMonoMass();
					skipIon = nlMass == 0;
				}

				if (!skipIon) {
					if (fullInfo)
						peak = new MsMsIonPeak(MassTools.getMz(startMass
																	   + nlMass, fragmentCharge), 1.0,
											   fragmentType, peaksCount - i, fragmentCharge,
											   sequenceStr.substring(i + 1, sequence.length()),
											   fragmentNL, true);
					else
						peak = new MsMsIonPeak(MassTools.getMz(startMass
																	   + nlMass, fragmentCharge), 1.0,
											   fragmentType, peaksCount - i, fragmentCharge,
											   fragmentNL);

					ions.add(peak);
				}
			}
		}
	}

	/**
	 * Добавляет к заданному списку ионов список внутренних фрагментных ионов с
	 * заданными loss-production'ами.
	 * 
	 * @param ions
	 *            Список ионов, к которому добавляются новые ионы.
	 * @param sequence
	 *            Последовательность.
	 * @param fragmentType
	 *            Тип фрагментных ионов.
	 * @param fragmentCharge
	 *            Заряд фрагментных ионов.
	 * @param fragmentNL
	 *            Losses-производные фрагментных ионов. Null, если не требуется.
	 */
	private void getInternalIonsList(List<MsMsIonPeak> ions,
									 AminoAcidSequence sequence, int fragmentType, int fragmentCharge,
									 NeutralLoss fragmentNL) {
		MsMsIonPeak peak = null;
		PTM ptm = null;
		String sequenceStr = null;
		double startMass = 0;
		double nlMass = 0;
		int peaksCount = -1;
		boolean skipIon = false;

		if (sequence != null) {
			sequence.length();
		}
	}

	/**
	 * Добавляет к заданному списку ионов прекурсорные ионы и их
	 * loss-production'ы.
	 * 
	 * @param ions
	 *            Список ионов, к которому добавляются прекурсорные пики и их
	 *            loss-production'ы.
	 * @param sequence
	 *            Последовательность.
	 * @param precursorCharge
	 *            Заряд прекурсорного иона.
	 * @param precursor
	 *            Добавлять ли прекурсорный пик.
	 * @param precursorNl
	 *            Добавлять ли прекурсорные пики с loss'ами
	 * @param fullInfo
	 *            Флаг, полон ли генерируемый спектр.
	 */
	private static void getPrecursorIons(List<MsMsIonPeak> ions,
										 AminoAcidSequence sequence, int precursorCharge,
										 boolean precursor, boolean precursorNl, boolean fullInfo) {
		ArrayList<LinkedHashMap<Integer, NeutralLoss>> nlVariants = null;
		MsMsIonPeak peak = null;
		String sequenceStr = null;

		// The sequence is dereferenced here and below, so it must be non-null.
		if (fullInfo)
			sequenceStr = sequence.getSequence();
		// непосредственно добавление к списку прекурсорного иона
		if (precursor) {
			// Precursor peaks always use ion number 0 and the full precursor charge.
			if (fullInfo)
				peak = new MsMsIonPeak(MassTools.getMz(sequence
																	   .getMonoMass(), precursorCharge), 1.0,
									   MsMsFragmentationTools.PRECURSOR_ION, 0,
									   precursorCharge, sequenceStr, (NeutralLoss) null, true);
			else
				peak = new MsMsIonPeak(MassTools.getMz(sequence
																	   .getMonoMass(), precursorCharge), 1.0,
									   MsMsFragmentationTools.PRECURSOR_ION, 0,
									   precursorCharge, (NeutralLoss) null);
			ions.add(peak);
		}

		// непосредственно добавление к списку прекурсорных ионов с loss'ами
		if (precursorNl && sequence.isModified(false)
				&& (nlVariants = NeutralLoss.getPrecursorNlVariants(sequence)) != null) {
			for (LinkedHashMap<Integer, NeutralLoss> v : nlVariants) {
				// Each variant starts again from the unmodified mass, so losses never add up
				// across variants.
				double mass = sequence.getMonoMass();
				Collection<NeutralLoss> nls = v.values();
				for (NeutralLoss nl : nls) {
					mass += nl.getMonoMass();
				}

				if (fullInfo)
					peak = new MsMsIonPeak(MassTools.getMz(mass, precursorCharge), 1.0,
										   MsMsFragmentationTools.PRECURSOR_ION, 0,
										   precursorCharge, sequenceStr, nls, true);
				else
					peak = new MsMsIonPeak(MassTools.getMz(mass, precursorCharge), 1.0,
										   MsMsFragmentationTools.PRECURSOR_ION, 0,
										   precursorCharge, nls);
				ions.add(peak);
			}
		}
	}

	/**
	 * Only a, b, c map to 'N' and only x, y, z to 'C'. Every other value, including unknown ones,
	 * gives 'I'.
	 */
	public static char getIonTypeSide(int ionType) {
		char side = 'I';

		if (ionType == MsMsFragmentationTools.A_ION
				|| ionType == MsMsFragmentationTools.B_ION
				|| ionType == MsMsFragmentationTools.C_ION)
			side = 'N';
		if (ionType == MsMsFragmentationTools.X_ION
				|| ionType == MsMsFragmentationTools.Y_ION
				|| ionType == MsMsFragmentationTools.Z_ION)
			side = 'C';

		return side;
	}

	/**
	 * Every type except precursor and reporter counts as a fragment, including immonium, internal
	 * and out-of-range values.
	 */
	public static boolean isFragmentIon(int ionType) {
		if (ionType != MsMsFragmentationTools.PRECURSOR_ION
				&& ionType != MsMsFragmentationTools.REPORTER_ION)
			return true;

		return false;
	}

	public static Color getIonColor(int ionType, List<NeutralLoss> nl,
									int charge) {
		Color color = Color.BLACK;
		// Dividing 0-255 components by 255 gives the 0-1 floats that Color(float, float, float)
		// needs. Each doubling halves brightness: red 255 becomes 0.5 for a charge above 1, and
		// 0.25 when a loss is also present.
		float alpha = 255f;

		// Types left without a colour (reporter, immonium, internal) and out-of-range values come
		// out black.
		if (ionType >= 0 && ionType < ION_COLORS.length
				&& ION_COLORS[ionType] != null) {
			color = ION_COLORS[ionType];

			if (isFragmentIon(ionType)) {
				if (charge > 1)
					alpha *= 2;
				// A non-null empty list still darkens the colour.
				if (nl != null)
					alpha *= 2;
			}

			color = new Color(color.getRed() / alpha,
							  color.getGreen() / alpha, color.getBlue() / alpha);
		}

		return color;
	}

	public static Color getIonColor(MsMsIonPeak peak) {
		return getIonColor(peak.getIonType(), peak.getNeutralLosses(), peak
				.getCharge());
	}

	public static String getIonLabel(int ionType) {
		if (ionType >= 0 && ionType < ION_LABELS.length
				&& ION_LABELS[ionType] != null)
			return ION_LABELS[ionType];
		else
			return "";
	}

	public static String getIonLabel(int ionType,
									 Collection<NeutralLoss> nlList, int charge) {
		StringBuffer label = new StringBuffer("");

		label.append(getIonLabel(ionType));

		if (nlList != null)
			for (NeutralLoss nl : nlList)
				label.append(nl.getLabel());
		// Any charge above 1 gets the same "++" suffix. Precursor and reporter labels never get
		// it.
		if (isFragmentIon(ionType) && charge > 1)
			label.append("++");

		label.append("");

		return label.toString();
	}

	public static String getIonLabel(int ionType, NeutralLoss nl, int charge) {
		StringBuffer label = new StringBuffer("");

		label.append(getIonLabel(ionType));

		if (nl != null)
			label.append(nl.getLabel());
		if (isFragmentIon(ionType) && charge > 1)
			label.append("++");

		label.append("");

		return label.toString();
	}

	public static String getIonLabel(MsMsIonPeak peak) {
		return getIonLabel(peak.getIonType(), peak.getNeutralLosses(), peak
				.getCharge());
	}
}
