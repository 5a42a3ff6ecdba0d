package ixvevo.ms.msms;

import java.io.Serializable;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * A specific set of fragmentation rules, as used by the various
 * MS/MS search programs.
 * Besides a list of boolean values representing the enabled or disabled
 * fragmentation rules, it also specifies a range of internal
 * fragment masses.
 * The mapping between the values in the 'fragmentation rules' text file (to be
 * found in IxveVo resources directory) and the indexing in <code>mRules</code>
 * array as follows (all series):
 * <ol>
 * <li>singly charged
 * <li>doubly charged if precursor 2+ or higher (not internal nor immonium)
 * <li>doubly charged if precursor 3+ or higher (not internal nor immonium)
 * <li>immonium
 * <li>a
 * <li>a-NH3
 * <li>a-H2O
 * <li>b
 * <li>b-NH3
 * <li>b-H2O
 * <li>c
 * <li>x
 * <li>y
 * <li>y-NH3
 * <li>y-H2O
 * <li>z
 * <li>internal yb < 700 Da
 * <li>internal ya < 700 Da
 * <li>y or y++ must be significant
 * <li>y or y++ must be highest scoring series
 * <li>z+1
 * <li>d and d'
 * <li>v
 * <li>w and w'
 * <li>z+2
 * </ol>
 */
public final class MsMsFragmentationRules implements Serializable {
	
	/**
	 * The rule names, in ordered form - their indices plus one correspond
	 * to the mapping values in the 'fragmentation rules' text file (to be
	 * found in IxveVo resources directory).
	 */
	public static final String[] RULE_NAMES =
		{
			"1: singly charged",
			"2: doubly charged if precursor 2+ or higher (not internal or immonium)",
			"3: doubly charged if precursor 3+ or higher (not internal or immonium)",
			"4: immonium",
			"5: a series",
			"6: a-NH3 if a significant and fragment includes RKNQ",
			"7: a-H2O if a significant and fragment includes STED",
			"8: b series",
			"9: b-NH3 if b significant and fragment includes RKNQ",
			"10: b-H2O if b significant and fragment includes STED",
			"11: c series",
			"12: x series",
			"13: y series",
			"14: y-NH3 if y significant and fragment includes RKNQ",
			"15: y-H2O if y significant and fragment includes STED",
			"16: z series",
			"17: internal yb < 700 Da",
			"18: internal ya < 700 Da",
			"19: y or y++ must be significant",
			"20: y or y++ must be highest scoring series",
			"21: z+1 series",
			"22: d and d' series",
			"23: v series",
			"24: w and w' series",
			"25: z+2 series"
		};
	
	/**
	 * The current number of fragmentation rules.
	 */
	public static final int RULES_COUNT = RULE_NAMES.length;
	
	/**
	 * The index of the singly charged fragment ion rule
	 * in the mapping between the values in the 'fragmentation rules' text file
	 * and the indices in <code>mRules</code> array.
	 */
	public static final int SINGLY_CHARGED = 0;
	
	/**
	 * The index of the doubly charged fragment ion rule
	 * in the supplied precursor ion charge state 2 or higher case
	 * in the mapping between the values in the 'fragmentation rules' text file
	 * and the indices in <code>mRules</code> array.
	 */
	public static final int DOUBLY_CHARGED_IF_2 = 1;
	
	/**
	 * The index of the doubly charged fragment ion rule
	 * in the supplied precursor ion charge state 3 or higher case
	 * in the mapping between the values in the 'fragmentation rules' text file
	 * and the indices in <code>mRules</code> array.
	 */
	public static final int DOUBLY_CHARGED_IF_3 = 2;
	
	/**
	 * The index of the immonium fragment ion rule
	 * in the mapping between the values in the 'fragmentation rules' text file
	 * and the indices in <code>mRules</code> array.
	 */
	public static final int IMMONIUM = 3;
	
	/**
	 * The index of the 'a' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int A_SERIES = 4;
	
	/**
	 * The index of the 'a minus NH3' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int A_NH3_SERIES = 5;
	
	/**
	 * The index of the 'a minus H2O' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int A_H2O_SERIES = 6;
	
	/**
	 * The index of the 'b' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int B_SERIES = 7;
	
	/**
	 * The index of the 'b minus NH3' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int B_NH3_SERIES = 8;
	
	/**
	 * The index of the 'b minus H2O' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int B_H2O_SERIES = 9;
	
	/**
	 * The index of the 'c' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int C_SERIES = 10;
	
	/**
	 * The index of the 'x' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int X_SERIES = 11;
	
	/**
	 * The index of the 'y' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Y_SERIES = 12;
	
	/**
	 * The index of the 'y minus NH3' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Y_NH3_SERIES = 13;
	
	/**
	 * The index of the 'y minus H2O' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Y_H2O_SERIES = 14;
	
	/**
	 * The index of the 'z' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Z_SERIES = 15;
	
	/**
	 * The index of the 'yb < 700 Da' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int INTERNAL_YB_MIN700 = 16;
	
	/**
	 * The index of the 'ya < 700 Da' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int INTERNAL_YA_MIN700 = 17;
	
	/**
	 * The index of the 'y significant' FragmentIonSeries rule in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Y_SIGNIFICANT = 18;
	
	/**
	 * The index of the 'y highest scoring' FragmentIonSeries rule in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Y_HIGHEST_SCORING = 19;
	
	/**
	 * The index of the 'z+1' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Z1_SERIES = 20;
	
	/**
	 * The index of the 'd and d'' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int D_SERIES = 21;
	
	/**
	 * The index of the 'v' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int V_SERIES = 22;
	
	/**
	 * The index of the 'w and w'' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int W_SERIES = 23;
	
	/**
	 * The index of the 'z+2' FragmentIonSeries in the mapping between the
	 * values in the 'fragmentation rules' text file and the indices in
	 * <code>mRules</code> array.
	 */
	public static final int Z2_SERIES = 24;
	
	/**
	 * Keeps serialized instances readable across builds; changing it makes previously serialized
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = 6833263041883797712L;
	
	// Enabled/disabled state of each rule, indexed as in RULE_NAMES; the internal
	// masses are -1.0 when not set.
	private boolean[] mRules = null;
	/**
	 * -1.0 means "not set"; toHtmlString tests for exactly -1.0 to decide which masses to list.
	 */
	private double mMinInternalMass = -1.0;
	private double mMaxInternalMass = -1.0;
	
	/**
	 * Creates a MsMsFragmentationRules objects with all rules initially disabled.
	 * @param setDefault if set to <code>true</code>, the MS/MS search associated
	 *     rules are initialized with default rule settings.
	 */
	public MsMsFragmentationRules(boolean setDefault) {
		// Java initializes the array to all false, so every rule starts disabled with one slot per
		// RULE_NAMES entry.
		this.mRules = new boolean[MsMsFragmentationRules.RULE_NAMES.length];
		
		if (setDefault) {
			// setDefaultRules only switches rules on, so it gives exactly the default set only on
			// a fresh all-false array like this one.
			this.setDefaultRules();
		}
	}
	
	/**
	 * Creates a <code>MsMsFragmentationRules</code> object that is a copy of another
	 * @param rules the <code>MsMsFragmentationRules</code> object to copy
	 */
	public MsMsFragmentationRules(MsMsFragmentationRules rules) {		
		// setRules copies the array, so the new object never shares its rule array with the
		// source. The copy keeps the source's array length, even if that differs from RULES_COUNT.
		this.setRules(rules.mRules);
		this.mMinInternalMass = rules.mMinInternalMass;
		this.mMaxInternalMass = rules.mMaxInternalMass;
	}
	
	/**
	 * Returns the enabled or disabled fragmentation rules, as an array of boolean values.
	 * @return the enabled or disabled fragmentation rules, as a boolean array
	 */
	public boolean[] getRules() {
		// This is the live internal array, not a copy: writing to it changes this object and its
		// hashCode.
		return this.mRules;
	}
	
	/**
	 * Returns the specific enabled/disabled status of a fragmentation rule.
	 * @param ruleIndex the index of the rule to query
	 * @return <code>true</code> if the rule is to be considered, <code>false</code>
	 *     otherwise
	 */
	public boolean getRule(int ruleIndex) {
		// An out-of-range index reads as disabled instead of throwing.
		if ((ruleIndex >= 0) && (ruleIndex < this.mRules.length)) {
			return this.mRules[ruleIndex];
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the enabled fragmentation rules, as a text string of comma- 
	 * separated fragmentation rule index values.
	 * @return the enabled fragmentation rules, as a text string of
	 *     comma-separated fragmentation rule index values
	 */
	public String getRulesStr() {
		StringBuilder str = new StringBuilder();
		int rulesCount = 0;
		
		// Counting the enabled rules first lets the second loop leave out the comma after the last
		// one. Both loops run to RULES_COUNT, so mRules must hold at least that many entries.
		for (int i = 0; i < MsMsFragmentationRules.RULE_NAMES.length; i++) {
			if (this.mRules[i])
				rulesCount++;
		}
		
		// rule indices are written 1-based, as in the rules file
		for (int i = 0; i < MsMsFragmentationRules.RULE_NAMES.length; i++) {
			if (this.mRules[i]) {
				str.append(i + 1);
				
				rulesCount--;
				
				// Example: with indices 0, 7 and 12 enabled the result is "1,8,13". With nothing
				// enabled it is "".
				if (rulesCount != 0) {
					str.append(",");
				}
			}
		}
		
		return str.toString();
	}
	
	/**
	 * Returns the minimum internal fragment mass.
	 * @return the minimum internal fragment mass; -1.0 signifies
	 *     that the parameter was not set
	 */
	public double getMinInternalMass() {
		return this.mMinInternalMass;
	}
	
	/**
	 * Returns the maximum internal fragment mass.
	 * @return the maximum internal fragment mass; -1.0 signifies
	 *     that the parameter was not set
	 */
	public double getMaxInternalMass() {
		return this.mMaxInternalMass;
	}
	
	/**
	 * Sets the values of the enabled or disabled fragmentation rules, in the form
	 * of a boolean array.
	 * @param rules the fragmentation rules
	 */
	public void setRules(boolean[] rules) {		
		// This is a defensive copy, so later changes to the caller's array do not reach this
		// object. The length comes from the argument, not from RULES_COUNT.
		this.mRules = new boolean[rules.length];
		System.arraycopy(rules, 0, this.mRules, 0, rules.length);
	}
	
	/**
	 * Sets the enabled fragmentation rules, as a text string of comma- 
	 * separated fragmentation rule index values.
	 * @param rulesStr the fragmentation rules (a text string of comma-separated
	 *     fragmentation rule index values)
	 */
	public void setRules(String rulesStr) {
		StringTokenizer tokenizer = null;
		int rulesCount = 0;
		int rule = 0;
		
		tokenizer = new StringTokenizer(rulesStr, ",");
		
		// A string with no tokens (empty, or only commas) leaves the current rules untouched. Any
		// other string replaces them all, so rules not listed end up disabled.
		if ((rulesCount = tokenizer.countTokens()) > 0) {
			this.mRules = new boolean[MsMsFragmentationRules.RULES_COUNT];
			
			for (int i = 0; i < rulesCount; i++) {
				// Tokens are 1-based, as written by getRulesStr. "1,8,13" sets indices 0, 7 and
				// 12. Tokens are not trimmed, so "1, 8" throws NumberFormatException on " 8".
				rule = Integer.parseInt(tokenizer.nextToken()) - 1;
				
				// Out-of-range numbers are skipped silently. Duplicates just set the same flag
				// again.
				if ((rule >= 0) && (rule < MsMsFragmentationRules.RULES_COUNT)) {
					this.mRules[rule] = true;
				}
			}
		}
	}
	
	/**
	 * Initializes the MsMsFragmentationRules object with default fragmentation
	 * rule settings.
	 */
	public void setDefaultRules() {
		// Rules not named here keep their current value; this method never disables anything.
		this.mRules[MsMsFragmentationRules.SINGLY_CHARGED] = true;
		this.mRules[MsMsFragmentationRules.DOUBLY_CHARGED_IF_2] = true;
		this.mRules[MsMsFragmentationRules.B_SERIES] = true;
		this.mRules[MsMsFragmentationRules.B_NH3_SERIES] = true;
		this.mRules[MsMsFragmentationRules.B_H2O_SERIES] = true;
		this.mRules[MsMsFragmentationRules.Y_SERIES] = true;
		this.mRules[MsMsFragmentationRules.Y_NH3_SERIES] = true;
		this.mRules[MsMsFragmentationRules.Y_H2O_SERIES] = true;
		
		// The 0 to 700 range matches the "< 700 Da" limit in the internal yb/ya rule names.
		this.mMinInternalMass = 0.0;
		this.mMaxInternalMass = 700.0;
	}
	
	/**
	 * Sets the specific enabled/disabled status for this rule.
	 * @param ruleIndex the index of the rule to set
	 * @param value <code>true</code> if the rule should be considered, <code>false</code>
	 *     otherwise
	 */
	public void setRule(int ruleIndex, boolean value) {
		// An out-of-range index is ignored silently, so a bad rule number in input leaves the
		// rules unchanged.
		if ((ruleIndex >= 0) && (ruleIndex < this.mRules.length)) {
			this.mRules[ruleIndex] = value;
		}
	}
	
	/**
	 * Enables this rule.
	 * @param ruleIndex the index of the rule to enable
	 */
	public void setRule(int ruleIndex) {
		// Same bounds rule as setRule(int, boolean): out-of-range indices are ignored.
		if ((ruleIndex >= 0) && (ruleIndex < this.mRules.length)) {
			this.mRules[ruleIndex] = true;
		}
	}
	
	/**
	 * Sets the minimum internal fragment mass.
	 * @param minInternalMass the minimum internal fragment mass
	 */
	public void setMinInternalMass(double minInternalMass) {
		// There is no check against the maximum; min greater than max is stored as given.
		this.mMinInternalMass = minInternalMass;
	}
	
	/**
	 * Sets the maximum internal fragment mass.
	 * @param maxInternalMass the maximum internal fragment mass
	 */
	public void setMaxInternalMass(double maxInternalMass) {
		this.mMaxInternalMass = maxInternalMass;
	}
	
	/**
	 * Sets the minimum/maximum internal fragment mass.
	 * @param minInternalMass the minimum internal fragment mass
	 * @param maxInternalMass the maximum internal fragment mass
	 */
	public void setInternalMasses(double minInternalMass, double maxInternalMass) {
		this.mMinInternalMass = minInternalMass;
		this.mMaxInternalMass = maxInternalMass;
	}
	
	/**
	 * Sets the minimum/maximum internal fragment mass.
	 * @param massesStr the minimum/maximum internal fragment mass, as a
	 *     comma separated text string
	 */
	public void setInternalMasses(String massesStr) {
		StringTokenizer tokenizer = null;
		
		tokenizer = new StringTokenizer(massesStr, ",");
		
		// Only exactly two tokens, min then max, are accepted. Anything else leaves both masses
		// unchanged. Example: "0,700" sets 0.0 and 700.0. A non-numeric token throws
		// NumberFormatException.
		if (tokenizer.countTokens() == 2) {
			this.mMinInternalMass = Double.parseDouble(tokenizer.nextToken());
			this.mMaxInternalMass = Double.parseDouble(tokenizer.nextToken());
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		
		// Uses the same three fields and the same doubleToLongBits comparison as equals. Keep the
		// two in step when adding fields.
		temp = Double.doubleToLongBits(this.mMaxInternalMass);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.mMinInternalMass);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + Arrays.hashCode(this.mRules);
		
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		
		MsMsFragmentationRules other = (MsMsFragmentationRules) obj;
		
		// Comparing bit patterns makes NaN equal to NaN, and 0.0 differ from -0.0, which matches
		// hashCode.
		if (Double.doubleToLongBits(this.mMaxInternalMass) != Double.doubleToLongBits(other.mMaxInternalMass)) {
			return false;
		}
		
		if (Double.doubleToLongBits(this.mMinInternalMass) != Double.doubleToLongBits(other.mMinInternalMass)) {
			return false;
		}
		
		// Arrays of different lengths are never equal, even if the extra entries are all false.
		if (!Arrays.equals(this.mRules, other.mRules)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns a text representation of the MsMsFragmentationRules objects.
	 * @return a text representation of the MsMsFragmentationRules object
	 */
	@Override
	public String toString() {
		StringBuilder str = null;
		
		// Example output: "[1,2,8]". It shows no internal masses, so two objects differing only in
		// masses print the same.
		str = new StringBuilder("[");
		str.append(this.getRulesStr()); // this gives us a comma-separated text string of enabled fragmentation rule index values
		str.append("]");
		
		return str.toString();
	}
	
	/**
	 * Creates an HTML version of the toString() method to facilitate printing to GUI.
	 * @param name an optional title shown above the rules, or <code>null</code>
	 * @return the HTML representation of the enabled rules and internal masses
	 */
	public String toHtmlString(String name) {
		StringBuffer strBuff = null;
		
		strBuff = new StringBuffer("<html><table>");
		
		// With a title, the first table holds only the title and is closed here, and a new table
		// is opened after the rule.
		if(name!=null ){
			strBuff.append("<tr><td><b><font color=#ff0000 size=2>");
			strBuff.append(name);
			strBuff.append("</font></b></td></tr></table><hr><table>");
		}
		
		for (int i = 0; i < this.mRules.length; i++) {
			if (this.mRules[i]) {
				strBuff.append("<tr><td><b><font color=#505050 size=2>");
				strBuff.append(MsMsFragmentationRules.RULE_NAMES[i]);
				strBuff.append("</font></b></td></tr>");
			}
		}
		
		strBuff.append("</table>");
		
		// The masses section is omitted entirely when both are still -1.0.
		if ((this.mMinInternalMass != -1.0) || (this.mMaxInternalMass != -1.0)) {
			// only the internal masses that were set are listed
			strBuff.append("<hr><table>");
			
			if (this.mMinInternalMass != -1.0) {
				strBuff.append("<tr><td><b><font color=#505050 size=2>min. internal mass:</font></b></td> <td><font size=2>");
				strBuff.append(this.mMinInternalMass);
				strBuff.append("</font></td></tr>");
			}
			
			if (this.mMaxInternalMass != -1.0) {
				strBuff.append("<tr><td><b><font color=#505050 size=2>max. internal mass:</font></b></td> <td><font size=2>");
				strBuff.append(this.mMaxInternalMass);
				strBuff.append("</font></td></tr>");
			}
			
			strBuff.append("</table>");
		}
		
		strBuff.append("</html>");
		
		return strBuff.toString();
	}
	
}
