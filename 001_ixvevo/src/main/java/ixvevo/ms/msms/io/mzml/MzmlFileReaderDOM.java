/*
 * Reads an mzML file through the jmzML MzMLUnmarshaller, as an MsMsFileReader. readFile sets the
 * worker's progress, calls checkFormat, which here accepts every file, then calls openFile and
 * readHeader. openFile builds the unmarshaller from mFilename and reads the
 * referenceableParamGroupList section. Last, readFile moves progress forward by a fifth of the
 * worker's range. setQueries renumbers queries so that they start at 1, then passes them on to the
 * superclass.
 */
package ixvevo.ms.msms.io.mzml;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

import uk.ac.ebi.jmzidml.model.mzidml.AnalysisData;
import uk.ac.ebi.jmzidml.model.mzidml.AnalysisProtocolCollection;
import uk.ac.ebi.jmzidml.model.mzidml.AuditCollection;
import uk.ac.ebi.jmzidml.model.mzidml.DataCollection;
import uk.ac.ebi.jmzidml.model.mzidml.ProteinDetectionProtocol;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationProtocol;
import uk.ac.ebi.jmzml.model.mzml.ReferenceableParamGroupList;
import uk.ac.ebi.jmzml.xml.io.MzMLUnmarshaller;

public class MzmlFileReaderDOM extends MsMsFileReader
{
private MzMLUnmarshaller mMzMlUnmarshaller = null;
private PTMSymbolsMap mPtmSymbolsMap = null;

public MzmlFileReaderDOM(String filename, MsMsScanConfig scanConfig) throws MScanException
{
	super(MsMsFileTools.getFileFormat(22), filename, scanConfig);

	// Setup PTMSymbolsMap
	mPtmSymbolsMap = new PTMSymbolsMap();
}	// public MzmlFileReaderDOM(String filename, MsMsScanConfig scanConfig) throws MScanException

public String readLine() throws IOException
{
	return null;
}	// public String readLine() throws IOException

public void readFile() throws MScanException
{
	MsMsQuery query;
	Vector<MsMsQuery> queriesList;
	int queriesCount;

	query = null;
	queriesList = null;
	queriesCount = -1;
	// The worker is optional; without one the file is still read, with no progress shown.
	if (mWorker != null) {
		mWorker.mProgress = mMinWorkerProgress;
		mWorker.updateProgress("Loading mzML file...", (int)mWorker.mProgress);
	}
	if (checkFormat()) {
		openFile();
		// Read header part
		readHeader();
		if (mWorker != null) {
			// Example: with a progress range of 10 to 60, progress goes up by 0.2 * 50 = 10.
			mWorker.incrementProgress(0.2*(mMaxWorkerProgress - mMinWorkerProgress));
		}
		return;
	}
	// Reached only when checkFormat returns false, which this class's checkFormat never does.
	throw new MScanException("mzIdentML file error: incorrect file format");
}	// public void readFile() throws MScanException

public void openFile() throws MScanException
{
	AnalysisData identAnalysisData;
	ReferenceableParamGroupList in = null;

	identAnalysisData = null;

	try {
		// The unmarshaller is stored in a field; any failure here, such as an unreadable file or
		// bad XML, is rethrown as MScanException.
		mMzMlUnmarshaller = new MzMLUnmarshaller(new File(mFilename));
		in = mMzMlUnmarshaller.unmarshalFromXpath("referenceableParamGroupList", ReferenceableParamGroupList.class);
		System.out.println(in);
	} catch (Exception e) {
		throw new MScanException("mzML file error (open file). Exception: " + e);
	}
}	// public void openFile() throws MScanException

/**
 * Finds the lowest and highest query numbers first, then picks one of three renumbering cases, so
 * that the superclass always gets a highest number that matches the queries.
 */
protected void setQueries(Vector<MsMsQuery> queriesList)
{
	int i, maxNr, minNr, nr;

	nr = -1;
	maxNr = -1;
	minNr = Integer.MAX_VALUE;
	for (MsMsQuery query:queriesList) {
		if ((nr = query.getNr()) > maxNr) {
			maxNr = nr;
		}
		if (nr < minNr) {
			minNr = nr;
		}
	}
	// maxNr stays -1 only when every number is -1 or lower, or the list is empty. Queries are then
	// numbered 1, 2, 3… in list order. An empty list gives maxNr 0.
	if (maxNr == -1) {
		i = 1;
		for (MsMsQuery query:queriesList) {
			query.setNr(i++);
		}
		maxNr = i - 1;
	} else if (minNr == 0) {
		for (MsMsQuery query:queriesList) {
			query.setNr(query.getNr() + 1);
		}
		maxNr++;
	}
	super.setQueries(queriesList, maxNr);
}	// protected void setQueries(Vector<MsMsQuery> queriesList)

protected boolean checkFormat()
{
	return true;
}	// protected boolean checkFormat()

private void readHeader() throws MScanException
{
	AnalysisProtocolCollection identAnalysisProtocol;
	SpectrumIdentificationProtocol identSpectrumProtocol;
	ProteinDetectionProtocol identProteinProtocol;
	AuditCollection identAuditCollection;
	DataCollection identDataCollection;

	identAnalysisProtocol = null;
	identSpectrumProtocol = null;
	identProteinProtocol = null;
	identAuditCollection = null;
	identDataCollection = null;

}	// private void readHeader() throws MScanException

}	// public class MzmlFileReaderDOM extends MsMsFileReader
