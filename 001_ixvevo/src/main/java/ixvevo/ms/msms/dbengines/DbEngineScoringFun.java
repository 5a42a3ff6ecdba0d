/*
 * Contract for a scorer: processSpectrum prepares a spectrum, and computeScore rates a sequence at
 * a charge using the config given to setConfig.
 */
package ixvevo.ms.msms.dbengines;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

public interface DbEngineScoringFun {

	public double computeScore(MsMsSpectrum spectrum, AminoAcidSequence sequence, int charge);
	
	public MsMsSpectrum processSpectrum(MsMsSpectrum spectrum);
	
	public void setConfig(DbEngineScoringConfig config);
	
	public DbEngineScoringConfig getConfig();
}
