package ixvevo.ms.msms.spectrum;

import java.io.Serializable;

import ixvevo.common.MScanParameters;
import ixvevo.ms.mass.MassTools;

/**
 * This class represents a configuration of a filtering applied to an MsMsSpectrum during its processing. 
 * <br><br>
 * 
 * The class defines the following variables: 
 * <ul>
 * <li> mFragmentMMD, mFragmentMMDUnit: fragment mass match tolerance and its unit.
 * </ul>
 * 
 */
public class MsMsSpectrumProcessingConfig implements Serializable
{
	// Constants. 
	private static final long serialVersionUID = -7022901817179558225L;
	// Peak picking strings. 
	private static final String[] PEAK_PICKING_STR = {
		"Full", "Windows" };

	// Peak picking types. 
	public static final int PEAK_PICKING_FULL = 0;
	/**
	 * Values index PEAK_PICKING_STR, so they must stay within 0..length-1 and in the same order as
	 * the names. toString and getPeakPickingName look names up by them.
	 */
	public static final int PEAK_PICKING_WINDOW = 1;

	// Fields. 
	private double mMinFragmentMz = 150.0;
	private double mNormIntensity = 100.0;
	private int mMaxPeaks = 50;
	private int mPeakBlurWidth = 1;
	private int mPeakPicking = PEAK_PICKING_WINDOW;
	private int mPeakDepth = 15;
	private double mWindow = 100.0;
	private double mFragmentMMD = 0.4;
	private int mFragmentMMDUnit = MassTools.MMD_UNIT_DA;

	/**
	 * Constructor. 
	 */
	public MsMsSpectrumProcessingConfig()
	{
		// default values are set. 
		
	}
	
	/**
	 * Constructor. Creates a new config according to <i>config</i>. 
	 * @param config
	 */
	public MsMsSpectrumProcessingConfig(MsMsSpectrumProcessingConfig config)
	{
		// Copies every field one by one. A field added to the class must be added here too, and to
		// hashCode and equals. A null config throws NullPointerException.
		mMinFragmentMz = config.mMinFragmentMz;
		mNormIntensity = config.mNormIntensity;
		mMaxPeaks = config.mMaxPeaks;
		mPeakBlurWidth = config.mPeakBlurWidth;
		mPeakPicking = config.mPeakPicking;
		mPeakDepth = config.mPeakDepth;
		mWindow = config.mWindow;
		mFragmentMMD = config.mFragmentMMD;
		mFragmentMMDUnit = config.mFragmentMMDUnit;
	}

	/**
	 * Getter. 
	 *  @return minimum fragment mz. 
	 */
	public double getMinFragmentMz() { return mMinFragmentMz; }

	/**
	 * Getter. 
	 * @return normalization intensity. 
	 */
	public double getNormIntensity() { return mNormIntensity; }

	/**
	 * Getter. 
	 *  @return max peaks. 
	 */
	public int getMaxPeaks() { return mMaxPeaks; }

	/**
	 * Getter. 
	 *  @return peak blur width. 
	 */
	public int getPeakBlurWidth() { return mPeakBlurWidth; }

	/**
	 * Getter. 
	 *  @return peak picking. 
	 */
	public int getPeakPicking() { return mPeakPicking; }

	/**
	 * Getter. 
	 *  @return peak depth. 
	 */
	public int getPeakDepth() { return mPeakDepth; }

	/**
	 * Getter. 
	 *  @return window size. 
	 */
	public double getWindow() { return (mPeakPicking == PEAK_PICKING_WINDOW) ? mWindow : 0.0; }

	/**
	 * Getter. 
	 *  @return fragment mass match tolerance. 
	 */
	public double getFragmentMMD() { return mFragmentMMD; }

	/**
	 * Getter. 
	 *  @return fragment mass match unit. 
	 */
	public int getFragmentMMDUnit() { return mFragmentMMDUnit; }

	/**
	 * Setter. 
	 * @param minFragmentMz minimum fragment mz.
	 */
	public void setMinFragmentMz(double minFragmentMz) { mMinFragmentMz = minFragmentMz; }

	/**
	 * Setter. 
	 * @param normIntensity normalization intensity. 
	 */
	public void setNormIntensity(double normIntensity) { mNormIntensity = normIntensity; }

	/**
	 * Setter. 
	 * @param maxPeaks max peaks.
	 */
	public void setMaxPeaks(int maxPeaks) { mMaxPeaks = maxPeaks; }

	/**
	 * Setter. 
	 * @param peakBlurWidth peak blur width.
	 */
	public void setPeakBlurWidth(int peakBlurWidth) { mPeakBlurWidth=peakBlurWidth; }

	/**
	 * Setter. 
	 * @param peakPicking peak picking.
	 */
	public void setPeakPicking(int peakPicking) { mPeakPicking = peakPicking; }

	/**
	 * Setter. 
	 * @param peakDepth peak depth. 
	 */
	public void setPeakDepth(int peakDepth) { mPeakDepth = peakDepth; }

	/**
	 * Setter. 
	 * @param window window.
	 */
	public void setWindow(double window) { mWindow = window; }

	/**
	 * Setter. 
	 * @param mmd fragment mass match tolerance. 
	 */
	public void setFragmentMMD(double mmd) { mFragmentMMD = mmd; }

	/**
	 * Setter. 
	 * @param mmdUnit fragment mass match unit. 
	 */
	public void setFragmentMMDUnit(int mmdUnit) { mFragmentMMDUnit = mmdUnit; }

	/**
	 * Resets this object according to specified parameters. 
	 * @param params
	 */
	public void setParameters(MScanParameters params)
	{
		// Only peak depth, window and max peaks are read; all other fields keep their current
		// values. Missing keys fall back to 5, 100.0 and 50, so a missing peak depth gives 5, not
		// the field default of 15.
		mPeakDepth = params.getIntValue("mscandb.peak_depth", 5);
		mWindow = params.getDoubleValue("mscandb.window", 100.0);
		mMaxPeaks = params.getIntValue("xtandem.max_peaks", 50);
	}

	/**
	 * Convert an index of a peak picking type into its name. 
	 * @param index peak picking index. 
	 * @return name of the peak picking. 
	 */
	public static String getPeakPickingName(int index)
	{
		String name = null;
		// An out-of-range index, including a negative one, gives null rather than an exception.
		if (index >= 0 && index < PEAK_PICKING_STR.length)
			name = PEAK_PICKING_STR[index];
		return name;
	}

	/**
	 * Convert a name of a peak picking to its index. 
	 * @param name peak picking name.
	 * @return index of the peak picking.
	 */
	public static int getPeakPickingIndex(String name)
	{
		// Starts at the last index, so a name that matches nothing yields PEAK_PICKING_WINDOW (1).
		// Matching ignores case: "windows" gives 1 and "FULL" gives 0. A null name throws
		// NullPointerException.
		int i, index=PEAK_PICKING_STR.length-1;
		for (i=0; i<PEAK_PICKING_STR.length; i++)
		{
			if (PEAK_PICKING_STR[i].toLowerCase().equals(name.toLowerCase())) 
			{ 
				index = i; 
				break; 
			}
		}
		return index;
	}
	
	/**
	 * Returns names of peak picking types that exist. 
	 * @return peak picking strings. 
	 */
	public static String[] getPeakPickingNames() { return PEAK_PICKING_STR; }

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() { return toString(true); }

	/**
	 * Conversion to a string. 
	 * @param withPeakDepth if true, peak depth is included in a string. 
	 * @return string representation. 
	 */
	public String toString(boolean withPeakDepth)
	{
		StringBuffer str = new StringBuffer("");
		str.append("Peak picking: ");
		// mPeakPicking is used as an array index without a check. A value outside 0..1 set through
		// setPeakPicking throws ArrayIndexOutOfBoundsException here.
		str.append(PEAK_PICKING_STR[mPeakPicking]);
		// Window width is printed only in window mode, matching getWindow, which reports 0.0
		// otherwise.
		if (mPeakPicking == PEAK_PICKING_WINDOW)
		{
			str.append("\nWindow width:  ");
			str.append(mWindow);
		}
		str.append("\nPeak matching tolerance: ");
		str.append(mFragmentMMD);
		str.append(" [");
		str.append(MassTools.getMMDUnitName(mFragmentMMDUnit));
		str.append("]\n");
		if (withPeakDepth)
		{ 
			str.append("Peak depth: "); 
			str.append(mPeakDepth); 
		}
		return str.toString();
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		long temp;
		// Doubles are hashed by their bit pattern, with the high 32 bits folded into the low ones.
		// This is the same test equals uses, so equal objects always hash alike.
		temp = Double.doubleToLongBits(mFragmentMMD);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + mFragmentMMDUnit;
		result = prime * result + mMaxPeaks;
		temp = Double.doubleToLongBits(mMinFragmentMz);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mNormIntensity);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + mPeakBlurWidth;
		result = prime * result + mPeakDepth;
		result = prime * result + mPeakPicking;
		temp = Double.doubleToLongBits(mWindow);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		MsMsSpectrumProcessingConfig other = 
			(MsMsSpectrumProcessingConfig) obj;
		// Bitwise comparison, so NaN equals NaN while 0.0 and -0.0 differ.
		if (Double.doubleToLongBits(mFragmentMMD) != 
			Double.doubleToLongBits(other.mFragmentMMD))
			return false;
		if (mFragmentMMDUnit != other.mFragmentMMDUnit)
			return false;
		if (mMaxPeaks != other.mMaxPeaks)
			return false;
		if (Double.doubleToLongBits(mMinFragmentMz) != 
			Double.doubleToLongBits(other.mMinFragmentMz))
			return false;
		if (Double.doubleToLongBits(mNormIntensity) != 
			Double.doubleToLongBits(other.mNormIntensity))
			return false;
		if (mPeakBlurWidth != other.mPeakBlurWidth)
			return false;
		if (mPeakDepth != other.mPeakDepth)
			return false;
		if (mPeakPicking != other.mPeakPicking)
			return false;
		if (Double.doubleToLongBits(mWindow) != 
			Double.doubleToLongBits(other.mWindow))
			return false;
		return true;
	}

} // End of MsMsSpectrumProcessingConfig.java
