package ixvevo.ms.msms.io.mzidentml;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileHeader;

import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationProtocol;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;

/**
 * Contract for mzIdentML parameter readers: each method fills an ixvevo object from a jmzIdentML
 * element and reports any failure as MScanException.
 */
public interface MzIdentParamsParser
{

public boolean checkFormat() throws MScanException;
public void parseQueryParams(MsMsQuery query, SpectrumIdentificationResult identResult) throws MScanException;
public void parseAssignmentScore(MsMsAssignment assignment, SpectrumIdentificationItem identItem) throws MScanException;
public void parseHeaderSearchParams(MsMsFileHeader header, SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException;

}	// public interface MzIdentParamsParser
