/*
 * Reads Mascot-specific values from mzIdentML result, identification item and protocol objects
 * into the program's query, assignment and header objects. Each method walks one element's
 * parameters, picks values by name suffix, prefix or exact text, and converts them to numbers. A
 * failure in the Mascot-specific part is rethrown as MScanException. Header parsing then hands off
 * to the generic parser and fills a default mass type.
 */
package ixvevo.ms.msms.dbengines.mascot.io;

import java.util.List;

import ixvevo.common.MScanException;
import ixvevo.math.MathFun;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsFragmentation;
import ixvevo.ms.msms.MsMsFragmentationRulesMap;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ms.msms.io.mzidentml.GenericMzIdentParamParser;
import ixvevo.ms.msms.io.mzidentml.MzIdentParamsParser;

import uk.ac.ebi.jmzidml.model.mzidml.CvParam;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationProtocol;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;
import uk.ac.ebi.jmzidml.model.mzidml.UserParam;

/**
 * mzIdentML parser specific for Mascot PSM files
 * @ingroup Mascot
 */
public final class MascotMzIdentParamsParser extends GenericMzIdentParamParser implements MzIdentParamsParser {


	/**
	 * Accepts every input without inspecting it.
	 */
	@Override
	public boolean checkFormat() throws MScanException {
		return true; // TODO revise
	}
	
	@Override
	public void parseQueryParams(MsMsQuery query, SpectrumIdentificationResult identResult) throws MScanException {
		try {
			// Each cvParam takes only the first pattern it matches and unmatched names are
			// ignored; a later param with a matching name overwrites an earlier one.
			for (CvParam p :identResult.getCvParam()) {
				String pName = p.getName();
				if      (pName.endsWith("identity threshold"))        { query.setMIT(Double.parseDouble(p.getValue())); }
				else if (pName.endsWith("homology threshold"))        { query.setMHT(Double.parseDouble(p.getValue())); }
				else if (pName.endsWith("compared to each spectrum")) { query.setCandidatesCount(Integer.parseInt(p.getValue())); }
				else if (pName.endsWith("scans"))                     { query.setScan(Integer.parseInt(p.getValue())); }
				else if (pName.endsWith("title"))                     { query.setLabel(p.getValue()); }
				else if (pName.startsWith("retention time"))          { 
					// Converts to seconds by unit: 1.5 with unit minute becomes 90, with unit hour
					// 5400; an unrecognised unit is stored as given.
					if (p.getUnitName().equals("second")) {
						query.setRtInSec(Double.parseDouble(p.getValue())); 
						// Only this branch rounds afterwards, reading the time back through getRt
						// and storing it to two decimals.
						query.setRt(MathFun.toPrecision(query.getRt(), 2));
					}
					else if (p.getUnitName().equals("minute")) query.setRtInSec(Double.parseDouble(p.getValue()) * 60);
					else if (p.getUnitName().equals("hour")) query.setRtInSec(Double.parseDouble(p.getValue()) * 3600);
					else query.setRtInSec(Double.parseDouble(p.getValue())); 
				}
			}
		} catch (Exception e) {
			// A failure such as a NumberFormatException on a malformed value stops the loop, so
			// values already set stay on the query.
			throw new MScanException("mzIdentML file error (parse Mascot query params). Exception: "+e);
		}
	}
	
	@Override
	public void parseAssignmentScore(MsMsAssignment assignment, SpectrumIdentificationItem identItem) throws MScanException {
		try {
			for (CvParam p : identItem.getCvParam()) {
				String pName = p.getName();
				// The expectation value is rounded to eight decimals before it is stored.
				if      (pName.endsWith("score")) { assignment.setScore(Double.parseDouble(p.getValue())); }
				else if (pName.endsWith("expectation value")) { assignment.setEValue(MathFun.toPrecision(Double.parseDouble(p.getValue()), 8)); }
			}
		} catch (Exception e) {
			throw new MScanException("mzIdentML file error (parse Mascot score assignment). Exception: "+e);
		}
	}
	
	@Override
	public void parseHeaderSearchParams(MsMsFileHeader header, SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException {
		try {
			String pName = null; 
			// userParam (AdditionalSearchParams is optional in mzIdentML)
			for (UserParam p : identSpectrumProtocol.getAdditionalSearchParams() == null ? List.<UserParam>of()
					: identSpectrumProtocol.getAdditionalSearchParams().getUserParam()) {
				pName = p.getName();
				if      (pName.equals("Mascot User Comment"))   { header.setSearchTitle(p.getValue()); }
				else if (pName.equals("Mascot Instrument Name")) {
					// An instrument name with registered fragmentation rules gets a fragmentation
					// built from that name; any other name gets the default one.
					header.setInstrument
						(
								MsMsFragmentationRulesMap.getRules(p.getValue()) != null?
										new MsMsFragmentation(p.getValue()):  // known rules
											new MsMsFragmentation()           // default rules
									);
				}
			}
			// CvParam
			for (CvParam p : identSpectrumProtocol.getThreshold().getCvParam()) {
				pName = p.getName(); 
				if (pName.equals("Mascot:SigThreshold")) {
					header.setSigThreshold(Double.parseDouble(p.getValue())); 
				}
				if (pName.equals("Mascot:SigThresholdType")) {
					header.setSigThresholdType(p.getValue()); 
				}
			}
		} catch (Exception e) {
			throw new MScanException("mzIdentML file error (parse Mascot header search params). Exception: "+e);
		}
		// Runs outside the try, so its exceptions pass through unwrapped; the monoisotopic
		// fallback applies only if the generic parse left fragment mass values unset.
		super.parseHeaderSearchParams(header, identSpectrumProtocol);
		// fill Mascot specific params
		if (header.getFragmentMassValues() == null) header.setFragmentMassValues("Monoisotopic");
	}
	
}
