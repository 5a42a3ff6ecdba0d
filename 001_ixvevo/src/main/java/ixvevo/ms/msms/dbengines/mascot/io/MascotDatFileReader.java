/*
 * Reads a search-result DAT file and fills the inherited header and query array from it. The file
 * is MIME-like text split into named sections by a boundary string. readFile opens the file, and
 * checkFormat stores that boundary. readSections then sends each section header line to a reader
 * that consumes lines up to the next boundary line. The readers share mHeader, mQueries,
 * mProteinsHash and mEtPtmSymbolsMap, so order matters: header counts size the query array built
 * from the summary, summary thresholds feed peptide scoring, and proteins-section text is applied
 * later by createHashes. With decoy type 2 the query array is doubled, and its second half holds
 * decoy copies of the target queries.
 */
package ixvevo.ms.msms.dbengines.mascot.io;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.math.MathFun;
import ixvevo.ms.db.DB;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsFragmentation;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.dbengines.mascot.MascotScoring;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.itraq.iTraqTools;
import ixvevo.system.MScanSystemTools;

/**
 * Reads <code>Mascot</code> data file.
 * 
 * <pre>
 *               .dat File Sections
 *  
 *  Section                Content
 *  ___________________________________________________________
 *  parameters             Parameters used in search
 *  summary                Summary on each query
 *  peptides               Captured peptide matches
 *  proteins               Protein names and status
 *  header                 Parameters sent with search
 *  masses                 Monoisotopic and average masses
 *  query ("queryN")       Details of standard query
 * 
 * </pre>
 */
public final class MascotDatFileReader extends MsMsFileReader {

    /**
     * A string denoting the boundary string in the header. The boundary string
     * follows here.
     */
    private static final String BOUNDARY_STR = "boundary=";

    /** A string denoting the start of a new session. */
    private static final String SECTION_STR = "Content-Type: application/x-Mascot; name=";

    /** Sections number */
    private static final int SECTIONS_COUNT = 17;

    /** Sections names */
    private static final String[] SECTIONS_NAMES = {
            "parameters", // 0
            "masses", // 1
            "quantitation", // 2
            "unimod", // 3
            "enzyme", // 4
            "taxonomy", // 5
            "header", // 6
            "summary", // 7
            "mixture", // 8
            "peptides", // 9
            "proteins", // 10
            "query", // 11
            "decoy_summary", // 12
            "decoy_peptides", // 13
            "et_summary", // 14
            "et_peptides", // 15
            "index" // 16
    };

    /** Parameters */
    private static final int SECTION_PARAMETERS = 0;

    /** Masses */
    private static final int SECTION_MASSES = 1;

    /** Quantitation */
    private static final int SECTION_QUANTITATION = 2;

    /** Unimod */
    private static final int SECTION_UNIMOD = 3;

    /** Enzyme */
    private static final int SECTION_ENZYME = 4;

    /** Taxonomy */
    private static final int SECTION_TAXONOMY = 5;

    /** Header */
    private static final int SECTION_HEADER = 6;

    /** Summary */
    private static final int SECTION_SUMMARY = 7;

    /** Mixture */
    private static final int SECTION_MIXTURE = 8;

    /** Peptides */
    private static final int SECTION_PEPTIDES = 9;

    /** Proteins */
    private static final int SECTION_PROTEINS = 10;

    /** Query */
    private static final int SECTION_QUERY = 11;

    /** Decoy summary */
    private static final int SECTION_DECOY_SUMMARY = 12;

    /** Decoy peptides */
    private static final int SECTION_DECOY_PEPTIDES = 13;

    /** Error tolerant summary */
    private static final int SECTION_ET_SUMMARY = 14;

    /** Error tolerant peptides */
    private static final int SECTION_ET_PEPTIDES = 15;

    /** Index */
    private static final int SECTION_INDEX = 16;

    /** Sections counters */
    private int[] mSections = new int[SECTIONS_COUNT];

    /** Boundary string */
    private String mBoundaryStr = null;

    /** Proteins hash */
    private HashMap<String, String> mProteinsHash = null;

    /** Error tolerant PTMs symbols map */
    private PTMSymbolsMap mEtPtmSymbolsMap = null;

    /** Full summary flag */
    private boolean mFullSummary = false;

    /**
     * Creates an instance of <code>MascotDatFileReader</code> and initializes
     * attributes.
     * 
     * @param filename
     *            the <code>DAT</code> filename.
     * @param scanConfig
     *            the scan configuration.
     * @exception MScanException
     *                if an error occurs.
     */
    public MascotDatFileReader(String filename, MsMsScanConfig scanConfig)
            throws MScanException {
        super(MsMsFileTools.getFileFormat(0),
                filename, scanConfig);
        // The map is created here, empty, so readProteins can add to it and updateProtein can look
        // ids up even when the file has no proteins section.
        mProteinsHash = new HashMap<String, String>();
    }

    /**
     * Creates an instance of <code>MascotDatFileReader</code> and initializes
     * attributes.
     * 
     * @param reader
     *            the file input stream reader.
     * @param filename
     *            the <code>DAT</code> filename.
     * @param scanConfig
     *            the scan configuration.
     * @exception MScanException
     *                if an error occurs.
     */
    public MascotDatFileReader(InputStreamReader reader, String filename,
            MsMsScanConfig scanConfig) throws MScanException {
        super(MsMsFileTools.getFileFormat(0),
                reader, filename, scanConfig);
        // Same setup as the filename constructor, with the stream supplied by the caller instead.
        mProteinsHash = new HashMap<String, String>();
    }

    /**
     * Reads a line from the file.
     * 
     * @return the string read from the file or null if end of file.
     * @exception IOException
     *                if an input or output exception occurred.
     * @overrides readLine in class MsMsFileReader
     */
    public String readLine() throws IOException {
        // Every section reader reads through this override, so each line passes through the
        // inherited reader and advances mCurrentLine, which all error messages quote. The second
        // argument is 0.8 when the scan configuration asks for proteins and 1.0 otherwise.
        return super.readLine(true,
                mHeader.getScanConfig().mReadProteins ? 0.8 : 1.0);
    }

    /**
     * Reads the <code>DAT</code> file. Open, checks, and close the
     * <code>Mascot</code> <code>DAT</code> file.
     * 
     * @exception MScanException
     *                if an error occurs.
     */
    public void readFile() throws MScanException {
        // The order is fixed: the format check stores the boundary string that every section
        // reader needs as its stop marker. readSections builds the queries, and only then are they
        // post-processed.
        openFile();
        try {
            checkFormat();
            // Progress is reported only when a worker is attached; it starts from the reader's
            // minimum progress value.
            if (mWorker != null) {
                mWorker.mProgress = mMinWorkerProgress;
                mWorker.updateProgress("Loading DAT file...",
                        (int) mWorker.mProgress);
            }
            readSections();
            // In header-only mode readSections never builds assignments, so the query
            // post-processing steps are skipped as well.
            if (!getHeader().getScanConfig().mOnlyHeader) {
                updateQueries();
                updateMerged();
            }
        } catch (MScanException mte) {
            // MScanException is rethrown unchanged; the finally block closes the file on success
            // and on failure alike.
            throw mte;
        } finally {
            closeFile();
        }
    }

    /**
     * Checks the format of the <code>Mascot</code> <code>DAT</code> file. The
     * first line must contain the string <code>Generated by Mascot</code> and
     * the second line must contain the boundary string.
     * @return true if file header is correct.
     * @exception MScanException
     *                if an error occurs.
     * @overrides checkFormat in class MsMsFileReader
     */
    protected boolean checkFormat() throws MScanException {
        String line = null;
        int index = -1;
        boolean result = false;
        try {
            // --generated
            if ((line = readLine()) == null
                    || line.indexOf("Generated by Mascot") == -1) {
                // An empty file gives a null first line and fails here the same way as a line
                // without the generator text; the message then shows "null".
                throw new MScanException(
                        "Mascot DAT file error (check file). Wrong format in line "
                                + mCurrentLine + ":\n" + line);
            }
            // boundary
            if ((line = readLine()) == null
                    || (index = line.indexOf(BOUNDARY_STR)) == -1) {
                // The second line must carry "boundary="; without it no section end could be
                // recognised, so reading stops here.
                throw new MScanException(
                        "Mascot DAT file error (check file). Wrong format in line "
                                + mCurrentLine + ":\n" + line);
            }
            // Keeps everything after the first '=' that follows "boundary=". For "Content-Type:
            // multipart/mixed; boundary=XYZ" the boundary becomes "XYZ", and each section reader
            // later stops at the first line containing "XYZ".
            mBoundaryStr = line.substring(line.indexOf("=", index) + 1);
            // The result can only be true on return, because every failed check throws instead of
            // returning false.
            result = true;
        } catch (IOException ioe) {
            // I/O errors are converted so callers only handle MScanException; the line counter
            // tells how far the read got.
            throw new MScanException(
                    "Mascot DAT file error (open file). I/O in line "
                            + mCurrentLine + ".");
        }

        return result;
    }

    /**
     * Reads the <code>Mascot</code> <code>DAT</code> sections.
     * 
     * @exception MScanException
     *                if an error occurs.
     */
    private void readSections() throws MScanException {
        String line = null;
        String section = null;
        int index = -1;
        int queryNr = -1;

        try {
            // Lines that are not section headers are skipped here one by one. This is how the
            // contents of sections that have no reader (quantitation, unimod, enzyme, mixture,
            // index and both summaries for decoy and error-tolerant results) are passed over.
            while ((line = readLine()) != null) {

                if (line.startsWith(SECTION_STR)) {
                    // get section name
                    index = line.indexOf("=");
                    // Cuts the name out of the quotes. For a header line ending in name="query12",
                    // index points at '=', index + 2 skips the opening quote and length - 1 drops
                    // the closing one, giving "query12".
                    section = line
                            .substring(index + 2, line.length() - 1);

                    // Each branch first counts the section in mSections, whose indexes are the
                    // SECTION_ constants, so each constant must equal the position of its name in
                    // SECTIONS_NAMES.
                    if (section.equals(SECTIONS_NAMES[SECTION_PARAMETERS])) {
                        mSections[SECTION_PARAMETERS]++;
                        // Parameters create the DB entries that the taxonomy and header readers
                        // later update.
                        readParameters();
                    } else if (section
                            .equals(SECTIONS_NAMES[SECTION_MASSES])) {
                        mSections[SECTION_MASSES]++;
                        readMasses();
                    } else if (section
                            .equals(SECTIONS_NAMES[SECTION_QUANTITATION])) {
                        mSections[SECTION_QUANTITATION]++;
                    } else if (section.equals(SECTIONS_NAMES[SECTION_UNIMOD])) {
                        mSections[SECTION_UNIMOD]++;
                    } else if (section.equals(SECTIONS_NAMES[SECTION_ENZYME])) {
                        mSections[SECTION_ENZYME]++;
                    } else if (section
                            .equals(SECTIONS_NAMES[SECTION_TAXONOMY])) {
                        mSections[SECTION_TAXONOMY]++;
                        // Sets the taxonomy id on the DBs that exist at this point, so it reaches
                        // only databases already added by the parameters or header sections.
                        readTaxonomy();
                    } else if (section.equals(SECTIONS_NAMES[SECTION_HEADER])) {
                        mSections[SECTION_HEADER]++;
                        // The header must be read before the summary, because it supplies the
                        // query count that sizes mQueries and, for rescored files, the threshold
                        // used there.
                        readHeader();
                    } else if (section
                            .equals(SECTIONS_NAMES[SECTION_SUMMARY])) {
                        mSections[SECTION_SUMMARY]++;
                        // Creates mQueries and each query's thresholds; the peptide and query
                        // sections that follow index into this array.
                        readSummary();
                    } else if (section.equals(SECTIONS_NAMES[SECTION_PEPTIDES])) {
                        mSections[SECTION_PEPTIDES]++;
                        if (!getHeader().getScanConfig().mOnlyHeader) {
                            // Target peptides: not decoy, not error tolerant. Assignments are
                            // added to the queries built by readSummary.
                            readPeptides(false, false);
                        }
                    } else if (section.equals(SECTIONS_NAMES[SECTION_PROTEINS])) {
                        mSections[SECTION_PROTEINS]++;
                        if (!getHeader().getScanConfig().mOnlyHeader) {
                            // Only stores raw protein text by id; masses and names reach the
                            // protein hits later through createHashes.
                            readProteins();
                        }
                    } else if (section.startsWith(SECTIONS_NAMES[SECTION_QUERY])) {
                        mSections[SECTION_QUERY]++;
                        if (!getHeader().getScanConfig().mOnlyHeader) {
                            try {
                                // "query" has five characters, so substring(5) of "query12" gives
                                // 12, which is stored at index 11 of mQueries.
                                queryNr = Integer.parseInt(section.substring(5));
                                // The boolean result is not used. When parseQuery returns early on
                                // a neutral-mass query, its remaining lines are skipped by the
                                // outer loop until the next section header.
                                parseQuery(mQueries[queryNr - 1]);
                                // For decoy type 2 the decoy copy sits half the array further on,
                                // so query 12 of 100 has its copy at index 111; that copy takes
                                // the target's retention time, scan and subsample, since the file
                                // holds only one query section per spectrum.
                                if (mHeader.getScanConfig().mGetDecoy
                                        && mHeader.getDbDecoyType() == 2) {
                                    mQueries[queryNr - 1 + mQueries.length / 2]
                                            .setRt(mQueries[queryNr - 1].getRt());
                                    mQueries[queryNr - 1 + mQueries.length / 2]
                                            .setScan(mQueries[queryNr - 1]
                                                    .getScan());
                                    mQueries[queryNr - 1 + mQueries.length / 2]
                                            .setSubSample(mQueries[queryNr - 1]
                                                    .getSubSample());
                                }
                            } catch (Exception e) {
                                // Any failure in one query, including a number beyond the array,
                                // is recorded as a warning and reading goes on with the next
                                // section instead of aborting the file.
                                mWarnings.add("WARNING: query " + queryNr
                                        + " skipped (" + e.getMessage() + ")");
                            }
                        }
                    } else if (section.equals(SECTIONS_NAMES[SECTION_DECOY_SUMMARY])) {
                        mSections[SECTION_DECOY_SUMMARY]++;
                    } else if (section.equals(SECTIONS_NAMES[SECTION_DECOY_PEPTIDES])) {
                        mSections[SECTION_DECOY_PEPTIDES]++;
                        if (!getHeader().getScanConfig().mOnlyHeader
                                && mHeader.getScanConfig().mGetDecoy) {
                            // Decoy peptides are read only when decoys were requested; with decoy
                            // type 2 readPeptides moves them to the second half of mQueries.
                            readPeptides(true, false);
                        }
                    } else if (section.equals(SECTIONS_NAMES[SECTION_ET_SUMMARY])) {
                        mSections[SECTION_ET_SUMMARY]++;
                    } else if (section.equals(SECTIONS_NAMES[SECTION_ET_PEPTIDES])) {
                        mSections[SECTION_ET_PEPTIDES]++;
                        if (!getHeader().getScanConfig().mOnlyHeader) {
                            // Error-tolerant peptides are merged into queries that may already
                            // hold target assignments, under the rules in readPeptides.
                            readPeptides(false, true);
                        }
                    } else if (section.equals(SECTIONS_NAMES[SECTION_MIXTURE])) {
                        mSections[SECTION_MIXTURE]++;
                    } else if (section.equals(SECTIONS_NAMES[SECTION_INDEX])) {
                        mSections[SECTION_INDEX]++;
                    } else {
                        // An unrecognised section is reported on standard output, and its lines
                        // are then skipped by the loop like any other non-header line.
                        System.out.println("Unknown section: " + section);
                    }
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read sections). I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (read sections). Number format in line "
                            + mCurrentLine + ".");
        }
    }

    /**
     * Reads <code>Mascot</code> parameters.
     * 
     * @exception MScanException
     *                if an error occurs.
     */
    private void readParameters() throws MScanException {
        String line = null;
        int index = 0;

        try {
            // Reads key=value lines until the boundary line; values are taken after the first '=',
            // so a value containing '=' is kept whole.
            while ((line = readLine()).indexOf(mBoundaryStr) == -1) {

                if (line.startsWith("COM=")) {
                    mHeader.setSearchTitle(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("USERNAME=")) {
                    mHeader.setUser(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("USEREMAIL=")) {
                    mHeader.setUserMail(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("FILE=")) {
                    mHeader.setMsDataFile(line.substring(line.indexOf("=") + 1));
                    // Rewrites a FILE value that ends in ".-1.mgf" and contains "~~". It cuts from
                    // the "~~" to just before those seven characters and turns every '~' into a
                    // backslash. For "x~~srv~run.-1.mgf" this gives "\\srv\run".
                    if (mHeader.getMsDataFile().endsWith(".-1.mgf")) {
                        if ((index = mHeader.getMsDataFile().indexOf("~~")) != -1) {
                            mHeader.setMsDataFile(mHeader
                                    .getMsDataFile()
                                    .substring(
                                            index,
                                            mHeader.getMsDataFile().length() - 7)
                                    .replace("~", "\\"));
                        }
                    }
                } else if (line.startsWith("INSTRUMENT=")) {
                    mHeader.setInstrument(new MsMsFragmentation(line
                            .substring(line.indexOf("=") + 1)));
                } else if (line.startsWith("RULES=")) {
                    mHeader.getInstrument()
                            .getFragmentationRules()
                            .setRules(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("INTERNALS=")) {
                    mHeader.getInstrument()
                            .getFragmentationRules()
                            .setInternalMasses(
                                    line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("MASS=")) {
                    mHeader.setMassValues(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("CHARGE=")) {
                    mHeader.setCharges(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("PFA=")) {
                    // Non-numeric PFA, TOL or ITOL values raise NumberFormatException, which the
                    // catch below reports with the offending line.
                    mHeader.setMissedCleavages(Integer.parseInt(line
                            .substring(line.indexOf("=") + 1)));
                } else if (line.startsWith("TOL=")) {
                    mHeader.setParentMMD(Double.parseDouble(line.substring(line
                            .indexOf("=") + 1)));
                } else if (line.startsWith("TOLU=")) {
                    // Unit names are trimmed, because trailing spaces would otherwise become part
                    // of the unit name.
                    mHeader.setParentMMDUnitName(line.substring(
                            line.indexOf("=") + 1).trim());
                } else if (line.startsWith("ITOL=")) {
                    mHeader.setFragmentMMD(Double.parseDouble(line
                            .substring(line.indexOf("=") + 1)));
                } else if (line.startsWith("ITOLU=")) {
                    mHeader.setFragmentMMDUnitName(line.substring(
                            line.indexOf("=") + 1).trim());
                } else if (line.startsWith("SEARCH=")) {
                    mHeader.setTypeOfSearch(line
                            .substring(line.indexOf("=") + 1));
                    // Only the search type "MIS" is accepted. Any other type throws
                    // MScanException, which passes straight through this method's catch clauses,
                    // since they handle only I/O, number and index errors.
                    if (!mHeader.getTypeOfSearch()
                            .equals("MIS")) {
                        throw new MScanException(
                                "Unsupported type of search");
                    }
                } else if (line.startsWith("DECOY=")) {
                    // Only the value "1" changes the decoy type, setting it to 2. Any other value
                    // leaves whatever decoy type the header already had.
                    if (line.substring(line.indexOf("=") + 1).equals("1")) {
                        mHeader.setDbDecoyType(2);
                    }
                } else if (line.startsWith("DB")) {
                    line = line.substring(line.indexOf("=") + 1);
                    // The "DB" prefix matches every key starting with DB, so each such line adds
                    // one database. Its type is derived from the same name string.
                    DB db = new DB(mHeader.getScanConfig().mDb);
                    db.setDbName(line);
                    db.setDbType(DbTools.getDbIndexFromString(line));
                    mHeader.addDB(db);
                } else if (line.startsWith("TAXONOMY=")) {
                    line = line.substring(line.indexOf("=") + 1);
                    // Keeps only the text after the last '.', trimmed: "TAXONOMY=. . . Some
                    // species" yields "Some species", while a value without '.' is kept as is.
                    if ((index = line.lastIndexOf(".")) != -1) {
                        line = line.substring(index + 1).trim();
                    }
                    // The taxonomy reaches only the DBs added before this line, so DB lines must
                    // precede TAXONOMY in the section for every database to get it.
                    for (DB db : mHeader.getDBs()) {
                        db.setTaxonomy(line);
                    }
                } else if (line.startsWith("ERRORTOLERANT=")) {
                    line = line.substring(line.indexOf("=") + 1);
                    // Any non-blank value marks the search as error tolerant; a blank value leaves
                    // the flag unchanged.
                    if (line.trim().length() > 0) {
                        mHeader.setErrorTolerant(true);
                    }
                } else if (line.startsWith("QUANTITATION=")) {
                    mHeader.setQuantitation(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("CLE=")) {
                    mHeader.setEnzymeName(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("MODS=")) {
                    // Fixed and variable PTM strings are stored as given. The masses section later
                    // adds the same modifications one by one through addFixedPTM and
                    // addVariablePTM.
                    mHeader.setFixedPTMs(line.substring(line.indexOf("=") + 1));
                } else if (line.startsWith("IT_MODS=")) {
                    mHeader.setVariablePTMs(line
                            .substring(line.indexOf("=") + 1));
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read paramters). I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (read paramters). Number format in line "
                            + mCurrentLine + ":\n" + line);
        } catch (IndexOutOfBoundsException ibe) {
            throw new MScanException(
                    "Mascot DAT file error (read paramters). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        }
    }

    /**
     * Reads <code>Mascot</code> monoisotopic and average residue masses.
     * 
     * @exception MScanException
     *                if an error occurs.
     */
    private void readMasses() throws MScanException {
        String line = null;
        int index = -1;

        try {
            // Lines other than those starting with "delta" or "FixedMod" are ignored.
            while ((line = readLine()).indexOf(mBoundaryStr) == -1) {

                // The PTM name is the text after the last comma. For "delta1=15.99,Oxidation (M)"
                // the name added is "Oxidation (M)". Variable PTMs are added in the order their
                // lines appear.
                if (line.startsWith("delta")) {
                    if ((index = line.lastIndexOf(",")) != -1) {
                        mHeader.addVariablePTM(line.substring(index + 1).trim());
                    }
                } else if (line.startsWith("FixedMod")) {
                    // A FixedMod line without a comma is ignored, just like a delta line without
                    // one.
                    if ((index = line.lastIndexOf(",")) != -1) {
                        mHeader.addFixedPTM(line.substring(index + 1).trim());
                    }
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read masses).  I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (read variable mods). Number format in line "
                            + mCurrentLine + ":\n" + line);
        } catch (IndexOutOfBoundsException ibe) {
            throw new MScanException(
                    "Mascot DAT file error (read variable mods). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        }
    }

    /**
     * Reads <code>Mascot</code> header.
     * 
     * @exception MScanException
     *                if an error occurs.
     */
    private void readHeader() throws MScanException {
        String line = null;
        int index = -1;
        int dbNr = -1;
        DB db = null;

        // Chooses the DB that receives unnumbered counts. A new DB is created when none exists.
        // When several exist, an extra DB named "Multiple databases" with type -1 is added and
        // receives them. With exactly one DB, that DB is used.
        if ((db = mHeader.getDB(0)) == null) { // db don't exist
            db = new DB(mHeader.getScanConfig().mDb);
            mHeader.addDB(db);
        } else if (mHeader.getDBs().size() > 1) {
            db = new DB(-1);
            db.setDbName("Multiple databases");
            mHeader.addDB(db);
        }

        try {
            while ((line = readLine()).indexOf(mBoundaryStr) == -1) {

                if (line.startsWith("queries=")) {
                    // The queries count sizes mQueries in readSummary, so this value must be read
                    // before the summary section.
                    mHeader.setQueriesCount(Integer.parseInt(line.substring(line
                            .indexOf("=") + 1)));
                    if (mHeader.getScanConfig().mGetDecoy
                            && mHeader.getDbDecoyType() == 2) {
                        // With decoy type 2 the count is doubled so readSummary can keep decoy
                        // copies after the targets: 100 queries become an array of 200.
                        mHeader.setQueriesCount(mHeader.getQueriesCount() * 2);
                    }
                } else if (line.startsWith("release")) { // Multiple databases
                                                         // have version
                    dbNr = (index = line.indexOf("=")) == 7 ? 0 : Integer
                            .parseInt(line.substring(7, index)) - 1;
                    // REMOVE TIME
                    index = (index = line.indexOf(".")) != -1 ? index : line
                            .length();
                    // The version runs from '=' to the first '.' in the line, or to the end if
                    // there is none: "release=abc.fasta" stores "abc".
                    mHeader.getDB(dbNr).setDbVersion(
                            line.substring(line.indexOf("=") + 1, index));
                } else if (line.startsWith("sequences")
                        && !line.startsWith("sequences_")) {
                    // "sequences" is nine characters long, so '=' at index 9 means an unnumbered
                    // key. Any other position means a 1-based DB number sits between the name and
                    // '='. The "sequences_" check above keeps "sequences_after_tax" out of this
                    // branch.
                    if ((index = line.indexOf("=")) != 9) { // Multiple
                                                             // databases
                        dbNr = Integer.parseInt(line.substring(9, index)) - 1;
                        mHeader.getDB(dbNr).setSequencesCount(
                                Long.parseLong(line.substring(index + 1)));
                    } else {
                        db.setSequencesCount(Integer.parseInt(line
                                .substring(index + 1)));
                    }
                } else if (line.startsWith("sequences_after_tax")) {
                    // "sequences_after_tax" has 19 characters. An unnumbered key goes to the DB
                    // chosen above; a numbered one goes to that DB index minus one.
                    if ((index = line.indexOf("=")) != 19) { // Multiple
                                                             // databases
                        dbNr = Integer.parseInt(line.substring(19, index)) - 1;
                        mHeader.getDB(dbNr).setTaxonomySequencesCount(
                                Long.parseLong(line.substring(index + 1)));
                    } else {
                        db.setTaxonomySequencesCount(Long.parseLong(line
                                .substring(index + 1)));
                    }
                } else if (line.startsWith("residues")) {
                    // "residues" has eight characters; numbered and unnumbered keys are routed as
                    // for sequences.
                    if ((index = line.indexOf("=")) != 8) {
                        dbNr = Integer.parseInt(line.substring(8, index)) - 1;
                        mHeader.getDB(dbNr).setResiduesCount(
                                Long.parseLong(line.substring(index + 1)));
                    } else {
                        db.setResiduesCount(Long
                                .parseLong(line.substring(index + 1)));
                    }
                } else if (line.startsWith("fastafile")) {
                    // "fastafile" has nine characters: with no number the first DB is updated,
                    // otherwise DB number minus one.
                    dbNr = (index = line.indexOf("=")) == 9 ? 0 : Integer
                            .parseInt(line.substring(9, index)) - 1;
                    mHeader.getDB(dbNr).setDbFilename(
                            line.substring(line.indexOf("=") + 1));
                    mHeader.getDB(dbNr).setDbFileFormat("FASTA");
                    // The DB name is filled from the FASTA file name only when no name was set by
                    // a DB line in the parameters.
                    if (mHeader.getDB(dbNr).getDbName() == null || mHeader.getDB(dbNr).getDbName().length() == 0) {
                    	mHeader.getDB(dbNr)
                    		.setDbName(MScanSystemTools.getFileName(mHeader.getDB(dbNr).getDbFilename(), false));
                    }
                    // Type 0 is replaced by the type derived from the file name; a type already
                    // set from the DB name is kept.
                    if (mHeader.getDB(dbNr).getDbType() == 0) {
                    	mHeader.getDB(dbNr)
                    	.setDbType(DbTools.getDbIndexFromString(MScanSystemTools.getFileName(mHeader.getDB(dbNr).getDbFilename(), false)));
                    }
                } else if (line.startsWith("date=")) {
                    // The date value is a number of seconds that parseDateInSec turns into the
                    // header time stamp.
                    mHeader.setTimeStamp(MScanSystemTools.parseDateInSec(Long
                            .parseLong(line.substring(line.indexOf("=") + 1))));
                } else if (line.startsWith("time=")) {
                    // skip this line
                } else if (line.startsWith("warn") && line.indexOf("Percolator") != -1) {
                    // A warn line containing "Percolator" switches the file to rescored mode. The
                    // threshold is then fixed at round(-10·log10(sigLevel)); sigLevel 0.05 gives
                    // round(13.01) = 13. readSummary and parseAssignment check this mode, so this
                    // line must come before the summary section.
                    mHeader.setPercolated(true);
                    mHeader.setSigThreshold(Math.round(-10 * Math.log(mHeader.getSigLevel())
                            / Math.log(10)));
                } else {
                    // Every remaining key=value line is kept in the header parameter map under its
                    // key; lines without '=' are dropped.
                    if ((index = line.indexOf("=")) != -1) {
                        mHeader.getParams().put(line.substring(0, index),
                                line.substring(index + 1));
                    }
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read header).  I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (read header). Number format in line "
                            + mCurrentLine + ":\n" + line);
        } catch (IndexOutOfBoundsException ibe) {
            throw new MScanException(
                    "Mascot DAT file error (read header). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        }
    }

    /**
     * Reads the <code>Mascot</code> summary section and parses queries masses
     * and thresholds.
     * 
     * @exception MScanException
     *                (read summary) if an error occurs.
     */
    private void readSummary() throws MScanException {
        String line = null;
        int index = 0;
        int queryCounter = 0;
        double match = 0;
        MsMsQuery currentQuery = null;
        // The array size comes from the header's queries count, already doubled for decoy type 2,
        // so the header section must have been read first.
        mQueries = new MsMsQuery[mHeader.getQueriesCount()];

        try {
            while ((line = readLine()).indexOf(mBoundaryStr) == -1) {
                // A qmass line opens a new query numbered from 1. The qexp, qintensity, qmatch and
                // qplughole lines that follow update this current query, so each must come after
                // its qmass line.
                if (line.startsWith("qmass")) { // new query
                    currentQuery = new MsMsQuery(queryCounter + 1);
                    currentQuery.setMass(Double.parseDouble(line
                            .substring(line.indexOf("=") + 1)));
                    mQueries[queryCounter++] = currentQuery;
                } else if (line.startsWith("qexp")) {
                    // The m/z runs from '=' to the first comma, and the charge is the text before
                    // '+'. "qexp1=500.25,2+" gives m/z 500.25 and charge 2; without a '+' the
                    // charge is left unset.
                    currentQuery.setMz(Double.parseDouble(line.substring(
                            line.indexOf("=") + 1, index = line.indexOf(","))));
                    line = line.substring(index + 1);
                    if ((index = line.indexOf("+")) != -1) { // Mascot
                                                            // repported
                                                            // charge
                        currentQuery.setCharge(Byte.parseByte(line.substring(
                                0, index)));
                    }
                } else if (line.startsWith("qintensity")) {
                    // A non-zero intensity is stored as its log10 at five-digit precision: 1000
                    // becomes 3.0. Zero is kept as 0, because its log is undefined.
                    currentQuery.setPrecursorIntensity(Double.parseDouble(line
                            .substring(line.indexOf("=") + 1)));
                    if (currentQuery.getPrecursorIntensity() != 0) {
                        currentQuery.setPrecursorIntensity(MathFun
                                .toPrecision(
                                        Math.log(currentQuery
                                                .getPrecursorIntensity())
                                                / Math.log(10), 5));
                    }
                } else if (line.startsWith("qmatch")) {
                    // In rescored mode every query gets the single threshold computed in
                    // readHeader, and qmatch values are ignored.
                    if (mHeader.isPercolated()) {
                        currentQuery.setMIT(mHeader.getSigThreshold());
                    } else {
                        // qmatch is the candidate count. It gives the query's identity threshold
                        // through computeMIT and is also added to sigThreshold, which serves as a
                        // running sum until the loop ends.
                        match = Double.parseDouble(line.substring(line
                                .indexOf("=") + 1));
                        currentQuery.setCandidatesCount((int) match);
                        currentQuery.setMIT(MascotScoring.computeMIT(match,
                                mHeader.getSigLevel()));
                        mHeader.setSigThreshold(mHeader.getSigThreshold()
                                + match);
                    }
                } else if (line.startsWith("qplughole")) {
                    if (mHeader.isPercolated()) {
                        // In rescored mode no homology threshold exists, so it is marked not
                        // available.
                        currentQuery.setMHT(DbEngineScoring.THR_NA);
                    } else {
                        match = Double.parseDouble(line.substring(line
                                .indexOf("=") + 1));
                        currentQuery.setMHT(MascotScoring.computeMHT(match));
                    }
                } else if (line.startsWith("num_hits")) {
                    match = Double.parseDouble(line.substring(line
                            .indexOf("=") + 1));
                    // Any non-zero num_hits sets the full summary flag; zero clears it.
                    mFullSummary = match != 0 ? true : false;
                }
            }
            // In rescored mode sigThreshold already holds the value from readHeader and is not a
            // qmatch sum, so it is left unchanged.
            if (!mHeader.isPercolated()) {
                // The identity threshold of the mean qmatch of the target queries: qmatch 100 and
                // 1000 over 2 queries give floor(10·log10(550 / sigLevel 0.05)) = 40.
                mHeader.setSigThreshold(Math.floor(10.0 * Math.log10(mHeader.getSigThreshold() / queryCounter / mHeader.getSigLevel())));
            }
            // Each target query i gets a copy at i + half with its own number. With 200 slots the
            // copy of query 1 becomes query 101. Decoy peptides are later attached to these
            // copies.
            if (mHeader.getScanConfig().mGetDecoy
                    && mHeader.getDbDecoyType() == 2) {
                for (int i = 0; i < mQueries.length / 2; i++) {
                    mQueries[i + mQueries.length / 2] = new MsMsQuery(
                            mQueries[i]);
                    mQueries[i + mQueries.length / 2].setNr(i + mQueries.length
                            / 2 + 1);
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read summary).  I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (read summary). Number format in line "
                            + mCurrentLine + ":\n" + line);
        } catch (IndexOutOfBoundsException ibe) {
            throw new MScanException(
                    "Mascot DAT file error (read summary). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        }
    }

    /**
     * Reads the <code>Mascot</code> taxonomy section and parse NCBI taxonomises
     * identifiers.
     * 
     * @exception MScanException
     *                if an error occurs.
     */
    private void readTaxonomy() throws MScanException {
        String line = null;

        try {
            // Reads until the boundary line; only "Include:" lines are used.
            while ((line = readLine()).indexOf(mBoundaryStr) == -1) {
                // The id after "Include:" is parsed as a long and set on every DB present:
                // "Include: 1234" gives 1234. A later Include line overwrites an earlier one.
                if (line.startsWith("Include:")) {
                    line = line.substring(line.indexOf(":") + 1).trim();
                    for (DB db : mHeader.getDBs()) {
                        db.setTaxonomyId(Long.parseLong(line));
                    }
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read taxonomy).  I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (read taxonomy). Number format in line "
                            + mCurrentLine + ":\n" + line);
        } catch (IndexOutOfBoundsException ibe) {
            throw new MScanException(
                    "Mascot DAT file error (read taxonomy). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        }
    }

    /**
     * Reads the <code>Mascot</code> peptides section.
     * 
     * @param decoy
     *            decoy flag.
     * @param errorTolerant
     *            error tolerant flag.
     * @exception MScanException
     *                if an error occurs.
     */
    private void readPeptides(boolean decoy, boolean errorTolerant)
            throws MScanException {
        StringBuffer queryStrBuff = null;
        String line = null;
        String queryStr = null;
        int index = -1;
        int queryNr = -1;
        int assignmentNr = -1;
        int queryStrLen = -1;
        int assignmentStrLen = -1;
        MsMsAssignment assignment = null;
        MsMsAssignment firstAssignment = null;
        Vector<MsMsAssignment> assignemntsList = null;
        boolean revind = false;

        try {
            // When revind is true, the line already read by the inner loop (the first line of the
            // next query) is processed again instead of reading a new one. Reading stops at end of
            // input or at the boundary line.
            while (((!revind && (line = readLine()) != null) || revind
                    && line != null) && line.indexOf(mBoundaryStr) == -1) {
                revind = false;
                // A "_p1=" key marks the first assignment of a query. Lines of a query whose p1
                // was skipped fall through here without matching.
                if ((index = line.indexOf("_p1=")) != -1) {
                    // A first assignment whose value contains "=-1" is skipped, so that query gets
                    // no assignments from this section.
                    if (line.indexOf("=-1", index) != -1) {
                        continue;
                    }

                    // assing to query
                    queryNr = Integer.parseInt(line.substring(1, index)) - 1;

                    // assignments string
                    queryStrBuff = new StringBuffer("q");
                    // The prefix ends with "_p", so "q1_p" matches the lines of query 1 but not
                    // "q10_p1=".
                    queryStrBuff.append(String.valueOf(queryNr + 1));
                    queryStrBuff.append("_p");
                    queryStr = queryStrBuff.toString();
                    queryStrLen = queryStr.length();
                    // Decoy lines reuse the target query numbers; the shift of half the array
                    // points them at the decoy copies made in readSummary.
                    if (mHeader.getScanConfig().mGetDecoy
                            && mHeader.getDbDecoyType() == 2
                            && decoy) {
                        queryNr += mQueries.length / 2;
                    }
                    // assignmentStrLen is the index where '=' stands on the main line of the next
                    // expected assignment: for "q12_p1=" the prefix "q12_p" has length 5, so '='
                    // is expected at 6.
                    assignmentNr = 1;
                    assignmentStrLen = queryStrLen + 1;
                    assignemntsList = new Vector<MsMsAssignment>();

                    // read assignment
                    do {
                        // Sub-lines such as "q12_p1_terms=" have '_' at that index, so only the
                        // main line of the expected assignment is parsed here. This relies on
                        // assignments appearing in order p1, p2 and so on.
                        if (line.charAt(assignmentStrLen) == '=') {
                            assignment = parseAssignment(line, queryNr,
                                    decoy);
                            assignment.setErrorTolerant(errorTolerant);
                            assignemntsList.add(assignment);
                            assignmentNr++;
                            // From p10 on the number takes two digits, so '=' moves one place
                            // further.
                            assignmentStrLen = assignmentNr >= 10 ? queryStrLen + 2
                                    : queryStrLen + 1;
                        } else if (line.indexOf("_subst") != -1
                                && assignment != null) {
                            // Substitution, terms and error-tolerant mod lines change the most
                            // recently parsed assignment, so they must follow its main line.
                            parseSubst(line, assignment);
                        } else if (line.indexOf("_terms") != -1
                                && assignment != null) {
                            parseTerms(line, assignment);
                        } else if (errorTolerant && line.indexOf("_et_mods") != -1) {
                            parseEtMods(line, assignment);
                        }
                    } while ((line = readLine()) != null
                            && line.startsWith(queryStr));
                    // The loop has already read the first line that is not part of this query;
                    // revind makes the outer loop look at that line instead of skipping it.
                    revind = true;
                    if (assignemntsList.size() >= 1) { // there are at least one
                                                       // assignment
                        if (errorTolerant) {
                            // Error-tolerant hits are added only while each one scores at least
                            // the section's first hit, above the query's identity threshold and
                            // above its current best assignment. The loop stops at the first hit
                            // that fails, so an ET result never displaces a better existing match.
                            for (int i = 0; i < assignemntsList.size(); i++) {
                                if (assignemntsList.get(i).getScore() >= assignemntsList.get(0).getScore() &&
                                    assignemntsList.get(i).getScore() > mQueries[queryNr].getMIT() &&
                                    (mQueries[queryNr].getAssignment(0) == null ||
                                    assignemntsList.get(i).getScore() > mQueries[queryNr].getAssignment(0).getScore())) {
                                    mQueries[queryNr].addAssignment(assignemntsList.get(i), false);
                                } else {
                                    break;
                                }
                            }
                            if (mQueries[queryNr].getAssignmentsCount() > 0) {
                                // Sorting uses MsMsAssignment's natural order, which then decides
                                // which assignment sits at index 0.
                                Collections.sort(mQueries[queryNr].getAssignmentsList());
                                if (mHeader.getScanConfig().mOnlyFirstAssignment) {
                                    // Working backwards from the end, only assignments scoring
                                    // below the one at index 0 are removed, so ties with index 0
                                    // stay.
                                    for (int i = mQueries[queryNr].getAssignmentsCount() - 1; i > 0; i--) {
                                        if (i > 0 && mQueries[queryNr].getAssignment(i).getScore() < mQueries[queryNr].getAssignment(0).getScore()) {
                                            mQueries[queryNr].removeAssignment(i);
                                        }
                                    }
                                }
                                for (int i = 0; i < mQueries[queryNr].getAssignmentsCount(); i++) {
                                    // Gives each kept assignment's error-tolerant PTM a symbol in
                                    // the header's variable PTM map.
                                    addEtMod(mQueries[queryNr].getAssignment(i));
                                }
                            }
                        } else {
                            // set assignemnt score delta
                            assignemntsList.get(assignemntsList.size() - 1).setScoreDelta(0);
                            // Each assignment's delta is its score minus the next one's, rounded
                            // to two decimals, and ties take the next one's delta. Scores 50, 50,
                            // 42, 30 give deltas 8, 8, 12, 0.
                            for (int i = assignemntsList.size() - 2; i >= 0; i--) {
                                if (assignemntsList.get(i).getScore() == assignemntsList.get(i + 1).getScore()) {
                                    assignemntsList.get(i).setScoreDelta(assignemntsList.get(i + 1).getScoreDelta());
                                } else {
                                    assignemntsList.get(i).setScoreDelta(
                                            MathFun.toPrecision(assignemntsList.get(i).getScore()
                                                    - assignemntsList.get(i + 1).getScore(), 2));
                                }
                            }

                            for (int i = 0; i < assignemntsList.size(); i++) {
                                if (mHeader.getScanConfig().mOnlyFirstAssignment) {
                                    // In first-assignment mode only hits tying the first score are
                                    // kept; the loop stops at the first lower score.
                                    if (assignemntsList.get(i).getScore() >= assignemntsList.get(0).getScore()) {
                                        mQueries[queryNr].addAssignment(assignemntsList.get(i), false);
                                    } else {
                                        break;
                                    }
                                } else {
                                    // Otherwise every parsed assignment is kept, in file order.
                                    mQueries[queryNr].addAssignment(assignemntsList.get(i), false);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read peptides). I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (read peptides). Number format in line "
                            + mCurrentLine + ":\n" + line);
        } catch (IndexOutOfBoundsException ibe) {
            // Index errors from a short line, such as a main line too short for the expected '='
            // position, are reported with the line.
            throw new MScanException(
                    "Mascot DAT file error (read assignments). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        }
    }

    /**
     * Parses the subst information of <code>Mascot</code> assignment.
     * 
     * @param line
     *            the line to parse.
     * @param assignment
     *            the current assignment.
     * @throws NumberFormatException
     *             if an error occurs.
     */
    private void parseSubst(String line, MsMsAssignment assignment)
            throws NumberFormatException {
        StringTokenizer tokenizer = null;
        int tokensCount = -1;
        int substCount = -1;
        int position = -1;
        char[] charSequence = null;
        char currentResidue = ' ';
        char substResidue = ' ';

        // The value after '=' is a list of triples: 1-based position, original residue,
        // replacement residue.
        tokenizer = new StringTokenizer(
                line.substring(line.indexOf("=") + 1), ",");
        // Fewer than three tokens, or a count that is not a multiple of three, throws
        // NumberFormatException, which readPeptides reports as a number format error.
        if ((tokensCount = tokenizer.countTokens()) >= 3
                && tokensCount % 3 == 0) {
            substCount = tokensCount / 3;
            charSequence = assignment.getSequence().toCharArray();

            for (int i = 0; i < substCount; i++) {
                position = Integer.parseInt(tokenizer.nextToken()) - 1;
                currentResidue = tokenizer.nextToken().charAt(0);
                substResidue = tokenizer.nextToken().charAt(0);
                // A residue is replaced only when the sequence holds the stated original at that
                // position. "3,X,L" on "ACXK" gives "ACLK", while a mismatch leaves the residue
                // unchanged.
                if (charSequence[position] == currentResidue) {
                    charSequence[position] = substResidue;
                }
            }
            assignment.setSequence(String.valueOf(charSequence));
        } else {
            throw new NumberFormatException();
        }
    }

    private void parseEtMods(String line, MsMsAssignment assignment) {
        StringTokenizer tokenizer = null;
        StringBuffer strBuff = null;
        String token = null;
        String ptmName = null;
        String ptmStr = null;
        double mass = 0;
        int ptmPosition = -1;
        Character symbol = null;
        PTM ptm = null;
        boolean isNTerm = false;
        boolean isCTerm = false;
        
        // The master and peptide variants of the et_mods key are ignored; only the plain key is
        // parsed.
        if (line.indexOf("_et_mods_master") != -1 || line.indexOf("_et_mods_pep") != -1) {
            return;
        }

        tokenizer = new StringTokenizer(
                line.substring(line.indexOf("=") + 1), ",");
        if (tokenizer.countTokens() >= 3) {
            // The first token is the mass shift, the second is skipped and the third is the
            // modification name.
            mass = Double.parseDouble(tokenizer.nextToken());
            tokenizer.nextToken();
            token = tokenizer.nextToken(); // ptm name
            ptmStr = assignment.getPTMsString();
            // The 'X' in the PTM string marks the modified residue. Without one the mod is taken
            // as terminal: C-terminal if the name contains "c-term" in any case, N-terminal
            // otherwise.
            if ((ptmPosition = ptmStr.indexOf("X")) == -1) {
                if (token.toLowerCase().indexOf("c-term") != -1) {    
                    isCTerm = true;
                } else {
                    isNTerm = true;
                }
            }
            // Obtain ptm name
            if (mHeader.getScanConfig().mExpandErrorTolPTMs) {
                // When expansion is on, the name from the file is used as it stands.
                ptmName = token;
            } else {
                // Otherwise the name is built from mass and site. A mass of 15.995 on residue M
                // gives "[+15.995 at M]", and -0.984 at the C-terminus gives "[-0.984 at C-term]",
                // since the sign of a negative mass comes from append.
                strBuff = new StringBuffer("[");
                if (mass > 0) {
                    strBuff.append("+");
                }
                strBuff.append(mass);
                strBuff.append(" at ");
                if (isCTerm) {    
                    strBuff.append("C-term");
                } else if (isNTerm) {
                    strBuff.append("N-term");
                } else {
                    // ptmPosition indexes the sequence directly, because createPtmStr makes the
                    // PTM string as long as the sequence.
                    strBuff.append(assignment.getSequence().charAt(ptmPosition));
                }
                strBuff.append("]");
                ptmName = strBuff.toString();
            }
            //find or create ptm
            if (mEtPtmSymbolsMap == null) {
                // Created on the first error-tolerant mod, starting from the header's variable
                // PTMs map, and kept for the rest of the read.
                mEtPtmSymbolsMap = new PTMSymbolsMap(mHeader
                        .getVariablePTMsMap());
            }
            // Each distinct name gets one symbol. A new PTM is flagged error tolerant, and
            // addEtMod later moves such PTMs into the header.
            if ((symbol = mEtPtmSymbolsMap.getSymbol(ptmName)) == null) {
                ptm = PTMTools.getPTM(ptmName, mass);
                ptm.setErrorTolerant(true);
                mEtPtmSymbolsMap.put(ptm);
                symbol = mEtPtmSymbolsMap.getSymbol(ptm);
            }
            
            if (!isCTerm && !isNTerm) {
                // Every 'X' in the string takes the symbol.
                ptmStr = ptmStr.replace('X', symbol.charValue());
            } else {
                // A terminal slot that already holds a non-zero symbol is reported on standard
                // output before being overwritten below.
                if (isCTerm && ptmStr.charAt(ptmStr.length() - 1) != '0') {
                    System.out.println("C-term " + assignment.getSequence() + " " + assignment.getPTMsString());
                } else if (isNTerm && ptmStr.charAt(0) != '0') {
                    System.out.println("N-term " + assignment.getSequence() + " " + assignment.getPTMsString());
                }
                strBuff = new StringBuffer(ptmStr);
                // The symbol goes to the first character for N-terminal mods and the last for
                // C-terminal ones.
                strBuff.setCharAt(isNTerm ? 0 : ptmStr.length() - 1, symbol);
                ptmStr = strBuff.toString();    
            }
            assignment.setPTMsString(ptmStr);
        } else {
            // Lines with fewer than three tokens are only echoed to standard output and leave the
            // assignment unchanged.
            System.out.println(line);
        }
    }

    /**
     * Replaces the first error tolerant symbol in the PTM string with the symbol assigned after
     * adding that PTM to the header's variable PTMs. The break limits this to one PTM per
     * assignment. It does nothing for an unmodified assignment, or before parseEtMods has created
     * mEtPtmSymbolsMap.
     */
    private void addEtMod(MsMsAssignment assignment) {
        PTM ptm = null;
        String ptmStr = null;
        char ptmSymbol = '0';
        
        if (mEtPtmSymbolsMap != null && (ptmStr = assignment.getPTMsString()) != null && ptmStr.length() > 0) {
            for (int j = 0; j < ptmStr.length(); j++) {
                if ((ptmSymbol = ptmStr.charAt(j)) != '0') {
                    ptm = mEtPtmSymbolsMap.getPTM(ptmSymbol);
                    // Symbols whose PTM isn't flagged error tolerant are skipped, so only
                    // error-tolerant mods are moved into the header.
                    if (ptm.isErrorTolerant()) { // not yet considered et PTM
                        mHeader.addVariablePTM(ptm);
                        // String.replace swaps every occurrence of the error-tolerant symbol for
                        // the symbol the header map assigned, not just the first one.
                        assignment.setPTMsString(ptmStr.replace(
                                ptmSymbol,
                                mHeader.getVariablePTMsMap().getSymbol(
                                        ptm).charValue()));
                        break;
                    }
                }
            }
        }
    }

    private void countMods() {
        PTM ptm = null;
        String ptmString = null;
        LinkedHashMap<PTM, Integer> ptmHash = new LinkedHashMap<PTM, Integer>();
        Integer ptmCount = 0;
        Iterator<Map.Entry<PTM, Integer>> iterator = null;
        Map.Entry<PTM, Integer> entry = null;

        for (int i = 0; i < mQueries.length; i++) {
            for (int j = 0; j < mQueries[i].getAssignmentsCount(); j++) {
                ptmString = mQueries[i].getAssignment(j).getPTMsString();
                for (int k = 0; k < ptmString.length(); k++) {
                    if (ptmString.charAt(k) != '0') {
                        ptm = mHeader.getVariablePTMsMap().getPTM(
                                ptmString.charAt(k));
                        if (ptm != null) {
                            if ((ptmCount = ptmHash.get(ptm)) == null) {
                                ptmHash.put(ptm, new Integer(1));
                            } else {
                                ptmHash.put(ptm, new Integer(ptmCount + 1));
                            }
                        }
                    }
                }
            }
        }
        System.out.println(mHeader.getVariablePTMsCount() + " "
                + mHeader.getVariablePTMsMap().size() + " " + ptmHash.size());
        iterator = ptmHash.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            System.out.println(entry.getKey().getName() + " "
                    + entry.getValue());
        }
    }

    /**
     * Parses the terms information of <code>Mascot</code> assignment.
     * 
     * @param line
     *            the line to parse.
     * @param assignment
     *            the current assignment.
     * @throws NumberFormatException
     *             if an error occurs.
     */
    private void parseTerms(String line, MsMsAssignment assignment)
            throws NumberFormatException {
        StringTokenizer tokenizer = null;
        String token = null;
        Iterator<Vector<AminoAcidSequencePosition>> it = null;
        Vector<AminoAcidSequencePosition> positionsList = null;

        // Terms are colon-separated, one token per protein position, each three characters with
        // the residues before and after at its ends: "R,A" gives {'R','A'}.
        tokenizer = new StringTokenizer(line.substring(line.indexOf("=") + 1),
                ":");
        // A token count that differs from the number of positions throws NumberFormatException,
        // and so does any token that is not three characters long.
        if (tokenizer.countTokens() == assignment.getPositionsCount()) {

            // Tokens are matched to positions in the iteration order of the positions map, so that
            // order must follow the order of the proteins on the assignment line.
            it = assignment.getPositionsMap().values().iterator();
            while (it.hasNext()) {
                positionsList = it.next();
                for (int i = 0; i < positionsList.size(); i++) {
                    token = tokenizer.nextToken();
                    if (token.length() == 3) {
                        positionsList.get(i).setTerms(
                                new char[] { token.charAt(0),
                                        token.charAt(2) });
                    } else {
                        throw new NumberFormatException();
                    }
                }
            }
        } else {
            throw new NumberFormatException();
        }
    }

    private String createPtmStr(String ptmStr) {
        StringBuffer str = null;

        // The stored string has one digit for the N-terminus, one per residue and one for the
        // C-terminus. The ends are cut off, and a non-zero terminal digit overwrites the first or
        // last residue digit: "2001000" becomes "20100".
        str = new StringBuffer(ptmStr.substring(1, ptmStr.length() - 1));
        if (ptmStr.charAt(ptmStr.length() - 1) != '0') {
            str
                    .setCharAt(str.length() - 1,
                            ptmStr.charAt(ptmStr.length() - 1));
        }
        if (ptmStr.charAt(0) != '0') {
            str.setCharAt(0, ptmStr.charAt(0));
        }

        return str.toString();
    }

    /**
     * Parses the <code>Mascot</code> assignment and its proteins hits.
     * 
     * @param line
     *            the current line.
     * @param queryNr
     *            the current query.
     * @param decoy
     *            decoy flag.
     * @return the parsed assignment.
     * @exception NumberFormatException
     *                if a number format error occurs.
     * @exception IndexOutOfBoundsException
     *                if an index error occurs
     * @exception MScanException
     *                if the line format is wrong.
     */
    private MsMsAssignment parseAssignment(String line, int queryNr,
            boolean decoy) throws NumberFormatException,
            IndexOutOfBoundsException, MScanException {
        MsMsAssignment assignment = null;
        MsMsProteinHit protein = null;
        StringTokenizer tokenizer = null;
        String queryStr = null;
        String proteinsStr = null;
        String token = null;
        String proteinId = null;
        int index1 = -1;
        int index2 = -1;
        double score = -1;

        // The value before ';' holds the peptide fields and the part after it holds the proteins,
        // for example "0,1234.56,0.01,5,PEPTIDEK,12,0000000000,45.6,...;".
        if ((index1 = line.indexOf("=")) != -1) {
            if ((index2 = line.indexOf(";")) != -1) {

                queryStr = line.substring(index1 + 1, index2);
                proteinsStr = line.substring(index2 + 1);

                tokenizer = new StringTokenizer(queryStr, ",");
                // Fields are read in a fixed comma order: missed cleavages, calculated mass, one
                // skipped field, ions matched, sequence, peaks used, PTM string, score, ion series
                // and two more peak counts.
                assignment = new MsMsAssignment("", null);
                assignment.setMissedCleavagesCount(Integer.parseInt(tokenizer
                        .nextToken()));
                assignment.setCalcMass(Double.parseDouble(tokenizer
                        .nextToken()));
                tokenizer.nextToken();
                assignment.setMascotIonsMatched(Integer.parseInt(tokenizer
                        .nextToken()));
                assignment.setSequence(tokenizer.nextToken());
                assignment.setMascotPeaksUsed1(Integer.parseInt(tokenizer
                        .nextToken()));
                // The PTM string is stored only for a modified peptide.
                if (PTMTools.isPeptideModified(token = tokenizer.nextToken())) {
                    assignment.setPTMsString(createPtmStr(token));
                }
                score = Double.parseDouble(tokenizer.nextToken());
                if (!mHeader.isPercolated()) {
                    assignment.setScore(score);
                    // The E-value uses the query's identity threshold from readSummary, so the
                    // summary must have been read before any peptides section.
                    assignment.setEValue(MathFun.toPrecision(
                            MascotScoring.computeEValue(score,
                                    mHeader.getSigLevel(),
                                    mQueries[queryNr].getMIT()), 8));
                } else {
                    // For example, a score of 20 gives a PEP of 10^-2 = 0.01.
                    assignment.setScore(score);
                    // score is -10*log10(PEP)
                    assignment.setPEP(
                    		MathFun.toPrecision(
                    				Math.pow(10.0, score / -10.0), 8));
                }
                if (mHeader.getScanConfig().mGetDecoy
                        && mHeader.getDbDecoyType() == 2) {
                    // With decoy type 2 each assignment is flagged 3 when read from the decoy
                    // section and 4 when read from the target section.
                    assignment.setDecoy(decoy ? 3 : 4);
                }
                assignment.setMascotIonSeries(tokenizer.nextToken()
                        .toCharArray());
                assignment.setMascotPeaksUsed2(Integer.parseInt(tokenizer
                        .nextToken()));
                assignment.setMascotPeaksUsed3(Integer.parseInt(tokenizer
                        .nextToken()));

                // parse proteins
                tokenizer = new StringTokenizer(proteinsStr, ",");
                while (tokenizer.hasMoreTokens()) {
                    // Each protein entry looks like "\"id\":0:10:17:1". An id containing commas is
                    // split by the tokenizer, so tokens are joined until the closing quote
                    // appears; "\"A,B\":0:5:12:1" arrives as two tokens and is rejoined.
                    token = tokenizer.nextToken();
                    while (token.indexOf("\"", 1) == -1) { // quoted id split by a
                                                        // comma
                        if (tokenizer.hasMoreTokens()) { // there are more
                                                            // tokens
                            token += "," + tokenizer.nextToken();
                        } else {
                            // A quote that is never closed throws here, with the whole assignment
                            // line in the message.
                            throw new MScanException(
                                    "Mascot DAT file error (parse assignment). Wrong format in line "
                                            + mCurrentLine + ":\n" + line);
                        }
                    }
                    // The id is the text between the opening quote and the character before the
                    // first ':', which drops the closing quote, passed through parseProteinId.
                    proteinId = parseProteinId(
                    		token.substring(1, token.indexOf(":") - 1));
                    if (decoy) {
                        // Decoy protein ids get the first configured decoy prefix, or "RS_" when
                        // none is configured, so they can't collide with target ids.
                        if (mHeader.getScanConfig().mDecoyProteinId != null
                                && mHeader.getScanConfig().mDecoyProteinId.length > 0) {
                            proteinId = mHeader.getScanConfig().mDecoyProteinId[0] + proteinId;
                        } else {
                            proteinId = "RS_" + proteinId;
                        }
                    }
                    protein = new MsMsProteinHit(proteinId);
                    protein.setName("");
                    // The protein is added with its start and end positions from parsePositions.
                    assignment.addProteinHit(protein, null, parsePositions(token));
                }
            }
        } else {
            throw new MScanException(
                    "Mascot DAT file error (parse assignment). Wrong format in line "
                            + mCurrentLine + ":\n" + line);
        }

        return assignment;
    }

    /**
     * Parses protein positions in the <code>Mascot</code> assignment section.
     * 
     * @param token
     *            the token to split and parse for getting the positions.
     * @return the parsed positions.
     * @exception MScanException
     *                if an error occurs.
     */
    private int[] parsePositions(String token) throws MScanException {
        // Both positions start at -1; a token lacking them throws rather than returning these
        // values.
        int[] positions = new int[] { -1, -1 };
        StringTokenizer tokenizer = null;

        try {
            // The third and fourth colon-separated fields are the positions: "\"P1\":0:10:17:1"
            // gives {10, 17}.
            tokenizer = new StringTokenizer(token, ":");
            tokenizer.nextToken();
            tokenizer.nextToken();
            positions[0] = Integer.parseInt(tokenizer.nextToken());
            positions[1] = Integer.parseInt(tokenizer.nextToken());
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (parse positions). Number format "
                            + mCurrentLine + ":\n" + token);
        } catch (NoSuchElementException nse) {
            throw new MScanException(
                    "Mascot DAT file error (parse positions). No such element "
                            + mCurrentLine + ":\n" + token);
        }

        return positions;
    }

    /**
     * Reads the <code>Mascot</code> proteins section.
     * 
     * @exception MScanException
     *                if an error occurs.
     */
    private void readProteins() throws MScanException {
        String proteinId = null;
        String line = null;
        int index = -1;

        try {
            while ((line = readLine()).indexOf(mBoundaryStr) == -1) {
                // Empty lines and lines containing "_tax" are ignored.
                if (line.length() > 0 && line.indexOf("_tax") == -1) {

                    if (Character.isDigit(line.charAt(0))) {
                        // A line starting with a digit has everything up to and including "::"
                        // removed before the id is read.
                        if ((index = line.indexOf("::")) != -1) {
                            line = line.substring(index + 2);
                        }
                    }
                    if ((index = line.indexOf("=")) != -1) {
                        // The id lies between the first character and the one before '=', dropping
                        // the quotes. It goes through parseProteinId so that it matches the ids
                        // parseAssignment produces.
                        proteinId = parseProteinId(line.substring(1, index - 1));
                        // The raw value, mass and quoted description, is stored for updateProtein.
                        // A repeated id keeps only its last value.
                        mProteinsHash.put(proteinId,
                                line.substring(index + 1));
                    }
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (read proteins). I/O in line "
                            + mCurrentLine + ".");
        } catch (IndexOutOfBoundsException ibe) {
            throw new MScanException(
                    "Mascot DAT file error (read proteins). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        }
    }

    /**
     * Parses the current query section. Parses retention time, spectrum title
     * and spectra (if requested).
     * 
     * @param query
     *            the current query
     * @return true if parse was succesful, false if query must be skipped
     * @exception MScanException
     *                if an error occurs.
     */
    private boolean parseQuery(MsMsQuery query) throws MScanException {
        String line = null;
        String title = null;
        StringTokenizer tokenizer = null;
        boolean readITraq = false;
        List<MsMsIonPeak> itraqPeaks = null;
        int itraqCounter = 0;
        int itraqType = mHeader.getITraqType();
        MsMsSpectrum spectrum = null;

        // Spectra are parsed when they are requested or when iTraq values are wanted from an iTraq
        // search.
        readITraq = mHeader.getScanConfig().mGetITraq && mHeader.isITraq();

        try {
            while ((line = readLine()).indexOf(mBoundaryStr) == -1) {

                // A neutral-mass query stops parsing at once, skipping the title fallback below.
                // Its remaining lines are left to the outer loop in readSections.
                if (line.startsWith("charge=Mr")) { // skip assignement with
                                                   // neutral mass
                    return false;
                } else if (line.startsWith("rtinseconds=")) { // retention time
                    // Only the first value of a list or range is used: "rtinseconds=1200.5-1260.0"
                    // gives 1200.5. The retention time is then rounded to two decimals.
                    tokenizer = new StringTokenizer(line.substring(line
                            .indexOf("=") + 1), ",-");
                    if (tokenizer.countTokens() > 0) {
                        query.setRtInSec(Double.parseDouble(tokenizer
                                .nextToken()));
                        query.setRt(MathFun.toPrecision(query.getRt(), 2));
                    }
                } else if (line.startsWith("scans=")) { // scan
                    // The first scan number of a list or range is kept.
                    tokenizer = new StringTokenizer(line.substring(line
                            .indexOf("=") + 1), ",-");
                    if (tokenizer.countTokens() > 0) {
                        query.setScan(Integer.parseInt(tokenizer.nextToken()));
                    }
                } else if (line.startsWith("title=")) { // spectrum title
                    // The title is kept for the fallback below, and it is also parsed for a merged
                    // sub-sample when merging is on.
                    title = line;
                    if (mHeader.getScanConfig().mGetMerge) {
                        query.setSubSample(parseMergedSample(line));
                    }
                } else if ((mHeader.getScanConfig().mReadSpectra || readITraq)
                        && line.startsWith("Ions1=")) { // spectrum
                    // A spectrum that fails to parse becomes a warning and a null spectrum, so the
                    // rest of the query is still read.
                    try {
                        spectrum = parseSpectrum(line, false);
                    } catch (Exception e) {
                        spectrum = null;
                        mWarnings
                                .add("WARNING: error while prasing spectrum of query"
                                        + query.getNr()
                                        + " ("
                                        + e.getMessage()
                                        + ")");
                    }
                    query.setSpectrum(spectrum);
                    if (readITraq && spectrum != null
                            && spectrum.getPeaksCount() != 0) {
                        itraqType = mHeader.getITraqType();
                        // Reporter peaks are looked for within the fragment tolerance. Null
                        // entries are channels without a peak.
                        if ((itraqPeaks = iTraqTools.getITraqFromSpectrum(
                                spectrum, itraqType, mHeader
                                        .getFragmentMMD(), MassTools
                                        .getMMDUnit(mHeader
                                                .getFragmentMMDUnitName()))) != null) {
                            for (int i = 0; i < itraqPeaks.size(); i++) {
                                if (itraqPeaks.get(i) != null) {
                                    itraqCounter++;
                                }
                            }
                            // Query iTraq values are set only when at least one reporter peak was
                            // found. The loop relies on the peak list having an entry for each of
                            // the itraqType channels.
                            if (itraqCounter > 0) {
                                query.setITraq(itraqType);
                                for (int i = 0; i < itraqType; i++) {
                                    if (itraqPeaks.get(i) != null) {
                                        query.setITraq(i, itraqPeaks.get(i)
                                                .getIntensity());
                                    }
                                }
                            }
                            // When the spectrum was read only for iTraq, it is dropped again once
                            // the reporter intensities are stored.
                            if (!mHeader.getScanConfig().mReadSpectra) {
                                query.setSpectrum(null);
                            }
                        }
                    } else {
                        // Without iTraq, the m/z and intensity ranges are computed for the
                        // spectrum that is kept.
                        if (!readITraq && spectrum != null) {
                            spectrum.setMzRange();
                            spectrum.setIntRange();
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            throw new MScanException(
                    "Mascot DAT file error (parse query). I/O in line "
                            + mCurrentLine + ".");
        } catch (NumberFormatException nfe) {
            throw new MScanException(
                    "Mascot DAT file error (parse query). Number format in line "
                            + mCurrentLine + ":\n" + line);
        } catch (IndexOutOfBoundsException ibe) {
            throw new MScanException(
                    "Mascot DAT file error (parse query). Index out of bounds in line "
                            + mCurrentLine + ":\n" + line);
        } catch (NoSuchElementException nse) {
            throw new MScanException(
                    "Mascot DAT file error (parse query). No such element in line "
                            + mCurrentLine + ":\n" + line);
        }

        // When the query section gave no retention time or no scan, both are taken from the title,
        // if a title line was present.
        if (query.getRt() == 0 || query.getScan() == 0) { // parse time and scan
                                                          // from title
            if (title != null) {
                try {
                    parseScanTitle(query, title, false);
                } catch (NumberFormatException nfe) {
                    throw new MScanException(
                            "Mascot DAT file error (parse query). Number format in title line:\n"
                                    + title);
                } catch (IndexOutOfBoundsException ibe) {
                    throw new MScanException(
                            "Mascot DAT file error (parse query). Index out of bounds in title line:\n "
                                    + title);
                }
            }
        }

        return true;
    }

    /**
     * Parses spectrum peaks, optionally only those in the iTraq region.
     * 
     * @param line
     *            the line to parse.
     * @param itraqOnly
     *            read only iTraq peaks
     * @return the parsed spectrum or null if there are no peaks.
     * @throws NumberFormatException
     *             if a number format error occurs.
     * @throws NoSuchElementException
     *             if an iTraq element error occurs.
     * @throws IndexOutOfBoundsException
     *             if an index error occurs.
     */
    private MsMsSpectrum parseSpectrum(String line, boolean itraqOnly)
            throws NumberFormatException, IndexOutOfBoundsException,
            NoSuchElementException {
        MsMsSpectrum spectrum = null;
        int index = -1;
        int pointsCount = -1;
        String token = null;
        StringTokenizer tokenizer = null;
        Vector<Double> itraqMz = null;
        Vector<Double> itraqIntensity = null;
        Double mz;

        // Peaks come as comma-separated "mz:intensity" pairs after '='.
        tokenizer = new StringTokenizer(
                line.substring(line.indexOf("=") + 1), ",");

        if (itraqOnly) {
            // vectors
            itraqMz = new Vector<Double>();
            itraqIntensity = new Vector<Double>();

            pointsCount = tokenizer.countTokens();
            for (int i = 0; i < pointsCount; i++) {
                token = tokenizer.nextToken();
                if ((index = token.indexOf(":")) != -1) {
                    if ((index = token.indexOf(":")) != -1) {
                        if ((mz = new Double(token.substring(0, index))) > 110
                                && mz < 122) { // iTraq region
                            itraqMz.add(mz);
                            itraqIntensity.add(new Double(Double
                                    .parseDouble(token.substring(index + 1))));
                        }
                    }
                }
            }
            if ((pointsCount = itraqMz.size()) > 0) {
                spectrum = new MsMsSpectrum(itraqMz.size());
                for (int i = 0; i < spectrum.getPeaksCount(); i++) {
                    spectrum.setPeak(i, itraqMz.get(i).doubleValue(),
                            itraqIntensity.get(i).floatValue());
                }
            }
        } else {
            // The spectrum is sized by the number of tokens. An empty list returns null, and a
            // token without ':' leaves its slot unset.
            if ((pointsCount = tokenizer.countTokens()) > 0) {
                spectrum = new MsMsSpectrum(pointsCount);
                spectrum.setPeaksCount(pointsCount);
                for (int i = 0; i < spectrum.getPeaksCount(); i++) {
                    token = tokenizer.nextToken();
                    if ((index = token.indexOf(":")) != -1) {
                        spectrum.setPeak(i, Double.parseDouble(token.substring(
                                0, index)), Float.parseFloat(token
                                .substring(index + 1)));
                    }
                }
            }
        }

        return spectrum;
    }

    /**
     * Creates the proteins and peptides hashes and updates proteins
     * attributes.
     * 
     * @param proteinsHash
     *            proteins hash.
     * @param peptidesHash
     *            peptides hash.
     * @exception MScanException
     *                if an error occurs.
     * @overrides createHashes in class MsMsFileReader
     */
    public void createHashes(
            LinkedHashMap<String, MsMsProteinHit> proteinsHash,
            LinkedHashMap<String, MsMsPeptideHit> peptidesHash)
            throws MScanException {

        // The base class builds the hashes first, and the protein hits are then filled from the
        // proteins section, so readFile must have run before this call.
        super.createHashes(proteinsHash, peptidesHash);
        updateProteins(proteinsHash);
    }

    /**
     * Parses proteins attributes (description and mass).
     * 
     * @param proteinsHash
     *            the proteins hash to parse.
     * @exception MScanException
     *                if an error occurs.
     */
    private void updateProteins(
            LinkedHashMap<String, MsMsProteinHit> proteinsHash)
            throws MScanException {
        MsMsProteinHit currentProtein = null;
        Iterator<Map.Entry<String, MsMsProteinHit>> iterator = null;

        // Every protein hit in the hash is updated in iteration order.
        iterator = proteinsHash.entrySet().iterator();
        while (iterator.hasNext()) {
            currentProtein = (iterator.next()).getValue();
            updateProtein(currentProtein);
        }
    }

    /**
     * Parses the protein mass and name and updates protein attributes.
     * 
     * @param proteinHit
     *            the protein to update.
     * @throws MScanException
     *             if an error occurs.
     */
    private void updateProtein(MsMsProteinHit proteinHit)
            throws MScanException {
        String proteinStr = null;
        int index = -1;

        // Hits with no entry in the proteins section are left unchanged, including their gene and
        // organism.
        if ((proteinStr = mProteinsHash.get(proteinHit.getId())) != null) {
            if ((index = proteinStr.indexOf(",")) != -1) {
                // The mass is the text before the first comma, and the name runs from two
                // characters after it to one before the end, dropping the quotes: "12345.6,\"Some
                // protein\"" gives 12345.6 and "Some protein".
                proteinHit.setMass(Double.parseDouble(proteinStr.substring(0,
                        index)));
                proteinHit.setName(proteinStr.substring(index + 2, proteinStr
                        .length() - 1));
                if (proteinHit.getName() == null) {
                    proteinHit.setName("");
                }
            } else {
                // A stored value without a comma can't be split into mass and name, so it is
                // reported with its text.
                throw new MScanException(
                        "Mascot DAT file error (update proteins). Wrong format in line:\n"
                                + proteinStr);
            }

            // update
            proteinHit.setGene("");
            // Gene and organism are blanked before parseProteinName runs on the hit.
            proteinHit.setOrganism("");

            parseProteinName(proteinHit);
        }
    }

}
