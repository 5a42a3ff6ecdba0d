package ixvevo.ms.msms.dbengines.xtandem;

import ixvevo.ms.msms.dbengines.DbEngineScoringConfig;

/**
 * DbEngineScoringConfig implementation for the XTandem scoring class.
 * 
 */
public class XTandemSearchConfig extends DbEngineScoringConfig {
	
	/**
	 * Adds no settings; everything comes from DbEngineScoringConfig.
	 */
	public XTandemSearchConfig(){
		super();				
	}
}
