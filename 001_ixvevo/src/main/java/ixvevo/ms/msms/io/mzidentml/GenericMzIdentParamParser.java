package ixvevo.ms.msms.io.mzidentml;

import java.util.Collections;
import java.util.Iterator;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsFragmentation;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileHeader;

import uk.ac.ebi.jmzidml.model.mzidml.AbstractParam;
import uk.ac.ebi.jmzidml.model.mzidml.CvParam;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationProtocol;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;

/**
 * Fills ixvevo objects from jmzIdentML elements: the assignment score from score cvParams, and
 * search type, mass types and threshold from the spectrum identification protocol.
 */
public class GenericMzIdentParamParser implements MzIdentParamsParser
{

/*
 * File format check
 */

public boolean checkFormat() throws MScanException
{
	// Accepts every file, so this parser never rejects input at the format check.
	return true;
}	// public boolean checkFormat() throws MScanException

/*
 * Query params parse
 */

public void parseQueryParams(MsMsQuery query, SpectrumIdentificationResult identResult) throws MScanException
{
}	// public void parseQueryParams(MsMsQuery query, SpectrumIdentificationResult identResult) throws MScanException

/*
 * Assignment params parse
 */

public void parseAssignmentScore(MsMsAssignment assignment, SpectrumIdentificationItem identItem) throws MScanException
{
	double value;
	String pName;
	Iterator<CvParam> it;
	CvParam p;

	try {
		it = identItem.getCvParam().iterator();
		while (it.hasNext()) {
			p = it.next();
			pName = p.getName();
			// Any cvParam whose name contains "score" is read. When several match, each overwrites
			// the score and the last one wins. A non-numeric value makes parseDouble throw.
			if (pName.contains("score")) {
				value = Double.parseDouble(p.getValue());
				assignment.setScore(value);
			}
		}	// while (it.hasNext())
	} catch (Exception e) {
		// Every failure, including a null name or value, reaches the caller only as MScanException
		// with the cause's text.
		throw new MScanException("mzIdentML file error (parse assignment score). Exception: " + e);
	}
}	// public void parseAssignmentScore(MsMsAssignment assignment, SpectrumIdentificationItem identItem) throws MScanException

/*
 * Header params parse
 */

public void parseHeaderSearchParams(MsMsFileHeader header, SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException
{
	String pName;
	AbstractParam p;
	Iterator<CvParam> itCv;
	Iterator<AbstractParam> itNoCv;
	MsMsFragmentation instrument;

	try {
		instrument = null;
		pName = null;

		// TypeOfSearch
		CvParam search = identSpectrumProtocol.getSearchType().getCvParam();
		// Only the exact name "ms-ms search" sets a type. Any other search type leaves the
		// header's value unchanged.
		if (search.getName().equals("ms-ms search")) {
			header.setTypeOfSearch("MIS");
		}

		// ProteinMass
		header.setProteinMass("Unrestricted");

		// AdditionalSearchParams
		instrument = header.getInstrument();
		// The header's own instrument is used when present; otherwise a new MsMsFragmentation is
		// made for the name check below.
		if (instrument == null) {
			instrument = new MsMsFragmentation();
		}
		// AdditionalSearchParams is optional in mzIdentML
		itNoCv = identSpectrumProtocol.getAdditionalSearchParams() == null ? Collections.emptyIterator()
			: identSpectrumProtocol.getAdditionalSearchParams().getParamGroup().iterator();
		while (itNoCv.hasNext()) {
			p = itNoCv.next();
			pName = p.getName();
			// Parent and fragment mass types are separate if-chains. A later param of the same
			// kind overrides an earlier one.
			if (pName.equals("parent mass type mono")) {
				header.setParentMassValues("Monoisotopic");
			} else if (pName.equals("parent mass type average")) {
				header.setParentMassValues("Average");
			}
			if (pName.equals("fragment mass type mono")) {
				header.setFragmentMassValues("Monoisotopic");
			} else if (pName.equals("fragment mass type average")) {
				header.setFragmentMassValues("Average");
			} else if (instrument.getName().equals("Unknown")) {
				if (pName.contains("ion")) {
				} 
			}
		}
		// Threshold
		itCv = identSpectrumProtocol.getThreshold().getCvParam().iterator();
		while (itCv.hasNext()) {
			p = itCv.next();
			pName = p.getName();
			// Only "no threshold" is copied into the header; other threshold cvParams are ignored.
			if (pName.equals("no threshold")) {
				header.setSigThresholdType(pName);
			}
		}
	} catch (Exception e) {
		throw new MScanException("mzIdentML file error (parse header search params). Exception: " + e);
	}
}	// public void parseHeaderSearchParams(MsMsFileHeader header, SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException

}	// public class GenericMzIdentParamParser implements MzIdentParamsParser
