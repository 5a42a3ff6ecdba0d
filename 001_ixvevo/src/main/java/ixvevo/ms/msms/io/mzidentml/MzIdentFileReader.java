package ixvevo.ms.msms.io.mzidentml;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.math.MathFun;
import ixvevo.ms.db.DB;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.EnzymeMap;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.dbengines.mascot.io.MascotMzIdentParamsParser;
import ixvevo.ms.msms.dbengines.mscandb.io.MScanDbMzIdentParamsParser;
import ixvevo.ms.msms.dbengines.msgf.io.MSGFMzIdentParamsParser;
import ixvevo.ms.msms.dbengines.sequest.io.SequestMzIdentParamsParser;
import ixvevo.ms.msms.dbengines.xtandem.io.XTandemMzIdentParamsParser;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

import uk.ac.ebi.jmzidml.MzIdentMLElement;
import uk.ac.ebi.jmzidml.model.mzidml.AnalysisData;
import uk.ac.ebi.jmzidml.model.mzidml.AnalysisProtocolCollection;
import uk.ac.ebi.jmzidml.model.mzidml.AuditCollection;
import uk.ac.ebi.jmzidml.model.mzidml.CvParam;
import uk.ac.ebi.jmzidml.model.mzidml.DBSequence;
import uk.ac.ebi.jmzidml.model.mzidml.DataCollection;
import uk.ac.ebi.jmzidml.model.mzidml.Enzyme;
import uk.ac.ebi.jmzidml.model.mzidml.Modification;
import uk.ac.ebi.jmzidml.model.mzidml.Peptide;
import uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidence;
import uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidenceRef;
import uk.ac.ebi.jmzidml.model.mzidml.Person;
import uk.ac.ebi.jmzidml.model.mzidml.ProteinDetectionProtocol;
import uk.ac.ebi.jmzidml.model.mzidml.SearchDatabase;
import uk.ac.ebi.jmzidml.model.mzidml.SearchModification;
import uk.ac.ebi.jmzidml.model.mzidml.SourceFile;
import uk.ac.ebi.jmzidml.model.mzidml.SpectraData;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationList;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationProtocol;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;
import uk.ac.ebi.jmzidml.model.mzidml.SubstitutionModification;
import uk.ac.ebi.jmzidml.xml.io.MzIdentMLUnmarshaller;

/**
 * Class representing mzIdentML file readers.
 */

public class MzIdentFileReader extends MsMsFileReader {

//=========================  PRIVATE FIELDS  ========================
	
	// unmarshaller to read mzIdentML files
	private MzIdentMLUnmarshaller mIdentUnmarshaller  =  null;
	
	// mzIdentML representation of spectrum identification
	private SpectrumIdentificationList mIdentSepctrumIdentificationList  =  null;
	
	// maps to store some IDs and objects that appear in parsed file
	private HashMap<String, Peptide> mIdentPeptideMap  =  null;
	private HashMap<String, PeptideEvidence> mIdentPeptideEvidMap  =  null;
	private HashMap<String, DBSequence> mIdentProteinMap  =  null;
	
	// parser that handles parsing search parameters (header and scores)
	private MzIdentParamsParser mParamsParser  =  null;
	
	// flag indicating whether Sequest specific differences in mzIdentML files exists
	private boolean mIsSequest  =  false;
	
	// variable PTM symbols map
	private PTMSymbolsMap mPtmSymbolsMap  =  null;

//===========================  CONSTRUCTORS  ========================
	
	/**
	 * Constructor. Creates mzIdentML file reader.
	 * 
	 * @param filename mzIdentML file name
	 * @param scanConfig scan configuration to read search params of the results obtained
	 * 
	 * @throws MScanException
	 */
	public MzIdentFileReader(String filename, MsMsScanConfig scanConfig) throws MScanException {
		super(MsMsFileTools.getFileFormat(scanConfig.mDbEngineFileFormat), filename, scanConfig);
		mPtmSymbolsMap  =  new PTMSymbolsMap();
		
		// initialize the correct parsing params parser, depending on search engine
		if (scanConfig.mDbEngine == DbEngineScoring.DB_ENGINE_MASCOT) {
			mParamsParser  =  new MascotMzIdentParamsParser();
		}
		else if (scanConfig.mDbEngine == DbEngineScoring.DB_ENGINE_XTANDEM) {
			mParamsParser  =  new XTandemMzIdentParamsParser();
		}
		else if (scanConfig.mDbEngine == DbEngineScoring.DB_ENGINE_SEQUEST) {
			mParamsParser  =  new SequestMzIdentParamsParser();
			// Only the Sequest code sets this flag. parseQuery uses it to skip updateScoreDelta.
			mIsSequest  =  true;
		}
		else if (scanConfig.mDbEngine == DbEngineScoring.DB_ENGINE_MSGF) {
			mParamsParser  =  new MSGFMzIdentParamsParser();
		}
		else if (scanConfig.mDbEngine == DbEngineScoring.DB_ENGINE_MSCANDB) {
			mParamsParser  =  new MScanDbMzIdentParamsParser();
		}
		else {
			mParamsParser  =  new GenericMzIdentParamParser();
		}
	}

//=========================  PUBLIC METHODS  ========================
	
    /**
     * Not used by this reader (the file is read by the mzIdentML unmarshaller).
     *
     * @return always null
     *
     * @throws IOException
     */
	@Override
	public String readLine() throws IOException {
		// This reader never reads line by line, so null is always returned.
		return null;
	}

	/**
	 * Reads a search results file and stores the data in this object.
	 * 
	 * @throws MScanException
	 */
	@Override
	public void readFile()  throws MScanException {
		MsMsQuery query  =  null;
		Vector<MsMsQuery> queriesList  =  null;
		int queriesCount  =  -1;
		
		if (mWorker != null) {
			mWorker.mProgress  =  mMinWorkerProgress;
			mWorker.updateProgress("Loading mzIdentML file...", (int)mWorker.mProgress);
		}
		
		// check file format
		if (checkFormat()) {
			openFile();
			
			// The header must be read before any query is parsed. parseHeaderPTMs fills
			// mPtmSymbolsMap, and parseAssignmentPTMs looks symbols up in it.
			readHeader();
			
			if (mWorker != null) {
				mWorker.incrementProgress(0.2 * (mMaxWorkerProgress - mMinWorkerProgress));
			}

			// SpectrumIdentificationResult represents usually one query element
			queriesCount = mIdentUnmarshaller.getObjectCountForXpath(MzIdentMLElement.SpectrumIdentificationResult.getXpath());
			
			queriesList  =  new Vector<MsMsQuery>(queriesCount);

			for (SpectrumIdentificationResult identResult : mIdentSepctrumIdentificationList.getSpectrumIdentificationResult()) {
				if ((query = parseQuery(identResult)) != null) {
					queriesList.add(query);
				}
			
				if (mWorker != null) {
					// Progress is split into 0.2 of the range after the header and 0.6 spread over
					// the queries. With a range of 100 and 200 queries, each query adds 0.3.
					mWorker.incrementProgress(0.6 * (mMaxWorkerProgress - mMinWorkerProgress)/(double)queriesCount);
				}
			}
			
			setQueries(queriesList);
			
			// setQueries has already renumbered the queries to 1-based by the time updateQueries
			// runs.
			updateQueries();
		}
		else {
			throw new MScanException("mzIdentML file error: incorrect file format");
		}
	}
	

	/**
	 * Opens file for reading (throws exception if such file does not exist or is
	 * not readable).
	 *   
	 * @exception MScanException
	 */
	@Override
	public void openFile()  throws MScanException {
		AnalysisData identAnalysisData  =  null;
		
		// reads MzIdentML file an parses it using jmzidml library
		try {
			mIdentUnmarshaller = new MzIdentMLUnmarshaller(new File(mFilename));

			// get all ID elements in file
			identAnalysisData = mIdentUnmarshaller.unmarshal(DataCollection.class).getAnalysisData();

			// Only the first SpectrumIdentificationList is read. The peptide, evidence and protein
			// maps are filled only when such a list exists.
			if (identAnalysisData.getSpectrumIdentificationList().size() > 0) {
				mIdentSepctrumIdentificationList = identAnalysisData.getSpectrumIdentificationList().get(0);
				
				mIdentPeptideMap = new HashMap<String, Peptide>(mIdentUnmarshaller.getObjectCountForXpath(MzIdentMLElement.Peptide.getXpath()));
				
				Iterator<Peptide> itPep = mIdentUnmarshaller.unmarshalCollectionFromXpath(MzIdentMLElement.Peptide);
				while (itPep.hasNext()) {
					Peptide identPeptide = itPep.next();
					// Maps are keyed by element ID. With a duplicate ID, the later element
					// replaces the earlier one.
					mIdentPeptideMap.put(identPeptide.getId(), identPeptide);
				}

				mIdentPeptideEvidMap = new HashMap<String, PeptideEvidence>(mIdentUnmarshaller.getObjectCountForXpath(MzIdentMLElement.PeptideEvidence.getXpath()));
				
				Iterator<PeptideEvidence> itPepEvid = mIdentUnmarshaller.unmarshalCollectionFromXpath(MzIdentMLElement.PeptideEvidence);
				while (itPepEvid.hasNext()) {
					PeptideEvidence identPeptideEvid = itPepEvid.next();
					mIdentPeptideEvidMap.put(identPeptideEvid.getId(), identPeptideEvid);
				}
				
				mIdentProteinMap = new HashMap<String, DBSequence>(mIdentUnmarshaller.getObjectCountForXpath(MzIdentMLElement.DBSequence.getXpath()));
				
				Iterator<DBSequence> itProt = mIdentUnmarshaller.unmarshalCollectionFromXpath(MzIdentMLElement.DBSequence);
				while (itProt.hasNext()) {
					DBSequence identDbSeq = itProt.next();
					mIdentProteinMap.put(identDbSeq.getId(), identDbSeq);
				}
			}
		}
		catch (Exception e) {
			// Any failure while unmarshalling surfaces as an MScanException whose message carries
			// the original exception text.
			throw new MScanException("mzIdentML file error (open file). Exception: " + e);
		}
	}

    /**
     * Set the queries list for this results file. It also converts queries IDs (numbers) from
     * 0-based or 1-based numbering to 1-based numbering (mzIdentML allows for numbering queries
     * from 0 or 1).
     *
     * @param queriesList the list of queries
     *
     */
	@Override
	protected void setQueries(Vector<MsMsQuery> queriesList) {
        int nr  =  -1, maxNr  =  -1, minNr  =  Integer.MAX_VALUE;
		
		for (MsMsQuery query : queriesList) {
			// nr is assigned inside the condition so the minimum check below sees the same value.
			if ((nr = query.getNr()) > maxNr) {
				maxNr  =  nr;
			}
			if (nr < minNr) {
				minNr  =  nr;
			}
		}
		
		// no query numbers could be parsed - number queries sequentially from 1
		if (maxNr == -1) {
			nr  =  1;
			for (MsMsQuery query : queriesList) {
				query.setNr(nr++);
			}
			
			maxNr  =  nr - 1;
		}
		// 0-based nr numbering - fix to 1-based
		else if (minNr == 0) {
			for (MsMsQuery query : queriesList) {
				query.setNr(query.getNr() + 1);
			}
			
			maxNr++;
		}
		
		super.setQueries(queriesList, maxNr);
	}

    /**
     * Checks the passed file for correct format. Every file is currently accepted.
     *
     * @return true if results file is in correct format
     */
	@Override
	protected boolean checkFormat() {
		// Always true, so the error branch in readFile is not taken.
		return true;
	}

//============================  PRIVATE METHODS  ========================
	
	/**
	 * Reads header of a peak list file.
	 * 
	 * @throws MScanException
	 */
	private void readHeader() throws MScanException {
		SpectrumIdentificationProtocol identSpectrumProtocol = null;
		ProteinDetectionProtocol identProteinProtocol = null;
		AuditCollection identAuditCollection  =  null;
		DataCollection identDataCollection  =  null;
		AnalysisProtocolCollection identAnalysisProtocol  =  null;

		try {
			// get analysis protocol element (contains spectra analysis and DB search params)
			identAnalysisProtocol = (AnalysisProtocolCollection)mIdentUnmarshaller.unmarshal(MzIdentMLElement.AnalysisProtocolCollection);
			
			if (identAnalysisProtocol.getSpectrumIdentificationProtocol() != null) {
				if (identAnalysisProtocol.getSpectrumIdentificationProtocol().size() > 0) {
					identSpectrumProtocol = identAnalysisProtocol.getSpectrumIdentificationProtocol().get(0);

					parseHeaderMMD(identSpectrumProtocol);
					
					parseHeaderEnzyme(identSpectrumProtocol);
					
					parseHeaderPTMs(identSpectrumProtocol);

					// calls a proper parsing params parser
					mParamsParser.parseHeaderSearchParams(mHeader, identSpectrumProtocol);
				}
			
				identProteinProtocol = identAnalysisProtocol.getProteinDetectionProtocol();
			}
			
			// get audit collection element (contains data of the document owner)
			identAuditCollection = (AuditCollection)mIdentUnmarshaller.unmarshal(MzIdentMLElement.AuditCollection);
			
			parseHeaderUser(identAuditCollection, mHeader);
			
			identDataCollection = (DataCollection)mIdentUnmarshaller.unmarshal(MzIdentMLElement.DataCollection);
			
			parseHeaderDb(identDataCollection, mHeader);
			
			parseHeaderFiles(identDataCollection, mHeader);
		}
		catch (MScanException mse) {
			throw mse;
		}
	}

	/**
	 * Parses information about parent and fragment mass tolerances and adds them to header object
	 * 
	 * @throws MScanException
	 */
	private void parseHeaderMMD(SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException {
		
		try {
			// parent tolerance can be represented by one or two MMDs
			if (identSpectrumProtocol.getParentTolerance() != null) {
				for (CvParam p : identSpectrumProtocol.getParentTolerance().getCvParam()) {
					// Tolerances are matched by CV name. Plus and minus values share one unit
					// field, so the unit of the last matching parameter wins.
					if (p.getName().equals("search tolerance plus value")) {
						mHeader.setParentPosMMD(Double.parseDouble(p.getValue()));
						mHeader.setParentMMDUnit(MassTools.getMMDUnitUO(p.getUnitName()));
					}
					else if (p.getName().equals("search tolerance minus value")) {
						mHeader.setParentNegMMD(Double.parseDouble(p.getValue()));
						mHeader.setParentMMDUnit(MassTools.getMMDUnitUO(p.getUnitName()));

					}
				}
			}
			
			// fragment tolerance can be represented by one or two MMDs
			if (identSpectrumProtocol.getFragmentTolerance() != null) {
				for (CvParam p : identSpectrumProtocol.getFragmentTolerance().getCvParam()) {
					if (p.getName().equals("search tolerance plus value")) {
						mHeader.setFragmentPosMMD(Double.parseDouble(p.getValue()));
						mHeader.setFragmentMMDUnit(MassTools.getMMDUnitUO(p.getUnitName()));
					}
					else if (p.getName().equals("search tolerance minus value")) {
						mHeader.setFragmentNegMMD(Double.parseDouble(p.getValue()));
						mHeader.setFragmentMMDUnit(MassTools.getMMDUnitUO(p.getUnitName()));
					}
				}
			}
		}
		catch (Exception e) {
			throw new MScanException("mzIdentML file error (read header MMD). Exception: " + e);
		}
	}
	
	/**
	 * Reads information about enzyme from protocol params file and saves it in header object.
	 * 
	 * @throws MScanException
	 */
	private void parseHeaderEnzyme(SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException {
		List<Enzyme> identEnzymeList  =  null;
		Enzyme identEnzyme  =  null;
		ixvevo.ms.mass.Enzyme enzyme  =  null;
		
		// Enzymes is optional: a non-specific cleavage search may have none
		if (identSpectrumProtocol.getEnzymes() == null) {
			return;
		}
		identEnzymeList = identSpectrumProtocol.getEnzymes().getEnzyme();
		// Only the first enzyme in the protocol is read.
		if (identEnzymeList.size() > 0 && identEnzymeList.get(0) != null) {
			if (identEnzymeList.get(0).getMissedCleavages() != null) {
				mHeader.setMissedCleavages(identEnzymeList.get(0).getMissedCleavages());
			}
			else {
				// When missedCleavages is absent, 0 is stored.
				mHeader.setMissedCleavages(0);
			}
			
			if (identEnzymeList.get(0).getEnzymeName() != null) {
				for (CvParam p : identEnzymeList.get(0).getEnzymeName().getCvParam()) {
					// An enzyme name not found in EnzymeMap becomes a bare Enzyme holding only the
					// name. With several name parameters, the last one wins.
					if ((enzyme = EnzymeMap.getEnzyme(p.getName())) == null) {
						enzyme = new ixvevo.ms.mass.Enzyme();
						enzyme.setName(p.getName());
					}
					mHeader.setEnzyme(enzyme);
				}
			}
		}
	}

	/**
	 * Reads information about post-translational modifications from protocol params file and
	 * saves it in header object.
	 * 
	 * @throws MScanException
	 */
	private void parseHeaderPTMs(SpectrumIdentificationProtocol identSpectrumProtocol) throws MScanException {
		String identPtmName  =  null;
		List<String> identResidues  =  null;
		PTM ptm  =  null;
		Character symbol  =  null;
		
		// ModificationParams is optional: a search without modifications has none
		if (identSpectrumProtocol.getModificationParams() == null) {
			return;
		}
		try {
			// get modifications list
			for (SearchModification m : identSpectrumProtocol.getModificationParams().getSearchModification()) {
				// get all amino acid residues affected by the modification
				identResidues = m.getResidues();
				// get PTM name from UNIMOD coded name
				identPtmName = m.getCvParam().get(0).getName();
				
				// get PTM object from the specific PTM name, amino acid residues list and mass delta
				ptm = new PTM(PTMTools.getPTM(PTMTools.createPtmFullName(identPtmName, identResidues), m.getMassDelta()));
				
				// Fixed PTMs get no symbol, so parseAssignmentPTMs ignores them.
				ptm.setFixed(m.isFixedMod());
				
				// add variable ptm to the list and map ptm uniname and symbol for peptide sequence processing
				if (ptm.isFixed()) {
					mHeader.addFixedPTM(ptm);
				}
				else {
					mHeader.addVariablePTM(ptm);
					
					// The symbol is taken from the header map after addVariablePTM, so it is the
					// one the header assigned to this PTM.
					symbol = mHeader.getVariablePTMsMap().getSymbol(ptm);
					
					// A search modification may list several residues. Each residue gets its own
					// full-name entry with the same symbol, so peptide-level modifications on a
					// single residue can be looked up by name.
					if (identResidues.size() > 1) {
						for(int i = 0; i < identResidues.size(); i++) {
							mPtmSymbolsMap.put(new PTM(PTMTools.createPtmFullName(identPtmName, identResidues.get(i))), symbol);
						}
					}
					else {
						 mPtmSymbolsMap.put(ptm, symbol);
					}

				}
			}
		}
		catch (Exception e) {
			throw new MScanException("mzIdentML file error (read header PTMs). Exception: " + e);
		}
	}

	/**
	 * Reads info on header file creator.
	 * 
	 * @param identAuditCollection the mzIdentML representation of the parsed element
	 * @param header the header to be filled
	 * 
	 * @throws MScanException
	 */
	private void parseHeaderUser(AuditCollection identAuditCollection, MsMsFileHeader header) throws MScanException {
		
		try {
			if (identAuditCollection != null && identAuditCollection.getPerson() != null) {
				// get the header file creator data
				for (Person person : identAuditCollection.getPerson()) {
					// The document owner is found by the literal ID "PERSON_DOC_OWNER". Only the
					// first match and its first "contact email" are used.
					if (person.getId().equals("PERSON_DOC_OWNER")) {
						header.setUser(person.getName());
						
						// get contact e-mail (it can be anywhere in CVParams list, so we must search through all params)
						for (CvParam p : person.getCvParam()) {
							if (p.getName().equals("contact email")) {
								header.setUserMail(p.getValue());
								break;
							}
						}
						
						break;
					}
				}
			}
		}
		catch (Exception e) {
			throw new MScanException("mzIdentML file error (read header user). Exception: " + e);
		}
	}

	/**
	 * Reads info on the search database used in search analysis.
	 * 
	 * @param identDataCollection the mzIdentML representation of the parsed element
	 * @param header the header to be filled
	 * 
	 * @throws MScanException
	 */
	private void parseHeaderDb(DataCollection identDataCollection, MsMsFileHeader header) throws MScanException {
		DB db  =  null;
		
		try {
			// add every search database listed in the inputs
			if (identDataCollection != null && identDataCollection.getInputs().getSearchDatabase() != null) {
				for (SearchDatabase identDb : identDataCollection.getInputs().getSearchDatabase()) {
					// Each DB starts from the scan-configured DB, and values present in the file
					// override it.
					db = new DB(mHeader.getScanConfig().mDb);

					// Name fallback order is the name attribute, then the DatabaseName userParam,
					// then "Unknown".
					if (identDb.getName() != null) {
						db.setDbName(identDb.getName());
					}
					else if (identDb.getDatabaseName() != null && identDb.getDatabaseName().getUserParam() != null) {
						db.setDbName(identDb.getDatabaseName().getUserParam().getName());
					}		
					else {
						db.setDbName("Unknown");
					}

					if (identDb.getVersion() != null) {
						db.setDbVersion(identDb.getVersion());
					}

					if (identDb.getNumDatabaseSequences() != null) {
						db.setSequencesCount(identDb.getNumDatabaseSequences());				
					}

		            if (identDb.getNumResidues() != null) {
		                db.setResiduesCount(identDb.getNumResidues());
		            }
		            
		            if (identDb.getLocation() != null) {
		                db.setDbFilename(identDb.getLocation());
		            }
		            
		            if (identDb.getFileFormat() != null && identDb.getFileFormat().getCvParam() != null) {
		            	db.setDbFileFormat(identDb.getFileFormat().getCvParam().getName());
		            }
		            
		            mHeader.addDB(db);
				}
			}
			else {
				// With no data collection or no search database list, a single "Unknown" DB is
				// still added to the header.
				db = new DB(mHeader.getScanConfig().mDb);
				db.setDbName("Unknown");
				mHeader.addDB(db);
			}
		}
		catch (Exception e) {
			// The stack trace is printed before wrapping, unlike the other header parsers.
			e.printStackTrace();
			throw new MScanException("mzIdentML file error (read header DB). Exception: " + e);
		}
	}

	/**
	 * Reads info on the file containing search peak list (f.ex. mgf) and the file
	 * containing input search peak list (f.ex. dta) or identification results.
	 * 
	 * @param identDataCollection the mzIdentML representation of the parsed element
	 * @param header the header to be filled
	 * 
	 * @throws MScanException
	 */
	private void parseHeaderFiles(DataCollection identDataCollection, MsMsFileHeader header) throws MScanException {
		
		try {
			if (identDataCollection != null) {
				// Only the first SpectraData and the first SourceFile locations are used.
				if (identDataCollection.getInputs().getSpectraData() != null && identDataCollection.getInputs().getSpectraData().size() > 0) {
					// uses the first spectra data element
					header.setMsDataFile(identDataCollection.getInputs().getSpectraData().get(0).getLocation());
				}
				
				if (identDataCollection.getInputs().getSourceFile() != null && identDataCollection.getInputs().getSourceFile().size() > 0) {
					// uses the first source data element
					header.setIntermediateFile(identDataCollection.getInputs().getSourceFile().get(0).getLocation());
				}
			}
		}
		catch (Exception e) {
			throw new MScanException("mzIdentML file error (read header files). Exception: " + e);
		}
	}
	
	/**
	 * Parses the full query entry from the mzIdentML file.
	 * @param identResult mzIdentML representation of the parsed query.
	 * 
	 * @throws MScanException
	 */
	private MsMsQuery parseQuery(SpectrumIdentificationResult identResult) throws MScanException {
		MsMsQuery query  =  null;
		MsMsAssignment assignment  =  null;
		Vector<MsMsAssignment> assignmentsList  =  null;
		double mz  =  -1;
		int charge  =  -1;
		
		try {
			// The query number comes from the spectrum ID and is -1 when it cannot be parsed.
			// setQueries later renumbers or shifts it.
			query = new MsMsQuery(parseQueryId(identResult.getSpectrumID()));
		
			// initialize query params
			mParamsParser.parseQueryParams(query, identResult);
			
			assignmentsList = new Vector<MsMsAssignment>();
			
			// process assignments for the current query
			for(SpectrumIdentificationItem identItem : identResult.getSpectrumIdentificationItem()) {
				mz  =  identItem.getExperimentalMassToCharge();
				charge  =  identItem.getChargeState();
				
				// check if query data is already set by other assignment and compare it with the assignment
				if (query.getMz() != 0.0 && query.getMz() != mz) {
					System.out.println("ERROR: different query m/z!!!");
				}
				if (query.getCharge() != 0 && query.getCharge() != (byte)charge) {
					System.out.println("ERROR: different query charge!!!");
				}
				
				query.setMz(mz);
				query.setCharge(charge);
				// The neutral mass is derived from the m/z and charge of the current item, rounded
				// to 6 decimal places.
				query.setMass(MathFun.toPrecision(MassTools.getMass(mz, charge), 6));
				
				// process current assignment
				if ((assignment = parseAssignment(identItem)) != null) {
					assignmentsList.add(assignment);
				}
			}
			
			// A query with no parsed assignments is still returned, just without assignments.
			if (assignmentsList.size() > 0) {
				// Score deltas are not recomputed for Sequest results (mDbEngine 2).
				if (!mIsSequest) {
					updateScoreDelta(assignmentsList);
				}
				addAssignments(query, assignmentsList);
			}

		}
		catch (Exception e) {
			throw new MScanException("mzIdentML file error (parse query). Exception: " + e);
		}
		
		return query;
	}
	
	/**
	 * Parses the query ID pattern: "index=d+" end extracts the query nr. If not able to parse the ID,
	 * returns -1.
	 * 
	 * @param id the query ID String
	 * 
	 * @return the query ID
	 */
	private int parseQueryId(String id) {
		int nr  =  -1, index  =  -1;
		
		// query nr follows the '=' sign
		if ((index = id.indexOf("=")) != -1) {
			try {
				// "index=" numbers spectra from 0, so the query nr is index + 1
				nr = Integer.parseInt(id.substring(index + 1)) + (id.startsWith("index=") ? 1 : 0);
			}
			catch (NumberFormatException nfe) {	}
		}
		
		return nr;
	}
	
	
	/**
	 * Parses one assignment from the mzIdentML file.
	 * @param identItem mzIdentML representation of the parsed assignment.
	 * 
	 * @throws MScanException
	 */
	private MsMsAssignment parseAssignment(SpectrumIdentificationItem identItem) throws MScanException {
		MsMsAssignment assignment  =  null;
		Peptide identPeptide  =  null;
		String sequence  =  null;
		
		try {
			// get current assignment peptide
			if((identPeptide = mIdentPeptideMap.get(identItem.getPeptideRef())) != null) {
				// parse sequence with modifications
				sequence = parseAssignmentSequence(identPeptide);
				
				assignment = new MsMsAssignment(sequence, parseAssignmentPTMs(identPeptide));
				
				// The calculated mass uses the item's calculated m/z with the same charge as the
				// query.
				assignment.setCalcMass(MathFun.toPrecision(MassTools.getMass(identItem.getCalculatedMassToCharge(), identItem.getChargeState()), 6));
				
				mParamsParser.parseAssignmentScore(assignment, identItem);
				
				parseAssignmentProteins(assignment, identItem);
			}
		}
		catch (Exception e) {
			throw new MScanException("mzIdentML file error (parse assignment). Exception: " + e);
		}

		return assignment;
	}
	
	/**
	 * Parses the sequence and processes substitution modifications.
	 * 
	 * @param identPeptide mzIdentML representation of the parsed assignment.
	 */
	private String parseAssignmentSequence(Peptide identPeptide) {
		StringBuffer seqBuffer  =  null;
		List<SubstitutionModification> identSubstList  =  null;
		
		// check for substitution modifications and fix peptide sequence due to these modifications
		if ((identSubstList = identPeptide.getSubstitutionModification()) != null && identSubstList.size() > 0) {
			seqBuffer = new StringBuffer(identPeptide.getPeptideSequence());
			for (SubstitutionModification s : identSubstList) {
				// Substitution locations are 1-based, so location 1 replaces the first residue.
				// Only the first character of the replacement residue is used. A location outside
				// 1..length throws, and parseAssignment wraps that in an MScanException.
				seqBuffer.setCharAt(s.getLocation() - 1, s.getReplacementResidue().charAt(0));
			}
			return seqBuffer.toString();
		}
		else {
			return identPeptide.getPeptideSequence();
		}
	}
	
	/**
	 * Parses assignment modifications and maps they to appropriate amino acid instances in the
	 * underlying peptide.
	 * 
	 * @param identPeptide mzIdentML representation of the parsed assignment.
	 */
	private String parseAssignmentPTMs(Peptide identPeptide) {
		StringBuffer ptmBuffer  =  null;
		String ptmName  =  null;
		Character ptmSymbol  =  null;
		boolean onlyFixed  =  true;
		
		List<Modification> identPtmList  =  null;
		Modification identPtm  =  null;
		int identPtmCount  =  0, sequenceLen  =  -1;
		
		// check in if there are any PTMs mapped to peptide
		if ((identPtmList = identPeptide.getModification()) != null && (identPtmCount = identPtmList.size()) > 0) {
			// initialize the PTM symbols secuence buffer to represent for every amino acid corresponding
			// to PTM mapped to this sequence (zero for position where no PTM is mapped)
			sequenceLen  =  identPeptide.getPeptideSequence().length();
			// One character per residue, with '0' meaning no variable PTM at that position. For a
			// 5-residue peptide with a variable PTM at location 2, the result is "0X000", where X
			// is the PTM symbol.
			ptmBuffer = new StringBuffer(sequenceLen);
			for (int i = 0; i < sequenceLen; i++) {
				ptmBuffer.append('0');
			}

			// map all (variable) PTMs sequentially
			for (int i = 0; i < identPtmCount; i++) {
				identPtm = identPtmList.get(i);
				
				// Terminal PTMs without residues are looked up under "." (as Mascot lists them)
				ptmName = PTMTools.createPtmFullName(identPtm.getCvParam().get(0).getName(),
						identPtm.getResidues().isEmpty() ? List.of(".") : identPtm.getResidues());
				
				// variable (not mapped as fixed) PTM; fixed PTMs are ignored
				if ((ptmSymbol = mPtmSymbolsMap.getSymbol(ptmName)) != null) {
					// Modification locations are treated as 1-based here, the same as
					// substitutions. Terminal locations 0 and length+1 go to the first and last
					// residue. When two variable PTMs share a location, the later one in the list
					// overwrites the earlier symbol.
					ptmBuffer.setCharAt(Math.min(Math.max(identPtm.getLocation(), 1), sequenceLen) - 1, ptmSymbol);

					onlyFixed  =  false;
				}
			}
		}
		
		// Null is returned when the peptide has no modifications, or when none of them has a
		// variable-PTM symbol. In that case the assignment carries no PTM string at all, not a
		// string of '0's.
		if (!onlyFixed) {
			return ptmBuffer.toString();
		}
		else {
			return null;
		}
	}

	/**
	 * Parses proteins which contain peptides corresponding to identified assignment.
	 * 
	 * @param assignment assignment to append proteins
	 * @param identItem mzIdentML representation of the parsed assignment.
	 */
	private void parseAssignmentProteins(MsMsAssignment assignment, SpectrumIdentificationItem identItem) {
		PeptideEvidence identPepEvid  =  null;
		DBSequence idetnDbSeq  =  null;
		
		// get all peptides and its containing proteins
		for (PeptideEvidenceRef ref : identItem.getPeptideEvidenceRef()) {
			// Evidence or DBSequence references missing from the maps are skipped without error.
			if ((identPepEvid = mIdentPeptideEvidMap.get(ref.getPeptideEvidenceRef())) != null) {
				if ((idetnDbSeq = mIdentProteinMap.get(identPepEvid.getDBSequenceRef())) != null) {
					assignment.addProteinHit(parseProtein(idetnDbSeq), parsePosition(identPepEvid));
				}
			}
		}
	}
	
	
	/**
	 * Parses protein, in which an assignment is localized.
	 * 
	 * @param identDbSeq mzIdentML representation of the parsed protein.
	 */
	private MsMsProteinHit parseProtein(DBSequence identDbSeq) {
		MsMsProteinHit proteinHit  =  null;

		proteinHit = new MsMsProteinHit(parseProteinId(identDbSeq.getAccession()));

        // get protein description (can be anywhere in CVParams list, so we must search through all params)
        for (CvParam p : identDbSeq.getCvParam()) {
			// Only the first "protein description" parameter is used. parseProteinName is called
			// after setName so it sees the name.
			if (p.getName().equals("protein description")) {
				proteinHit.setName(p.getValue());
				parseProteinName(proteinHit);
				break;
			}
		}
        
        return proteinHit;
	}
	
	/**
	 * Parses peptide location in protein sequence (including amino acids next to terminal ones).
	 * 
	 * @param identPepEvid mzIdentML representation of the parsed peptide evidence (peptide location in protein).
	 */
	private AminoAcidSequencePosition parsePosition(PeptideEvidence identPepEvid) {
		int[] pos = null;
		char[] terms  =  null;
		
		try {
			// getStart/getEnd return Integer, so a missing value throws NullPointerException on
			// unboxing, as does a missing pre or post. In either case both arrays become null.
			pos = new int[] {identPepEvid.getStart(), identPepEvid.getEnd()};
			terms  =  new char[] {identPepEvid.getPre().charAt(0), identPepEvid.getPost().charAt(0)};
		}
		catch (NullPointerException npe) {
			// peptide positions in proteins may be missing
			pos  =  null;
			terms  =  null;
		}
		
		return new AminoAcidSequencePosition(terms, pos);
		
	}
}
