/*
 * Holds the settings for scoring a spectrum against a sequence: parent and fragment mass
 * tolerances with their units, an engine constant from DbEngineScoring, and one
 * spectrum-processing config and one fragmentation config owned by this object. The fragment
 * setters also write their value into the processing config, so that config uses the same
 * tolerance. setParameters fills every field from a parameter set. hashCode and equals compare the
 * tolerances, units and both nested configs, but not mScoring.
 */
package ixvevo.ms.msms.dbengines;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ixvevo.common.MScanParameters;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsFragmentationConfig;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;

public class DbEngineScoringConfig implements Serializable {

	private static final long serialVersionUID = 251753222618013388L;

	/**
	 * Field default of 5; setParameters uses 10 instead when "mass.parent" is absent.
	 */
	private double mParentMMD = 5;
	
	private int mParentMMDUnit = MassTools.MMD_UNIT_PPM;
	
	/**
	 * Field default of 0.4; setParameters uses 0.02 instead when "mass.fragment" is absent.
	 */
	private double mFragmentMMD = 0.4;
	
	private int mFragmentMMDUnit = MassTools.MMD_UNIT_DA;
	
	private MsMsSpectrumProcessingConfig mProcessingConfig = null;
	
	private MsMsFragmentationConfig mFragmentationConfig = null;
	
	/**
	 * Holds a DbEngineScoring.DB_ENGINE_* constant. setParameters only ever stores
	 * DB_ENGINE_XTANDEM or DB_ENGINE_MSCANDB.
	 */
	private int mScoring = DbEngineScoring.DB_ENGINE_XTANDEM;
	
	public DbEngineScoringConfig() {
		mProcessingConfig = new MsMsSpectrumProcessingConfig();
		mFragmentationConfig = new MsMsFragmentationConfig();
	}
	
	/**
	 * Copies the nested configs through their own copy constructors, so later changes to the copy
	 * leave the source untouched. A null argument throws NullPointerException on the first field
	 * read.
	 */
	public DbEngineScoringConfig(DbEngineScoringConfig config) {
		mParentMMD = config.mParentMMD;
		mParentMMDUnit = config.mParentMMDUnit;
		mFragmentMMD = config.mFragmentMMD;
		mFragmentMMDUnit = config.mFragmentMMDUnit;
		mScoring = config.mScoring;
		
		mProcessingConfig = new MsMsSpectrumProcessingConfig(config.mProcessingConfig);
		mFragmentationConfig = new MsMsFragmentationConfig(config.mFragmentationConfig);
	}

	public double getParentMMD() {
		return mParentMMD;
	}

	public int getParentMMDUnit() {
		return mParentMMDUnit;
	}

	public double getFragmentMMD() {
		return mFragmentMMD;
	}

	public int getFragmentMMDUnit() {
		return mFragmentMMDUnit;
	}
	
	public MsMsSpectrumProcessingConfig getProcessingConfig() {
		return mProcessingConfig;
	}
	
	public MsMsFragmentationConfig getFragmentationConfig() {
		return mFragmentationConfig;
	}

	public int getScoring() {
		return mScoring;
	}

	public void setParentMMD(double parentMMD) {
		mParentMMD = parentMMD;
	}

	public void setParentMMDUnit(int parentMMDUnit) {
		mParentMMDUnit = parentMMDUnit;
	}

	/**
	 * A name that MassTools.getMMDUnit does not recognise (it returns -1) falls back to ppm rather
	 * than keeping the current unit.
	 */
	public void setParentMMDUnit(String parentMMDUnit) {
		int unit = -1;
		
		if((unit = MassTools.getMMDUnit(parentMMDUnit)) != -1) {
			mParentMMDUnit = unit;
		} else {
			mParentMMDUnit = MassTools.MMD_UNIT_PPM;
		}
	}

	/**
	 * Also pushes the value into the current processing config. A later setProcessingConfig
	 * replaces that object without copying this value in, so call setProcessingConfig first to
	 * keep the two in step.
	 */
	public void setFragmentMMD(double fragmentMMD) {
		mFragmentMMD = fragmentMMD;
		mProcessingConfig.setFragmentMMD(fragmentMMD);
	}
	
	public void setFragmentMMDUnit(int fragmentMMDUnit) {
		mFragmentMMDUnit = fragmentMMDUnit;
		mProcessingConfig.setFragmentMMDUnit(fragmentMMDUnit);
	}
	
	/**
	 * An unrecognised name falls back to Da. The resolved unit, not the raw string, is passed on
	 * to the processing config.
	 */
	public void setFragmentMMDUnit(String fragmentMMDUnit) {
		int unit = -1;
		
		if((unit = MassTools.getMMDUnit(fragmentMMDUnit)) != -1) {
			mFragmentMMDUnit = unit;
		} else {
			mFragmentMMDUnit = MassTools.MMD_UNIT_DA;
		}
		
		mProcessingConfig.setFragmentMMDUnit(mFragmentMMDUnit);
	}
	
	/**
	 * Stores the given object itself rather than a copy, so the caller's later changes show here.
	 * Null is replaced by a default instance, so the getter does not return null after this call.
	 */
	public void setProcessingConfig(MsMsSpectrumProcessingConfig config) {
		if(config != null) {
			mProcessingConfig = config;
		} else {
			mProcessingConfig = new MsMsSpectrumProcessingConfig();
		}
	}
	
	public void setFragmentationConfig(MsMsFragmentationConfig config) {
		if(config != null) {
			mFragmentationConfig = config;
		} else {
			mFragmentationConfig = new MsMsFragmentationConfig();
		}
	}
	
	/**
	 * The mass fields are set through the public setters, so the fragment tolerance and unit reach
	 * the processing config before that config reads the parameters itself.
	 */
	public void setParameters(MScanParameters params) {
		setParentMMD(params.getDoubleValue("mass.parent", 10));
		setParentMMDUnit(params.getValue("mass.parent_unit", MassTools.getMMDUnitName(MassTools.MMD_UNIT_PPM)));
		setFragmentMMD(params.getDoubleValue("mass.fragment", 0.02));
		setFragmentMMDUnit(params.getValue("mass.fragment_unit", MassTools.getMMDUnitName(MassTools.MMD_UNIT_DA)));
		mProcessingConfig.setParameters(params);
		mFragmentationConfig.setParameters(params);
		
		// The comparison is case-sensitive. An absent key counts as "xtandem", while any other
		// value, such as "Xtandem" or "mascot", selects MScanDb.
		if(params.getValue("score.name", "xtandem").equals("xtandem")) {
			mScoring = DbEngineScoring.DB_ENGINE_XTANDEM;
		} else {
			mScoring = DbEngineScoring.DB_ENGINE_MSCANDB;
		}
	}

	// -------------------------------------------------------------------------------------
	// hashCode
	// -------------------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Folds each double into an int by XOR-ing the high and low halves of its bit pattern,
		// matching the bitwise comparison used in equals.
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(mFragmentMMD);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + mFragmentMMDUnit;
		result = prime * result
				+ ((mFragmentationConfig == null) ? 0 : mFragmentationConfig.hashCode());
		temp = Double.doubleToLongBits(mParentMMD);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + mParentMMDUnit;
		result = prime * result
				+ ((mProcessingConfig == null) ? 0 : mProcessingConfig.hashCode());
		return result;
	}

	// -------------------------------------------------------------------------------------
	// equals
	// -------------------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		DbEngineScoringConfig other = (DbEngineScoringConfig) obj;
		// Comparing bit patterns makes NaN equal NaN and makes 0.0 differ from -0.0, which keeps
		// equals consistent with hashCode.
		if(Double.doubleToLongBits(mFragmentMMD) != Double.doubleToLongBits(other.mFragmentMMD))
			return false;
		if(mFragmentMMDUnit != other.mFragmentMMDUnit) return false;
		if(mFragmentationConfig == null) {
			if(other.mFragmentationConfig != null) return false;
		} else if(!mFragmentationConfig.equals(other.mFragmentationConfig)) return false;
		if(Double.doubleToLongBits(mParentMMD) != Double.doubleToLongBits(other.mParentMMD))
			return false;
		if(mParentMMDUnit != other.mParentMMDUnit) return false;
		if(mProcessingConfig == null) {
			if(other.mProcessingConfig != null) return false;
		} else if(!mProcessingConfig.equals(other.mProcessingConfig)) return false;
		return true;
	}

	// -------------------------------------------------------------------------------------
	// toString
	// -------------------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append("Parent MMD: ");
		str.append(mParentMMD);
		str.append(" [");
		str.append(MassTools.getMMDUnitName(mParentMMDUnit));
		str.append("]");
		
		str.append("\nFragment MMD: ");
		str.append(mFragmentMMD);
		str.append(" [");
		str.append(MassTools.getMMDUnitName(mFragmentMMDUnit));
		str.append("]");
		
		str.append("\nScoring function: ");
		str.append(DbEngineScoring.getDbEngineName(mScoring));
		
		str.append("\n\nFragmentation config:\n");
		str.append(mFragmentationConfig);
		
		str.append("\n\nProcessing config:\n");
		str.append(mProcessingConfig);
		
		return str.toString();
	}
	
	// -------------------------------------------------------------------------------------
	// readObject
	// -------------------------------------------------------------------------------------
	/**
	 * Reads this object by privately-defined deserialization method.
	 * 
	 * @param aInputStream the input stream.
	 * 
	 * @throws ClassNotFoundException if the class is not (or cannot be) found. 
	 * @throws IOException if input stream information is not valid or stream is
	 * missing required data.
	 */
	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
		// Restores all non-transient fields by default serialization, so both nested config types
		// must be Serializable for this to succeed.
		aInputStream.defaultReadObject();
	}

	// -------------------------------------------------------------------------------------
	// writeObject
	// -------------------------------------------------------------------------------------
	/**
	 * Writes this object by privately-defined serialization method.
	 * 
	 * @param aOutputStream the output stream.
	 * 
	 * @throws IOException if output stream information is not valid.
	 */
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {	
		aOutputStream.defaultWriteObject();
	}
}
