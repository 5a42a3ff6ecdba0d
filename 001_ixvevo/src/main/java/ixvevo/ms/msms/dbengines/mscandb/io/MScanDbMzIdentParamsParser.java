/*
 * Plugs MScanDB PSM files into the mzIdentML reading path: the format check accepts everything,
 * query and score parsing read nothing, and header parsing is left wholly to the generic parser.
 */
package ixvevo.ms.msms.dbengines.mscandb.io;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ms.msms.io.mzidentml.GenericMzIdentParamParser;
import ixvevo.ms.msms.io.mzidentml.MzIdentParamsParser;

import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationProtocol;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;

/**
 * mzIdentML parser specific for MScanDB PSM files
 * @ingroup MScanDb
 */
public class MScanDbMzIdentParamsParser extends GenericMzIdentParamParser implements MzIdentParamsParser {

	@Override
	public boolean checkFormat() throws MScanException {
		return true; // TODO revise
	}
	
	/**
	 * Reads nothing from the result, so the query keeps whatever values it already holds.
	 */
	@Override
	public void parseQueryParams(MsMsQuery query, SpectrumIdentificationResult identResult) throws MScanException {
	}
	
	@Override
	public void parseAssignmentScore(MsMsAssignment assignment, SpectrumIdentificationItem identItem) throws MScanException {
	}
	
	@Override
	public void parseHeaderSearchParams(MsMsFileHeader header, SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException {
		// Delegates wholly, so no MScanDB-specific header defaults are filled in after the generic
		// parse.
		super.parseHeaderSearchParams(header, identSpectrumProtocol);
	}
	
}
