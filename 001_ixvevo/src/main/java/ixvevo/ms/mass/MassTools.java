/*
 * Static helpers for mass arithmetic: converting between neutral mass and m/z for a charge,
 * converting MMD tolerances among ppm, Da, percent and mmu, computing signed errors and applying
 * corrections in those units, and filtering masses by mass and m/z windows. Unit codes are the
 * indices 0 to 3 into MMD_UNITS and MMD_UNITS_UO, and each unit switch treats any other code as
 * unknown. It also builds the element, amino acid, PTM, enzyme, enzyme coefficient and
 * fragmentation rule maps once, and can then update them from files in a config directory.
 */
package ixvevo.ms.mass;

import java.util.ArrayList;
import java.util.List;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsFragmentationRulesMap;
import ixvevo.ms.quantitation.sc.EnzymeCoeffsMap;
import ixvevo.system.MScanSystemTools;

public final class MassTools{

	//mass
	public final static int MASS_PRECISION = 6;

	//mass
	public final static double MASS_NA = 0d;

	/**
	 * Names are indexed by unit code, so the MMD_UNIT_* constants below must stay equal to their
	 * positions here; MMD_UNITS_UO holds the long names in the same order.
	 */
	public final static String[] MMD_UNITS = new String[]{"ppm", "Da", "%", "mmu"};
	public final static String[] MMD_UNITS_UO = new String[]{"parts per million", "dalton", "percent", "mmu"};

	//mmd units
	public static final int MMD_UNIT_PPM = 0;
	public static final int MMD_UNIT_DA = 1;
	public static final int MMD_UNIT_PERCENT = 2;
	public static final int MMD_UNIT_MMU = 3;

	/**
	 * Adds 1.007276 per charge before dividing by the charge, e.g. mass 1000 at charge 2 gives
	 * (1000 + 2.014552) / 2 = 501.007276. Charge 0 returns the mass unchanged instead of dividing
	 * by zero.
	 */
	public static double getMz(double mass, byte charge){
		if (charge != 0){
			return (mass + charge * 1.007276) / (double)charge;
		}
		return mass;
	}

	public static double getMz(double mass, int charge){
		if (charge != 0){
			return (mass + charge * 1.007276) / (double)charge;
		}
		return mass;
	}

	/**
	 * Inverse of getMz: 501.007276 at charge 2 gives 1002.014552 - 2.014552 = 1000; charge 0
	 * passes the value through.
	 */
	public static double getMass(double mz, byte charge){
		if (charge == 0){
			return mz;
		}
		return mz * charge - charge * 1.007276;
	}

	public static double getMass(double mz, int charge){
		if (charge == 0){
			return mz;
		}
		return mz * charge - charge * 1.007276;
	}

	/**
	 * Solves the getMz formula for the charge and rounds it: mass 1000 with m/z 501.007276 gives
	 * 1000 / 500 = 2. The rounded value is narrowed to byte.
	 */
	public static byte getCharge(double mass, double mz){
		return (byte)Math.round(mass / (mz - 1.007276));
	}

	/**
	 * Percent and ppm widths scale with m/z; Da and mmu are fixed widths.
	 */
	public static boolean isRelativeMMDUnit(int unit){
		if ((unit == MassTools.MMD_UNIT_PERCENT) || (unit == MassTools.MMD_UNIT_PPM)){
			return true;
		}
		return false;
	}

	public static String[] getMMDUnitNames(){
		return MMD_UNITS;
	}

	/**
	 * Case-insensitive match against the short names, returning the index as the unit code or -1
	 * when none match; a null string throws NullPointerException from toUpperCase.
	 */
	public static int getMMDUnit(String unitStr){
		int unit = -1;
		for (int i = 0; i < MMD_UNITS.length; i++){
			if (unitStr.toUpperCase().equals(MMD_UNITS[i].toUpperCase())){
				unit = i;
				break;
			}
		}
		return unit;
	}

	/**
	 * Same lookup over the long names.
	 */
	public static int getMMDUnitUO(String unitStr){
		int unit = -1;
		for (int i = 0; i < MMD_UNITS_UO.length; i++){
			if (unitStr.toUpperCase().equals(MMD_UNITS_UO[i].toUpperCase())){
				unit = i;
				break;
			}
		}
		return unit;
	}

	/**
	 * Out-of-range codes, including the -1 returned by the lookups, give an empty string.
	 */
	public static String getMMDUnitName(int unit){
		String unitStr = "";
		if ((unit >= 0) && (unit < MMD_UNITS.length)){
			return MMD_UNITS[unit];
		}
		return unitStr;
	}

	public static String getMMDUnitNameUO(int unit){
		String unitStr = "";
		if ((unit >= 0) && (unit < MMD_UNITS_UO.length)){
			return MMD_UNITS_UO[unit];
		}
		return unitStr;
	}

	/**
	 * Decimal places for showing a value in each unit; unknown codes fall back to MASS_PRECISION.
	 */
	public static int getMMDUnitPrecision(int unit){
		int precision = MassTools.MASS_PRECISION;
		switch (unit){
			case MassTools.MMD_UNIT_PPM:
				precision = 2;
				break;
			case MassTools.MMD_UNIT_DA:
				precision = 6;
				break;
			case MassTools.MMD_UNIT_PERCENT:
				precision = 5;
				break;
			case MassTools.MMD_UNIT_MMU:
				precision = 3;
				break;
			default:
				precision = MassTools.MASS_PRECISION;
		}
		return precision;
	}

	/**
	 * Converts a tolerance to dalton at the given m/z: 10 ppm at m/z 500 is 500 * 10 / 1e6 = 0.005
	 * Da, and 5 mmu is 0.005 Da at any m/z. An unknown unit yields 0, a zero-width window.
	 */
	public static double getAbsoluteMMD(double mmd, int mmdUnit, double mz){
		double tolInDa = 0d;
		switch (mmdUnit){
			case MMD_UNIT_PPM:
				tolInDa = (mz * mmd) / 1000000d;
				break;
			case MMD_UNIT_DA:
				tolInDa = mmd;
				break;
			case MMD_UNIT_PERCENT:
				tolInDa = (mz * mmd) / 100d;
				break;
			case MMD_UNIT_MMU:
				tolInDa = (mmd) / 1000d;
				break;
			default:
		}
		return tolInDa;
	}

	/**
	 * Converts to ppm: 0.005 Da at m/z 500 gives 1e6 * 0.005 / 500 = 10 ppm, 5 mmu gives 5000 /
	 * 500 = 10 ppm, and 1 percent is 10000 ppm regardless of m/z. Unknown units yield 0.
	 */
	public static double getRelativeMMD(double mmd, int mmdUnit, double mz){
		double tolInPPM = 0d;
		switch (mmdUnit){
			case MMD_UNIT_PPM:
				tolInPPM = mmd;
				break;
			case MMD_UNIT_DA:
				tolInPPM = (1000000d * mmd) / mz;
				break;
			case MMD_UNIT_PERCENT:
				tolInPPM = (10000d * mmd);
				break;
			case MMD_UNIT_MMU:
				tolInPPM = (1000d * mmd) / mz;
				break;
			default:
		}
		return tolInPPM;
	}

	/**
	 * Signed experimental-minus-calculated error in the chosen unit; an unknown unit gives NaN,
	 * which differs from the 0 of an exact match.
	 */
	public static double getDelta(double expMass, double calcMass, int units){
		double deltaMz = Double.NaN;
		switch (units){
			case MMD_UNIT_PPM:
				deltaMz = getDeltaPPM(expMass, calcMass);
				break;
			case MMD_UNIT_DA:
				deltaMz = getDelta(expMass, calcMass);
				break;
			case MMD_UNIT_PERCENT:
				deltaMz = getDeltaPercent(expMass, calcMass);
				break;
			case MMD_UNIT_MMU:
				deltaMz = getDeltaMMU(expMass, calcMass);
				break;
			default:
		}
		return deltaMz;
	}

	public static double getDelta(double expMass, double calcMass){
		return expMass - calcMass;
	}

	public static double getDeltaMMU(double expMass, double calcMass){
		return (1000d * (expMass - calcMass));
	}

	/**
	 * Relative to the calculated mass, so calcMass 0 divides by zero; exp 500.005 and calc 500
	 * give 1e6 * 0.005 / 500 = 10 ppm.
	 */
	public static double getDeltaPPM(double expMass, double calcMass){
		return (1000000d * (expMass - calcMass)) / calcMass;
	}

	public static double getDeltaPercent(double expMass, double calcMass){
		return (100d * (expMass - calcMass)) / calcMass;
	}

	/**
	 * The mass check passes when the mass lies inside massRange inclusively, or when massRange is
	 * null or shorter than two; only if charges and an m/z range are both given must at least one
	 * charge also put the m/z inside mzRange. E.g. mass 1000, charges {2, 3}, mzRange [300, 400]:
	 * charge 2 gives 501.007, outside, charge 3 gives 334.341, inside, so true.
	 */
	public static boolean checkMassRange(double mass, double[] massRange, double[] mzRange, int[] charges){
		boolean inRange = false;
		double mz = 0d;
		if ((massRange == null) || (massRange.length < 2) || ((mass >= massRange[0]) && (mass <= massRange[1]))){
			inRange = true;
		}
		if (inRange && (charges != null) && (charges.length > 0) && (mzRange != null) && (mzRange.length > 1)){
			inRange = false;
			for (int i = 0; i < charges.length; i++){
				mz = MassTools.getMz(mass, charges[i]);
				if ((mz >= mzRange[0]) && (mz <= mzRange[1])){
					inRange = true;
					break;
				}
			}
		}
		return inRange;
	}

	/**
	 * Subtracts a systematic error given in the chosen unit, unknown units giving NaN; with 10
	 * ppm, 500 becomes 500 - 500 * 10 / 1e6 = 499.995.
	 */
	public static double applyCorrection(double expMass, double correction, int units){
		double correctedMz = Double.NaN;
		switch (units){
			case MMD_UNIT_PPM:
				correctedMz = applyCorrectionPPM(expMass, correction);
				break;
			case MMD_UNIT_DA:
				correctedMz = applyCorrection(expMass, correction);
				break;
			case MMD_UNIT_PERCENT:
				correctedMz = applyCorrectionPercent(expMass, correction);
				break;
			case MMD_UNIT_MMU:
				correctedMz = applyCorrectionMMU(expMass, correction);
				break;
			default:
		}
		return correctedMz;
	}

	public static double applyCorrection(double expMass, double correction){
		return expMass - correction;
	}

	public static double applyCorrectionMMU(double expMass, double correction){
		return expMass - (correction / 1000d);
	}

	public static double applyCorrectionPPM(double expMass, double correction){
		return expMass - ((expMass * correction) / 1000000d);
	}

	public static double applyCorrectionPercent(double expMass, double correction){
		return expMass - ((expMass * correction) / 100d);
	}

	/**
	 * Checks only the element, amino acid, PTM and enzyme maps, not the enzyme coefficient or
	 * fragmentation rule maps that initMaps also builds.
	 */
	public static boolean isInitMaps(){
		if (ElementMap.isInitalized() && AminoAcidMap.isInitalized() && PTMMap.isInitalized() && EnzymeMap.isInitalized()){
			return true;
		}
		return false;
	}

	public static void initMaps() throws MScanException{
		MassTools.initMaps(false, null);
	}

	/**
	 * Builds each map only if not yet initialized, in a fixed sequence; the first failure is
	 * rethrown with the map's name prefixed and stops the maps after it, while those already built
	 * stay built.
	 */
	public static void initMaps(boolean update, String configDir) throws MScanException{

		//elements
		if (!ElementMap.isInitalized()){
			try{
				ElementMap.initMap();
			}catch (MScanException mse){
				throw new MScanException("ELEMENTS MAP INITIALIZATION: " + mse.getMessage());
			}
		}

		//amino acids
		if (!AminoAcidMap.isInitalized()){
			try{
				AminoAcidMap.initMap();
			}catch (MScanException mse){
				throw new MScanException("AMINOACIDS MAP INITIALIZATION: " + mse.getMessage());
			}
		}

		//PTMs
		if (!PTMMap.isInitalized()){
			try{
				PTMMap.initMap();
			}catch (MScanException mse){
				throw new MScanException("PTMs MAP INITIALIZATION: " + mse.getMessage());
			}
		}

		//enzymes
		if (!EnzymeMap.isInitalized()){
			try{
				EnzymeMap.initMap();
			}catch (MScanException mse){
				throw new MScanException("ENZYMES MAP INITIALIZATION: " + mse.getMessage());
			}
		}

		//enzyme coeffs map
		if (!EnzymeCoeffsMap.isInitalized()){
			try{
				EnzymeCoeffsMap.initMap();
			}catch (MScanException mse){
				throw new MScanException("ENZYME COEFFS MAP INITIALIZATION: " + mse.getMessage());
			}
		}

		//fragmentation rules
		if (!MsMsFragmentationRulesMap.isInitalized()){
			try{
				MsMsFragmentationRulesMap.initMap();
			}catch (MScanException mse){
				throw new MScanException("FRAGMENTATION RULES MAP INITIALIZATION: " + mse.getMessage());
			}
		}

		// Updating runs only after every map exists; the warnings list that updateMaps returns is
		// not passed on here, so update failures do not throw.
		if (update && (configDir != null)){
			MassTools.updateMaps(configDir);
		}
	}

	/**
	 * Updates each map from its file under configDir independently: a failure is recorded as a
	 * prefixed warning and the next map is still updated. An empty list means every update
	 * succeeded.
	 */
	public static List<String> updateMaps(String configDir){
		List<String> warnings = new ArrayList<String>();
		try{
			ElementMap.updateMap(MScanSystemTools.getFilePath(configDir, "elements.xml"));
		}catch (MScanException mse){
			warnings.add("ELEMENTS MAP UPDATING: " + mse.getMessage());
		}
		try{
			AminoAcidMap.updateMap(MScanSystemTools.getFilePath(configDir, "aminoacids.xml"));
		}catch (MScanException mse){
			warnings.add("AMINOACIDS MAP UPDATING: " + mse.getMessage());
		}
		try{
			PTMMap.updateMap(MScanSystemTools.getFilePath(configDir, "modifications.xml"));
		}catch (MScanException mse){
			warnings.add("PTMs MAP UPDATING: " + mse.getMessage());
		}
		try{
			EnzymeMap.updateMap(MScanSystemTools.getFilePath(configDir, "enzymes.xml"));
		}catch (MScanException mse){
			warnings.add("ENZYMES MAP UPDATING: " + mse.getMessage());
		}
		try{
			EnzymeCoeffsMap.updateMap(MScanSystemTools.getFilePath(configDir, "enzymesRegression.xml"));
		}catch (MScanException mse){
			warnings.add("ENZYME COEFFS MAP UPDATING: " + mse.getMessage());
		}
		try{
			MsMsFragmentationRulesMap.updateMap(MScanSystemTools.getFilePath(configDir, "fragmentation_rules"));
		}catch (MScanException mse){
			warnings.add("FRAGMENTATION RULES MAP UPDATING: " + mse.getMessage());
		}
		return warnings;
	}
}
