/*
 * Holds the metadata of one MS/MS search result file: file names and format, search settings
 * (enzyme, missed cleavages, fixed and variable PTMs, databases, decoy type), parent and fragment
 * mass tolerances with their units, significance settings, software list and free-form parameters.
 * Readers fill it through setters, and consumers read it back through getters, several of which
 * derive values such as the format name, the database engine or the wider side of a tolerance.
 * Setters that take collections put the elements into new Vector or LinkedHashMap containers,
 * while most list getters hand back the live containers. A header can also describe merged data:
 * setMerged and setMergedList keep a list of Sample copies whose own headers are marked unmerged,
 * and reorderMergedList renames each member and gives it its own copy of this header.
 * getMergedHeader builds one header for several samples by copying the first non-null one and
 * widening each tolerance to the largest value seen.
 */
package ixvevo.ms.msms.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import ixvevo.ms.calib.MzCalibrationResults;
import ixvevo.ms.db.DB;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.EnzymeMap;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.model.MsSoftware;
import ixvevo.ms.msms.MsMsFragmentation;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.interfaces.MsMsSample;
import ixvevo.ms.quantitation.itraq.iTraqConfig;

/**
 * Serializable, so every non-transient field's type must also be serializable, or writing a header
 * fails with NotSerializableException.
 */
public final class MsMsFileHeader implements Serializable {
	
	
	/**
	 * Changing this value makes previously serialized headers fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -381953304924348731L;
	
	
	/**
	 * Merge type codes; setMerged(false, ...) always resets the stored type to MERGE_NONE,
	 * whatever type is passed.
	 */
	public static final int MERGE_NONE   = -1;
	public static final int MERGE_MASCOT = 0;
	public static final int MERGE_MSCAN  = 1;
	
	
	private String         mAppString;
	private String         mFileName = "";
	private String         mMsDataFile = "";
	private String         mIntermediateFile = "";
	private MsMsFileFormat mFileFormat;
	private String         mSigThresholdType; 
	/**
	 * Stored as given; the constructor starts it at 0 and the significance level at 0.05.
	 */
	private double         mSigThreshold;
	private double         mSigLevel;
	private String         mSearchTitle;
	private Date           mTimeStamp;
	private String         mTypeOfSearch;
	private MsMsFragmentation mInstrument;
	private String         mUser;
	private String         mUserMail;
	private String         mQuantitation;
	private String         mParentMassValues;
	private String         mFragmentMassValues;
	private String         mProteinMass;
	private String         mCharge;
	private boolean        mPercolator;
	private boolean        mErrorTolerant;
	/**
	 * Starts at -1 and changes only through setDbDecoyType or the copy constructor.
	 */
	private int            mDecoy;
	private Vector<DB>     mDBs;
	
	private Enzyme         mEnzyme;
	/**
	 * Starts at -1 until setMissedCleavages or the copy constructor assigns it.
	 */
	private int            mMissedCleavages;
	private Vector<PTM>    mFixedPtms;
	private Vector<PTM>    mVariablePtms;
	/**
	 * Kept next to mVariablePtms: setVariablePTMs rebuilds both, and addVariablePTM uses this map,
	 * not the list, to detect duplicates.
	 */
	private PTMSymbolsMap  mVariablePtmsMap;
	
	
	//input data
	private boolean         mMerged;
	private int             mMergeType = MERGE_NONE;
	/**
	 * Null whenever no members are stored; isMerged and getMergedCount look at this list's size,
	 * not at mMerged.
	 */
	private Vector<Sample> mMergedList;
	/**
	 * Tolerances start at -1, and getParentMMDString returns an empty string unless one side is
	 * above 0.
	 */
	private double			mParentPosMMD;
	private double			mParentNegMMD;
	private int				mParentMMDUnit;
	private boolean         mParentCalibrated;
	private MzCalibrationResults  mParentCal;
	private double			mFragmentPosMMD;
	private double			mFragmentNegMMD;
	private int				mFragmentMMDUnit;
	private boolean         mFragmentCalibrated;
	private MzCalibrationResults  mFragmentCal;
	private boolean         mRtInSeconds;
	private MsMsScanInfo    mScanInfo;
	private MsMsScanConfig  mScanConfig;
	
	//search run
	private List<MsSoftware> mSoftwareList;
	/**
	 * Only stored and returned here.
	 */
	private int           mQueriesCount;
	
	//misc 
	private LinkedHashMap<String, String> mParams;
	
	/**
	 * Sets every field to its default; parent tolerances default to ppm units and fragment
	 * tolerances to Da.
	 */
	public MsMsFileHeader() {
		mFileName = "";
		mMsDataFile = "";
		mIntermediateFile= "";
		mAppString = null;
		mFileFormat = null;
		mSigThresholdType = null;
		mSigThreshold = 0;
		mSigLevel = 0.05;
		mSearchTitle = null;
		mTimeStamp = null;
		mTypeOfSearch = null;
		mInstrument = null;
		mUser = null;
		mUserMail = null;
		mQuantitation = null;
		mParentMassValues = null;
		mFragmentMassValues = null;
		mProteinMass = null;
		mCharge = null;
		mPercolator = false;
		mErrorTolerant = false;
		mDecoy = -1;
		
		// The default format replaces the null assigned just above, so a new header always starts
		// with whatever format MsMsFileTools reports as default.
		mFileFormat = MsMsFileTools.getDefaultFileFormat();
		mScanInfo = new MsMsScanInfo();
		mScanConfig = new MsMsScanConfig();
		
		//others
		mEnzyme = null;
		mMissedCleavages = -1;
		mFixedPtms = new Vector<PTM>();
		mVariablePtms = new Vector<PTM>();
		mVariablePtmsMap = new PTMSymbolsMap();
		mDBs = new Vector<DB>();
		
		//merged list
		mMerged = false;
		mMergeType = MERGE_NONE;
		mMergedList = null;
		mParentPosMMD = -1;
		mParentNegMMD = -1;
		mParentMMDUnit = MassTools.MMD_UNIT_PPM;
		mParentCal = null;
		mParentCalibrated = false;
		mFragmentPosMMD = -1;
		mFragmentNegMMD = -1;
		mFragmentMMDUnit = MassTools.MMD_UNIT_DA;
		mFragmentCal = null;
		mFragmentCalibrated = false;
		mRtInSeconds = false;
		
		//search run
		mSoftwareList = new ArrayList<MsSoftware>();
		mQueriesCount = 0;
		
		//misc
		mParams = new LinkedHashMap<String, String>();
	}
	
	/**
	 * Runs the default constructor first, then swaps in the given format, which may be null; the
	 * name, id and engine getters then fall back to "", -1 and DB_ENGINE_NONE.
	 */
	public MsMsFileHeader(MsMsFileFormat fileFormat) {
		this();
		mFileFormat = fileFormat;		
	}
	
	/**
	 * Copies another header without calling this(), so fields it never assigns keep their field
	 * initializers or Java defaults. Strings, the date and the instrument are copied into new
	 * objects, the file format and enzyme are shared, and collections go through the setters so
	 * this header gets its own containers holding the same elements.
	 */
	public MsMsFileHeader(MsMsFileHeader header) {
		
		if(header.mAppString != null) {
			this.mAppString = new String(header.mAppString);
		}
		// The format object is shared with the source, not copied.
		this.mFileFormat = header.getFileFormat();        
	
		this.mScanInfo = new MsMsScanInfo(header.getScanInfo());
		this.mScanConfig = new MsMsScanConfig(header.getScanConfig());
		
		this.mErrorTolerant = header.mErrorTolerant;
		this.mPercolator = header.mPercolator;		
		this.mQueriesCount = header.mQueriesCount;		
		if(header.mSigThresholdType != null) {
			this.mSigThresholdType = new String(header.mSigThresholdType);
		}
		
		this.mSigThreshold = header.mSigThreshold;
		this.mSigLevel = header.mSigLevel;		
	
		if(header.mFileName != null) {
			this.mFileName = new String(header.mFileName);
		}
		if(header.mSearchTitle != null) {
			this.mSearchTitle = new String(header.mSearchTitle);
		}
		if(header.mMsDataFile != null) {
			this.mMsDataFile = new String(header.mMsDataFile);
		}
		if(header.mIntermediateFile != null) {
			this.mIntermediateFile = new String(header.mIntermediateFile);
		}
		if(header.mInstrument != null) {
			this.mInstrument = new MsMsFragmentation(header.mInstrument);
		}
		
		if(header.mTypeOfSearch != null) {
			this.mTypeOfSearch = new String(header.mTypeOfSearch);
		}		
		if(header.mUser != null) {
			this.mUser = new String(header.mUser);
		}		
		if(header.mUserMail != null) {
			this.mUserMail = new String(header.mUserMail);
		}		
		if(header.mQuantitation != null) {
			this.mQuantitation = new String(header.mQuantitation);
		}		
		if(header.mTimeStamp != null) {
			this.mTimeStamp = new Date(header.mTimeStamp.getTime());
		}
		this.mDecoy = header.mDecoy;
		
		if(header.mParentMassValues != null) {
			this.mParentMassValues = new String(header.mParentMassValues);
		}	
		
		if(header.mFragmentMassValues != null) {
			this.mFragmentMassValues = new String(header.mFragmentMassValues);
		}
		
		if(header.mProteinMass != null) {
			this.mProteinMass = new String(header.mProteinMass);
		}
		
		if(header.mCharge != null) {
			this.mCharge = new String(header.mCharge);
		}
		this.mRtInSeconds = header.mRtInSeconds;
		
		if(header.mEnzyme != null) {
			// The Enzyme reference is shared; changes to it show in both headers.
			this.mEnzyme = header.mEnzyme;
		}
		this.mMissedCleavages = header.mMissedCleavages;		
		// These setters allocate new containers, so later additions to this copy don't reach the
		// source's lists.
		this.setFixedPTMs(header.mFixedPtms);
		this.setVariablePTMs(header.mVariablePtms);
		// Runs after setVariablePTMs and replaces the map that call built from the list with one
		// built from the source's map; swapping the two calls would let the list-derived map win.
		this.setVariablePTMsMap(header.mVariablePtmsMap);
		this.setDBs(header.mDBs);
		
		// A null or empty source list leaves mMergedList null and mMerged false here; a non-empty
		// one marks this copy merged and copies each member again.
		this.setMergedList(header.mMergedList, header.mMergeType);         
		this.mParentCalibrated = header.mParentCalibrated;
		this.mParentPosMMD = header.mParentPosMMD;
		this.mParentNegMMD = header.mParentNegMMD;
		this.mParentMMDUnit = header.mParentMMDUnit;
		this.mFragmentCalibrated = header.mFragmentCalibrated;
		this.mFragmentPosMMD = header.mFragmentPosMMD;
		this.mFragmentNegMMD = header.mFragmentNegMMD;
		this.mFragmentMMDUnit = header.mFragmentMMDUnit;      
		
		this.setParams(header.mParams);
		this.setSoftwareList(header.mSoftwareList);        
	
	}
	
	public void setAppString(String appString) {
		mAppString = appString;
	}
	public void setFileName(String filename) {
		mFileName = filename;
	}
	
	public void setMsDataFile(String filename) {
		mMsDataFile = filename;
	}
	
	public void setIntermediateFile(String filename) {
		mIntermediateFile = filename;
	}	
	
	public void setSearchTitle(String searchTitle) {
		mSearchTitle = searchTitle;
	}
	
	public void setTypeOfSearch(String typeOfSearch) {
		mTypeOfSearch = typeOfSearch;
	}
	
	public void setErrorTolerant(boolean errorTollerant) {
		mErrorTolerant = errorTollerant;
	}
	
	public void setUser(String user) {
		mUser = user;
	}
	
	public void setUserMail(String userMail) {
		mUserMail = userMail;
	}
	
	public void setTimeStamp(Date timeStamp) {
		mTimeStamp = timeStamp;
	}
	
	public void setProteinMass(String proteinMass) {
		mProteinMass = proteinMass;
	}
	
	/**
	 * Sets parent and fragment mass values to the same string.
	 */
	public void setMassValues(String massValues) {
		mParentMassValues = massValues;
		mFragmentMassValues = massValues;
	}
	
	public void setParentMassValues(String massValues) {
		mParentMassValues = massValues;
	}
	
	public void setFragmentMassValues(String massValues) {
		mFragmentMassValues = massValues;
	}
	
	public void setCharges(String charges) {
		mCharge = charges;
	}
	
	public void setMissedCleavages(int missedCleavages) {		
		mMissedCleavages = missedCleavages;		
	}
	
	/**
	 * Looks the name up in EnzymeMap; an unknown name yields a new Enzyme carrying only that name,
	 * so mEnzyme is never null after this call and getEnzymeName returns the given name.
	 */
	public void setEnzymeName(String name) {
		mEnzyme = EnzymeMap.getEnzyme(name);
		
		if(mEnzyme == null) {
			mEnzyme = new Enzyme();
			mEnzyme.setName(name);			
		}
		
	}
	
	public void setEnzyme(Enzyme enzyme) {
		mEnzyme = enzyme;
	}
	
	public void setDBs(Collection<DB> dbs) {
		
		// Null yields an empty Vector; otherwise the DB objects are shared but the container is
		// new.
		mDBs = (dbs != null) ? new Vector<DB>(dbs) : new Vector<DB>();
	}
	
	/**
	 * Duplicate check uses the list's contains, so DB equality decides what counts as already
	 * present.
	 */
	public void addDB(DB db) {
		if(!mDBs.contains(db)) {
			mDBs.add(db);
		}
	}
	
	/**
	 * Appends each element without the duplicate check addDB does; a null collection throws
	 * NullPointerException in the loop.
	 */
	public void addDBs(Collection<DB> dbs) {
		for(DB db : dbs) {
			mDBs.add(db);
		}
	}
	
	public void setDbDecoyType(int decoy) {		
		mDecoy = decoy;		
	}	
	
	public void setScanInfo(MsMsScanInfo scanInfo) {
		this.mScanInfo = scanInfo;
	}
	
	public void setScanConfig(MsMsScanConfig scanConfig) {
		this.mScanConfig = scanConfig;
	}
	
	public void setInstrument(MsMsFragmentation instrument) {
		mInstrument = instrument;
	}
	
	/**
	 * Wraps the name in a new MsMsFragmentation built from it.
	 */
	public void setInstrument(String instrumentName) {
		setInstrument(new MsMsFragmentation(instrumentName));
	}
	
	public void setFileFormat(MsMsFileFormat fileFormat) {
		mFileFormat = fileFormat;
	}
	
	public void setQuantitation(String quantitation) {
		mQuantitation = quantitation;
	}
	
	/**
	 * Null or empty input gives a fresh empty Vector; otherwise the elements are copied into a new
	 * Vector as given, without removing duplicates.
	 */
	public void setFixedPTMs(Collection<PTM> ptmsList) {
		if(ptmsList != null && ptmsList.size() > 0) {
			mFixedPtms = new Vector<PTM>(ptmsList);	
		}
		else {
			mFixedPtms = new Vector<PTM>();			
		}       
	}
	
	/**
	 * A non-empty array is wrapped in a Vector and passed to the collection overload.
	 */
	public void setFixedPTMs(PTM[] ptms) {
		if(ptms != null && ptms.length > 0) {
			setFixedPTMs(new Vector<PTM>(Arrays.asList(ptms)));	
		}
		else {
			mFixedPtms = new Vector<PTM>();			
		}        
	}	

	/**
	 * Splits the comma-separated names with PTMTools and hands the pieces to the matching
	 * setFixedPTMs overload.
	 */
	public void setFixedPTMs(String line) {
		
		setFixedPTMs(
				PTMTools.splitPTMNamesString(line, ","));		
	}	
	
	/**
	 * Added only when the Vector's contains does not find an equal PTM already present.
	 */
	public void addFixedPTM(PTM ptm) {
		if(!mFixedPtms.contains(ptm)) {
			mFixedPtms.add(ptm);			
		}
	}
	
	/**
	 * The name is resolved through PTMTools.getPTM before the duplicate check.
	 */
	public void addFixedPTM(String ptmName) {
		addFixedPTM(PTMTools.getPTM(ptmName));
	}
	
	/**
	 * Replaces only the symbol map; mVariablePtms is left unchanged, so the two can describe
	 * different PTMs after this call.
	 */
	public void setVariablePTMsMap(PTMSymbolsMap ptmsMap) {
		mVariablePtmsMap = new PTMSymbolsMap(ptmsMap);		
	}

	/**
	 * Builds list and map from the same elements so they stay aligned; null or empty input resets
	 * both to empty.
	 */
	public void setVariablePTMs(Collection<PTM> ptmsList) {
		if(ptmsList != null && ptmsList.size() > 0) {
			mVariablePtms = new Vector<PTM>(ptmsList); 
			mVariablePtmsMap = new PTMSymbolsMap(ptmsList);			
		}
		else {
			mVariablePtms = new Vector<PTM>();
			mVariablePtmsMap = new PTMSymbolsMap();
		}
	}
	
	/**
	 * For a non-empty array the collection overload fills list and map, then the map is built
	 * again from the array itself.
	 */
	public void setVariablePTMs(PTM[] ptms) {
		if(ptms != null && ptms.length > 0) {
			setVariablePTMs(new Vector<PTM>(Arrays.asList(ptms)));
			mVariablePtmsMap = new PTMSymbolsMap(ptms);		
		}
		else {
			mVariablePtms = new Vector<PTM>();
			mVariablePtmsMap = new PTMSymbolsMap(ptms);
		}
	}
	
	/**
	 * Splits the comma-separated names with PTMTools and passes them to the matching
	 * setVariablePTMs overload.
	 */
	public void setVariablePTMs(String line) {
		
		setVariablePTMs(
				PTMTools.splitPTMNamesString(line, ","));
	}
	
	/**
	 * A PTM that already has a symbol in the map is ignored; otherwise it goes into the map and
	 * then the list, keeping both in step.
	 */
	public void addVariablePTM(PTM ptm) {
		
		if(mVariablePtmsMap.getSymbol(ptm) == null) {
			mVariablePtmsMap.put(ptm);
			mVariablePtms.add(ptm);
		}
		
	}
	
	public void addVariablePTM(String ptmName) {
		addVariablePTM(PTMTools.getPTM(ptmName));
	}
	
	/**
	 * Functions to handle data that are or will be eventually merged
	 */
	
	public void setMerged(boolean merged, int mergeType) {
		
		mMerged = merged;
		if(!mMerged) {
			mMergeType = MERGE_NONE;
			mMergedList = null;
		}
		else {
			mMergeType = mergeType;
			mMergedList = new Vector<Sample>();
		}
	}

	/**
	 * For a non-empty collection, marks the header merged with the given type and stores a new
	 * Sample built from each member, whose header is then marked unmerged. A null or empty
	 * collection only nulls the list and leaves mMerged and mMergeType as they were. Example:
	 * three samples with MERGE_MSCAN give mMerged true, type 1 and three copies.
	 */
	public void setMergedList(Collection<Sample> mergedList, int mergeType) {
	
		int mergedCount = -1;
		Sample mergedSample = null;
		
		// The size is captured inside the condition so it can size the new Vector.
		if(mergedList != null && (mergedCount = mergedList.size()) > 0) {
			setMerged(true, mergeType);
			// Replaces the empty list setMerged just created with one presized to the member
			// count.
			mMergedList = new Vector<Sample>(mergedCount);
			
			for(Sample s : mergedList) {
				mergedSample = new Sample(s, true);
				mergedSample.getHeader().setMerged(false, MERGE_NONE);
				mMergedList.add(mergedSample);
			}
		}
		else {        	
			mMergedList = null;
		}
		
	}
	
	/**
	 * For each member, decodes four lowercase percent escapes in its name, then keeps only the
	 * part between the last backslash and the last dot. Example: "C%3a%5cdata%5crun1%2eraw"
	 * decodes to "C:\data\run1.raw" and becomes "run1", while the full decoded path is stored as
	 * the member header's data file.
	 */
	public void reorderMergedList() {
		
		String mergedName = null;
		Sample mergedSample = null;
		int index1 = -1;
		int index2 = -1;
						
		if(mMergedList != null) {
			
			for(int i = 0; i < mMergedList.size(); i++) {
				
				mergedSample = mMergedList.get(i);
				mergedName = mergedSample.getName();
				// String.replace is case-sensitive, so uppercase forms of these escapes stay in
				// the name.
				mergedName = mergedName.replace("%5c", "\\");
				mergedName = mergedName.replace("%2e", ".");
				mergedName = mergedName.replace("%2d", "-");
				mergedName = mergedName.replace("%3a", ":");
				
				// Requiring the backslash before the dot means a dot in a folder name is not taken
				// as the extension; for "a.b\run" the backslash comes after the dot, so the whole
				// decoded name is kept.
				if((index1 = mergedName.lastIndexOf("\\")) != -1 &&
						(index2 = mergedName.lastIndexOf(".")) != -1 && index1 < index2) {
					mergedSample.setName(mergedName.substring(index1+1, index2));
				}
				else {
					mergedSample.setName(mergedName);
				}
				// Every merged sample gets its own copy of this header, with its merge state
				// cleared, so the data-file and file-name calls below change only that copy.
				mergedSample.setHeader(new MsMsFileHeader(this));
				// The copy just made also carries copies of every merged member; this call
				// discards them so the member header is a plain single-file header.
				mergedSample.getHeader().setMerged(false, MERGE_NONE);
				mergedSample.getHeader().setMsDataFile(mergedName);
				mergedSample.getHeader().setFileName("");        		
			}
		}
	}
	
	/**
	 * Sets a symmetric tolerance: both sides get the same value.
	 */
	public void setParentMMD(double mmd) {
		mParentPosMMD = mmd;
		mParentNegMMD = mmd;        
	}
	
	public void setParentPosMMD(double mmd) {
		mParentPosMMD = mmd;
	}
	
	public void setParentNegMMD(double mmd) {
		mParentNegMMD = mmd;
	}
	
	public void setParentMMDUnitName(String mmdUnitName) {
		mParentMMDUnit = MassTools.getMMDUnit(mmdUnitName);		
	}
	
	public void setParentMMDUnit(int mmdUnit) {
		mParentMMDUnit = mmdUnit;		
	}
	
	/**
	 * Parses tolerance text after removing the "&#177;" entity text and splitting on whitespace.
	 * Two tokens mean "value unit" and set both sides; three mean "positive negative unit"; any
	 * other count changes nothing. Example: "0.5 Da" sets both sides to 0.5 with the unit
	 * MassTools maps "Da" to. A number that fails to parse is ignored, but fields assigned before
	 * it keep their new values: "10 x ppm" sets the positive side to 10 and leaves the rest
	 * unchanged. A null line throws NullPointerException.
	 */
	public void setParentMMD(String line) {       
		
		StringTokenizer tokenizer = null;
		
		line = line.replace("&#177;", "");      
		
		tokenizer = new StringTokenizer(line);                 
		
		try {
			
			if(tokenizer.countTokens() == 2) {
				mParentPosMMD = Double.parseDouble(tokenizer.nextToken());				
				mParentNegMMD = mParentPosMMD;
				mParentMMDUnit = MassTools.getMMDUnit(tokenizer.nextToken());  
			}
			else if(tokenizer.countTokens() == 3) {
				mParentPosMMD = Double.parseDouble(tokenizer.nextToken());
				mParentNegMMD = Double.parseDouble(tokenizer.nextToken());
				mParentMMDUnit = MassTools.getMMDUnit(tokenizer.nextToken());
				
			}      
			
		} catch(NumberFormatException nfex) {
			;
		}
		
	}
	
	public void setParentCalibrated(boolean calibrated) {
		mParentCalibrated = calibrated;
	}
	
	
	/**
	 * Sets a symmetric fragment tolerance: both sides get the same value.
	 */
	public void setFragmentMMD(double mmd) {
		mFragmentPosMMD = mmd;
		mFragmentNegMMD = mmd;        
	}
	
	public void setFragmentPosMMD(double mmd) {
		mFragmentPosMMD = mmd;
	}
	
	public void setFragmentNegMMD(double mmd) {
		mFragmentNegMMD = mmd;
	}
	
	public void setFragmentMMDUnit(int mmdUnit) {
		mFragmentMMDUnit = mmdUnit;		
	}
	
	
	public void setFragmentMMDUnitName(String mmdUnitName) {
		mFragmentMMDUnit = MassTools.getMMDUnit(mmdUnitName);
	}
	
	
	public void setFragmentCalibrated(boolean calibrated) {
		mFragmentCalibrated = calibrated;
	}
	
	/**
	 * Same parsing as setParentMMD(String), applied to the fragment tolerance fields, including
	 * the partial update when a later number fails to parse.
	 */
	public void setFragmentMMD(String line) {       
		
		StringTokenizer tokenizer = null;
		
		line = line.replace("&#177;", "");      
		
		tokenizer = new StringTokenizer(line);                 
		
		try {
			
			if(tokenizer.countTokens() == 2) {
				mFragmentPosMMD = Double.parseDouble(tokenizer.nextToken());				
				mFragmentNegMMD = mFragmentPosMMD;
				mFragmentMMDUnit = MassTools.getMMDUnit(tokenizer.nextToken());  
			}
			else if(tokenizer.countTokens() == 3) {
				mFragmentPosMMD = Double.parseDouble(tokenizer.nextToken());
				mFragmentNegMMD = Double.parseDouble(tokenizer.nextToken());
				mFragmentMMDUnit = MassTools.getMMDUnit(tokenizer.nextToken());
				
			}      
			
		} catch(NumberFormatException nfex) {
			;
		}
		
	}
	
	public void setQueriesCount(int queriesCount) {
		mQueriesCount = queriesCount;        
	}
	
	public void setSigThreshold(double threshold) {
		mSigThreshold = threshold;        
	}
	
	public void setSigThresholdType(String thresholdType) {
		mSigThresholdType = thresholdType;        
	}
	
	public void setSigLevel(double significanceLevel) {
		mSigLevel = significanceLevel;        
	}
	
	public void setPercolated(boolean percolated) {
		mPercolator = percolated;
	}
	
	/**
	 * Set follows on SearchRun information
	 */
	
	public void setRtInSeconds(boolean rtInSeconds) {
		mRtInSeconds = rtInSeconds;        
	}	
	
	
	public void setSoftwareList(List<MsSoftware> list) {
		
		// Null yields an empty Vector; otherwise the entries go into a new Vector.
		mSoftwareList = (list != null) ? new Vector<MsSoftware>(list) : new Vector<MsSoftware>();        
	}
	
	public void addSoftware(MsSoftware software) {
		mSoftwareList.add(software);        
	}
	
	
	
	
	/**
	 * set follow on settings
	 */
	
	
	public void setParams(Map<String, String> params) {        
		// Copies into a new LinkedHashMap, which keeps the source map's iteration order; null
		// gives an empty map.
		mParams = (params != null) ? new LinkedHashMap<String, String>(params) : new LinkedHashMap<String, String>();
	}
	
	public void addParam(String key, String value) {
		// An existing key has its value replaced and keeps its original position in the order.
		mParams.put(key, value);
	}
	
	
	
	/**
	 * Get follows
	 */
	
	public String getAppString() {
		return mAppString;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public String getMsDataFile() {
		return mMsDataFile;
	}
	
	public String getIntermediateFile() {
		return mIntermediateFile;
	}
	
	public boolean isErrorTolerant() {
		return mErrorTolerant;
	}
	
	public String getSearchTitle() {
		return mSearchTitle;
	}
	
	public String getTypeOfSearch() {
		return mTypeOfSearch;
	}
	
	
	public String getUser() {
		return mUser;
	}
	
	public String getUserMail() {
		return mUserMail;
	}
	
	public Date getTimeStamp() {
		return mTimeStamp;
	}
	
	public String getProteinMass() {
		return mProteinMass;
	}
	
	
	public String getCharges() {
		return mCharge;
	}
	
	
	/**
	 * Returns null when no enzyme is set.
	 */
	public String getEnzymeName() {
		
		String name = null;
		
		if(mEnzyme != null) {
			name = mEnzyme.getName();
		}
		
		return name;
	}
	
	public Enzyme getEnzyme() {
		return mEnzyme;
	}
	
	public int getMissedCleavages() {
		return mMissedCleavages;
	}
	
	public String getParentMassValues() {
		return mParentMassValues;
	}
	
	public String getFragmentMassValues() {
		return mFragmentMassValues;
	}
	
	public int getDBsCount() {
		// Returns 0 if the list is null; the setters never leave it null.
		return (mDBs == null) ? 0 : mDBs.size(); 			
	}
	
	public List<DB> getDBs() {
		return mDBs;
	}
	
	public DB getDB(int index) {
		
		// Out-of-range indexes, including any index on an empty list, return null rather than
		// throwing.
		if(index >= 0 && index < mDBs.size()) {
			return mDBs.get(index);
		}
		
		return null;
	}
	
	/**
	 * The first database, or null when none is set.
	 */
	public DB getDB() {
		return getDB(0);
	}
	
	public int getDbDecoyType() {
		return mDecoy;		
	}
	
	public MsMsScanInfo getScanInfo() {
		return mScanInfo;
	}
	
	public MsMsScanConfig getScanConfig() {
		return mScanConfig;
	}
	
	public MsMsFragmentation getInstrument() {
		return mInstrument;
	}
	
	public String getInstrumentName() {
		
		String name = null;
		
		if(mInstrument != null) {
			name = mInstrument.getName();
		}
		
		return name;
	}
	
	public MsMsFileFormat getFileFormat() {
		return mFileFormat;
	}
	
	/**
	 * Returns an empty string when no format is set.
	 */
	public String getFileFormatName() {
		
		String formatName = "";
		
		if(mFileFormat != null) {
			formatName = mFileFormat.getName();
		}
		
		return formatName;
	}
	
	public int getFileFormatId() {
		
		// Returns -1 when no format is set.
		int formatId = -1;
	
		if(mFileFormat != null) {
			formatId = mFileFormat.getId();
		}
		
		return formatId;
	}
	
	/**
	 * Without a format the engine is DB_ENGINE_NONE, which getDbEngineName then resolves.
	 */
	public int getDbEngine() {
		
		int dbEngine = DbEngineScoring.DB_ENGINE_NONE;
		
		if(mFileFormat != null) {
			dbEngine = mFileFormat.getDbEngine();
		}
		
		return dbEngine;
	}
	
	public String getDbEngineName() {
		return DbEngineScoring.getDbEngineName(getDbEngine());		
	}
	
	/**
	 * Reads the "version" parameter, or returns "" when it is absent or mapped to null.
	 */
	public String getDbEngineVersion() {
		
		String version = "";
		
		if(mParams != null && mParams.get("version") != null) {			
			version = 	mParams.get("version");
		}
		
		return version;
	}
	
	/**
	 * Without a format both capability checks answer false.
	 */
	public boolean hasSequences() {
	
		boolean hasSequences = false;	   
		
		if(mFileFormat != null) {
			hasSequences = mFileFormat.hasSequences();
		}
		
		return hasSequences;
	}
	
	public boolean hasSpectra() {
	
		boolean hasSpectra = false;	   
		
		if(mFileFormat != null) {
			hasSpectra = mFileFormat.hasSpectra();
		}
		
		return hasSpectra;
	}
	
	public String getQuantitation() {
		return mQuantitation;
	}

	
	/**
	 * Any non-null quantitation string counts, even an empty one.
	 */
	public boolean isQuantitative() {
		
		if(mQuantitation != null) {
			return true;
		}
		
		return false;
	}

	
	/**
	 * isQuantitative is checked first, so getITraqType is not consulted for a null quantitation
	 * here; otherwise the header is iTRAQ when iTraqConfig reports a type other than -1.
	 */
	public boolean isITraq() {		

		if(isQuantitative() && getITraqType() != -1) {
			return true;
		}
		
		return false;
	}
	
	public int getITraqType() {
		return iTraqConfig.getItraqType(mQuantitation);
	}
	
	public int getFixedPTMsCount() {
		return mFixedPtms.size();
	}
	
	/**
	 * Returns the live Vector; adding to it skips the duplicate check of addFixedPTM.
	 */
	public Vector<PTM> getFixedPTMsList() {
		return mFixedPtms;
	}
	
	/**
	 * Returns a new array, so changes to it don't affect the header.
	 */
	public PTM[] getFixedPTMs() {        
		return mFixedPtms.toArray(new PTM[mFixedPtms.size()]);		
	}	
	
	/**
	 * Returns a zero-length array when no fixed PTMs are set, unlike getVariablePTMNames, which
	 * returns null.
	 */
	public String[] getFixedPTMNames() {
		
		String[] ptmNames = null;
		
		ptmNames = new String[mFixedPtms.size()];
		
		for(int i = 0; i < mFixedPtms.size(); i++) {
			ptmNames[i] = mFixedPtms.get(i).getName();
		}
		
		return ptmNames;
	}
	
	/**
	 * Joins the fixed PTM names with commas through PTMTools.
	 */
	public String getFixedPTMsString() {
		return PTMTools.createPTMNamesString(getFixedPTMsList(), ",", false);	
	}	
	
	public int getVariablePTMsCount() {
		return mVariablePtms.size();
	}	
	
	public PTMSymbolsMap getVariablePTMsMap() {
		return mVariablePtmsMap;
	}	
	
	/**
	 * With the flag set, returns a new Vector holding only PTMs that are not error tolerant;
	 * without it, returns the live list itself.
	 */
	public Vector<PTM> getVariablePTMsList(boolean excludeErrorTol) {
		
		Vector<PTM> ptmsList = null;
		
		if(excludeErrorTol) {
			
			ptmsList = new Vector<PTM>();
			for(int i = 0; i < mVariablePtms.size(); i++) {
				if(!mVariablePtms.get(i).isErrorTolerant()) {
					ptmsList.add(mVariablePtms.get(i));
				}
			}
		}
		else {
			ptmsList = mVariablePtms;	
		}	
		return ptmsList;             
	}    
	
	public Vector<PTM> getVariablePTMsList() {
		return getVariablePTMsList(false);
	}	
	
	/**
	 * Returns null, not an empty array, when no PTMs remain after filtering.
	 */
	public PTM[] getVariablePTMs(boolean excludeErrorTol) {
		
		PTM[] ptms = null;
		Vector<PTM> ptmsList = null;
		
		if((ptmsList = getVariablePTMsList(excludeErrorTol)) != null && ptmsList.size() > 0) {                
			ptms = ptmsList.toArray(new PTM[ptmsList.size()]);            
		}        
		
		return ptms;        
	}	
	
	public PTM[] getVariablePTMs() {		
		return getVariablePTMs(false);
	}	
	
	/**
	 * Returns null, not an empty array, when no names remain after filtering.
	 */
	public String[] getVariablePTMNames(boolean excludeErrorTol) {
		
		String[] ptmNames = null;
		Vector<PTM> ptmsList = null;
		
		if((ptmsList = getVariablePTMsList(excludeErrorTol)) != null && ptmsList.size() > 0) {                
			ptmNames = new String[ptmsList.size()];
			
			for(int i = 0; i < ptmsList.size(); i++) {
				ptmNames[i] = ptmsList.get(i).getName();
			}              
			
		}   
		
		return ptmNames;      
	}	

	public String[] getVariablePTMNames() {		
		return getVariablePTMNames(false);
	}
		
	/**
	 * Joins all variable PTM names, error-tolerant ones included, with commas through PTMTools.
	 */
	public String getVariablePTMsString() {		
		return PTMTools.createPTMNamesString(getVariablePTMsList(), ",", false);
	}
	
	/**
	 * Derived from the member count, so after setMerged(true, ...) with no members added this
	 * still reports false.
	 */
	public boolean isMerged() {
		
		if(getMergedCount() > 0) {
			return true;
		}
		
		return false;
	}
	
	public int getMergeType() {
		return mMergeType;		
	}
	public int getMergedCount() {
		
		int mergedCount = 0;
		
		if(mMergedList != null) {
			mergedCount = mMergedList.size();
		}
		
		return mergedCount;
	}
	
	public Vector<Sample> getMergedList() {
		return mMergedList;		
	}
	
	
	/**
	 * Requires a merged list: when mMergedList is null this throws NullPointerException; an absent
	 * sample gives -1.
	 */
	public int getMergedSampleIndex(Sample sample) {        
		return mMergedList.indexOf(sample);
	}
	
	/**
	 * Returns null when not merged or the index is out of range.
	 */
	public Sample getMergedSample(int index) {
		
		Sample sample = null;
		
		if(isMerged() && index >= 0 && index < getMergedCount()) {
			
			sample = mMergedList.get(index);
		}
		
		return sample;
	}
	
	
	/**
	 * Returns the first exact, case-sensitive name match, or -1 when not merged or nothing
	 * matches.
	 */
	public int getMergedSampleIndex(String sampleName) {
		
		int sampleIndex = -1;
		
		if(isMerged()) {
			
			for(int i = 0; i < mMergedList.size(); i++) {
				if(mMergedList.get(i).getName().equals(sampleName)) {
					sampleIndex = i;
					break;
				}
			}
		}
		
		return sampleIndex;
	}
	
	/**
	 * Copies the header of the first non-null sample, then raises each of the four tolerance sides
	 * to the largest value among all non-null samples. Example: parent positive tolerances 10, 20
	 * and 5 give 20. Units are neither compared nor converted, so the result keeps the first
	 * header's units. Returns null when the array is empty or holds only nulls.
	 */
	public static MsMsFileHeader getMergedHeader(MsMsSample[] samples) {        
		
		MsMsFileHeader mergedHeader = null;        
		MsMsFileHeader currentHeader = null;
		
		//find a valid header
		
		for(int i = 0; i < samples.length; i++) {
			if(samples[i] != null) {
				mergedHeader = new MsMsFileHeader(samples[i].getHeader());
				break;
			}
		}
		
		if(mergedHeader != null) {
			
			// The loop starts at index 0 again, so the copied sample is compared with itself,
			// which changes nothing.
			for(int i = 0; i < samples.length; i++) {
				
				if(samples[i] != null) {
					currentHeader = samples[i].getHeader();
				
					if(currentHeader.mParentPosMMD > mergedHeader.mParentPosMMD) {
						mergedHeader.mParentPosMMD = currentHeader.mParentPosMMD;
					}
				
					if(currentHeader.mParentNegMMD > mergedHeader.mParentNegMMD) {
						mergedHeader.mParentNegMMD = currentHeader.mParentNegMMD;
					}
				
					if(currentHeader.mFragmentPosMMD > mergedHeader.mFragmentPosMMD) {
						mergedHeader.mFragmentPosMMD = currentHeader.mFragmentPosMMD;
					}
				
					if(currentHeader.mFragmentNegMMD > mergedHeader.mFragmentNegMMD) {
						mergedHeader.mFragmentNegMMD = currentHeader.mFragmentNegMMD;
					}
				}
				
			}        
		}
		return mergedHeader;                 
	}
	
	
	/**
	 * Returns the wider side; with positive 10 and negative 5 it returns 10, and with both unset
	 * it returns -1.
	 */
	public double getParentMMD() {
		return Math.max(mParentPosMMD, mParentNegMMD);        
	}
	
	public double getParentPosMMD() {
		return mParentPosMMD;        
	}
	
	public double getParentNegMMD() {
		return mParentNegMMD;        
	}
	
	public int getParentMMDUnit() {
		return mParentMMDUnit;		
	}
	
	public String getParentMMDUnitName() {
		return MassTools.getMMDUnitName(mParentMMDUnit);		
	}
	
	/**
	 * Writes "positive negative unit", the three-token form setParentMMD(String) parses; e.g. 10.0
	 * and 10.0 ppm give "10.0 10.0" plus the unit name. Returns an empty string when neither side
	 * is above 0.
	 */
	public String getParentMMDString() {
		
		StringBuffer strBuff = null;        
		
		strBuff = new StringBuffer("");
		
		if(mParentPosMMD > 0 || mParentNegMMD > 0) {
			
			strBuff.append(mParentPosMMD);
			strBuff.append(" ");
			strBuff.append(mParentNegMMD);
			strBuff.append(" ");
			strBuff.append(getParentMMDUnitName());
		}
		
		return strBuff.toString();        
	}
	
	public boolean isParentCalibrated() {        
		return mParentCalibrated;
	}
	
	
	/**
	 * Returns the wider fragment side, or -1 when both are unset.
	 */
	public double getFragmentMMD() {
		return Math.max(mFragmentPosMMD, mFragmentNegMMD);        
	}
	
	public double getFragmentPosMMD() {
		return mFragmentPosMMD;        
	}
	
	public double getFragmentNegMMD() {
		return mFragmentNegMMD;        
	}
	
	public int getFragmentMMDUnit() {
		return mFragmentMMDUnit;		
	}
	
	public String getFragmentMMDUnitName() {
		return MassTools.getMMDUnitName(mFragmentMMDUnit);		
	}
	
	/**
	 * Same three-token format as getParentMMDString, for fragment tolerances; empty when neither
	 * side is above 0.
	 */
	public String getFragmentMMDString() {
		
		StringBuffer strBuff = null;        
		
		strBuff = new StringBuffer("");
		
		if(mFragmentPosMMD > 0 || mFragmentNegMMD > 0) {
			
			strBuff.append(mFragmentPosMMD);
			strBuff.append(" ");
			strBuff.append(mFragmentNegMMD);
			strBuff.append(" ");
			strBuff.append(getFragmentMMDUnitName());
		}
		
		return strBuff.toString();        
	}
	
	public boolean isFragmentCalibrated() {        
		return mFragmentCalibrated;
	}
	
	
	public int getQueriesCount() {        
		return mQueriesCount;
	}
	
	public double getSigThreshold() {        
		return mSigThreshold;
	}
	
	public String getSigThresholdType() {        
		return mSigThresholdType;
	}
	
	public double getSigLevel() {        
		return mSigLevel;
	}
	
	public boolean isPercolated() {
		return mPercolator;
	}
	
	
	/**
	 * Follows on SearchRun information
	 */
	
	public boolean getRtInSeconds() {        
		return mRtInSeconds;
	}
	
	
	/**
	 *  Follows on misc settings
	 */
	
	public Map<String, String> getParams() {
		// Returns the live map; changes made through it affect this header and getDbEngineVersion.
		return mParams;
	}	  
	
	public List<MsSoftware> getSoftwareList() {		
		// Returns the live list, the same one addSoftware appends to.
		return mSoftwareList;
	}	
	
}
