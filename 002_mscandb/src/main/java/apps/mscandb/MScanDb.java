package apps.mscandb;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import java.awt.EventQueue;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

import ixvevo.common.MScanException;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.fdr.FDRTools;
import ixvevo.ms.fdr.svm.FDRConfigSVM;
import ixvevo.ms.fdr.svm.FDRWorkerSVM;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.InSilicoDigest;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngine;
import ixvevo.ms.msms.dbengines.DbEngineCandidate;
import ixvevo.ms.msms.dbengines.DbEngineCandidatesSet;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.dbengines.DbEngineSearchConfig;
import ixvevo.ms.msms.dbengines.DbEngineTools;
import ixvevo.ms.msms.dbengines.mscandb.MScanDbScoring;
import ixvevo.ms.msms.dbengines.xtandem.XTandemScoring;
import ixvevo.ms.msms.spectrum.MsMsIntegerSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.system.MScanSystemTools;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

/**
 * MScanDb search engine.
 */
public class MScanDb extends DbEngine implements MScanWorkerListener {

    public static final String MSCANDB_CONFIG_DIR = "config";
    public static final String MSCANDB_CONFIG_FILE = "mscandb.xml";

    /**
     * This map is rebuilt by each performSearch call, so it holds the candidates of the current
     * pass only.
     */
    private ConcurrentHashMap<MsMsQuery, DbEngineCandidatesSet> mCandidatesMap = null;
    private Iterator<Protein> mProteinIterator = null;
    private List<String> mFilenames = null;
    private File mConfigFile = null;

    /**
     * See DbEngine class.
     */
    public MScanDb(List<String> filenames, DbEngineSearchConfig config, File configFile) {
        mConfig = config;
        mConfigFile = configFile;
        mFilenames = filenames;
    }

    /**
     * See MScanWorkerListener (called by embedded FDRWorkerSVM).
     */
    public void workerFinished(MScanWorker worker) {
        // A failure while writing is only printed, and completion is still reported so listeners
        // are not left waiting.
        try {
            writeResults();
        }
        catch (MScanException mse) {
            mse.printStackTrace();
        }

        notifyUpdated("\nTotal number of generated peptides: "+ mGeneratedPeptides +"\n");
        notifyUpdated("Total number of scored peptides: "+ mScoredPeptides +"\n");
        notifyUpdated("Done\n");
        notifyFinished();
    }

    /**
     * See MScanWorkerListener (called by embedded FDRWorkerSVM).
     */
	public void workerError(MScanWorker worker, MScanException mse) {
        notifyUpdated(mse);
	}

    /**
     * See DbEngine class.
     */
    public void start() {
        try {
            initialize(); // initialize search engine

            notifyUpdated(mConfig +"\n");
            readProteins(); // read proteins

            for (String filename : mFilenames) {
                // Counters, the second-pass protein filter and the protein iterator are cleared
                // for each file. Without this, one file's second-pass proteins would restrict the
                // next file. Within a file, the counters add up over both passes.
                resetSearch();

                long start = System.currentTimeMillis(); // start timing
                mConfig.setInputFilename(filename); // set filename for reader
                mConfig.setOutputFilename(MScanSystemTools.replaceExtension(filename, "out")); // set filename for writer
                
                readSpectra(); // read spectra
                filterQueries(); // filter queries

                if (mConfig.isTwoPassSearch()) {
                    notifyUpdated("\nPerforming first pass (number of proteins: "+ mProteinList.size() +")\n");

                    // create first pass config
                    mSecondPassConfig = mConfig; // backup original configuration
                    mConfig = new DbEngineSearchConfig(mConfig); // create new configuration from original configuration

                    // configure first pass (remove variable modifications, no missed cleavages and '+2' sequences, top 1 PSM)
                    mConfig.getDigestConfig().setVariablePTMs((PTM[]) null); // remove variable PTMs
                    mConfig.getDigestConfig().setMissedCleavages(0); // remove missed cleavages
                    mConfig.getDigestConfig().setBxzSequences(0); // remove '+2' sequences
                    mConfig.getWriterConfig().setMaxRank(1); // set to generate top PSM only
                    
                    performSearch();

                    createSecondPassProteins();

                    // restore configuration and prepare to second pass search
                    mProteinIterator = null;
                    mConfig = mSecondPassConfig;
                    notifyUpdated("\n\nPerforming second pass (number of proteins: "+ mSecondPassProteins.size() +")\n");
                    // ...and continue with second pass search
                }

                performSearch();

                // In the SVM branch, results are written and completion is reported from
                // workerFinished, once the worker ends. The loop waits for it before the next
                // file, and no total time is reported.
                if (mConfig.getParameters().getBooleanValue("fdr.use_svm", false)) { // use SVM for FDR
                    notifyUpdated("\nComputing SVM q-values...");

                    // SVM q-values are computed only when the first database's target/decoy value
                    // is 0. Otherwise this file's results are written and reported without them.
                    if (mConfig.getDB(0).getTargetDecoy() != 0) {
                        notifyUpdated(" (skipped: no targed/decoy database)\n");
                        workerFinished(null);
                        continue; // skip SVM q-values for this file
                    }

                    String decoyId[] = { mConfig.getDB(0).getDecoyId() };
                    // The decoy id comes from the first database. If that is null or blank, the
                    // list from the FDR configuration is used instead.
                    if (decoyId[0] == null || decoyId[0].trim().isEmpty())
                        decoyId = mConfig.getFdrConfig().getDecoyId();

                    FDRTools.setDecoy(mQueries, decoyId);

                    Sample sample = new Sample("svm_fdr");
                    sample.setHeader(DbEngineTools.createSampleHeader(mConfig));
                    sample.setQueries(mQueries, false);

                    // create SVM q-values configuration
                    FDRConfigSVM config = new FDRConfigSVM();
                    config.setParameters(mConfig.getParameters());
                    config.setDecoyId(decoyId); // the worker sets the same decoy flags again
                    System.out.println(config);

                    // Registering this object as listener routes the worker's end to
                    // workerFinished and its errors to workerError.
                    FDRWorkerSVM worker = new FDRWorkerSVM(null, new Sample[] { sample }, config);
                    worker.addWorkerListener(this);
                    worker.construct(); // on this thread, so the next file waits for it
                    worker.finished();
                }
                else {
                    computeQValues(); // compute q-value (estimated FDR) values
                    writeResults(); // write results
                    
                    notifyUpdated("\nTotal number of generated peptides: "+ mGeneratedPeptides +"\n");
                    notifyUpdated("Total number of scored peptides: "+ mScoredPeptides +"\n");
                    notifyUpdated("Total time: "+ (System.currentTimeMillis()-start) +"\n");
                    notifyUpdated("Done\n");
                    notifyFinished();
                }
            }

        } catch (MScanException mse) {
            notifyError("\n"+ mse.getMessage()); // notify exception message
            
            // In embedded mode the error is only reported. A standalone run exits with status -1.
            if (mConfig.isEmbedded() == false) {
                if (mConfig.isVerbose())
                    System.out.println("\nQuitting search");
                
                System.exit(-1); // exit with error
            }
        }
    }

    /**
     * See DbEngine class.
     */
    public void initialize() throws MScanException {
        // Configuration is loaded from a file only when none was given to the constructor, as with
        // a command-line run.
        if (mConfig == null) {
            initDbEngine(); // initialize database engine

            if (mConfigFile == null) // initialize default parameters
                mConfigFile = new File(getDefConfigFilename(this.getClass())); // default mscandb.xml

            initDbEngineConfig(mConfigFile.getPath()); // initialize database engine configuration
        }
    }

    /**
     * See DbEngine class.
     */
    protected int getDbEngine() {
        return DbEngineScoring.DB_ENGINE_MSCANDB;
    }

    /**
     * See DbEngine class.
     */
    protected String getName() {
        return MScanDbVer.APP_NAME;
    }

    /**
     * See DbEngine class.
     */
    protected String getVersion() {
        return MScanDbVer.APP_VERSION +" ("+ MScanDbVer.APP_DATE +")";
    }

    /**
     * See DbEngine class.
     */
    protected double computeScore(MsMsQuery query, AminoAcidSequence sequence, Object spectrum) {
        // Counted on every call, whichever scoring is used.
        mScoredPeptides.increment(); // count scored peptides

        // The scoring setting must be the same as in preprocessSpectrum. X!Tandem scoring casts
        // the spectrum to MsMsIntegerSpectrum, and the other scoring casts it to MsMsSpectrum.
        if (mConfig.getScoringConfig().getScoring() == DbEngineScoring.DB_ENGINE_XTANDEM)
            return XTandemScoring.computeScore((MsMsIntegerSpectrum)spectrum, sequence, query.getCharge());
        else
            return MScanDbScoring.computeScore((MsMsSpectrum)spectrum, sequence, query.getCharge(), mConfig.getScoringConfig());
    }

    /**
     * See DbEngine class.
     */
    protected Object preprocessSpectrum(MsMsQuery query) {
        MsMsSpectrum spectrum = new MsMsSpectrum(query.getSpectrum()); // copy for processing

        if (mConfig.getScoringConfig().getScoring() == DbEngineScoring.DB_ENGINE_XTANDEM)
            return XTandemScoring.processSpectrum(spectrum, query.getMz(), query.getCharge(), mConfig.getScoringConfig().getProcessingConfig());
        else
            return MScanDbScoring.processSpectrum(spectrum, mConfig.getScoringConfig().getProcessingConfig());
    }

    /**
     * See DbEngine class.
     */
    protected DbEngineCandidatesSet getCandidates(MsMsQuery query) {
        return mCandidatesMap.get(query);
    }

    /**
     * See DbEngine class.
     */
    protected void clearCandidates(MsMsQuery query) {
        mCandidatesMap.remove(query);
    }

    /**
     * See DbEngine class.
     */
    protected Protein nextProtein() {
        Protein protein = null;

        // The iterator is never reset here after it runs out. Callers set mProteinIterator to null
        // to restart the scan from the first protein.
        if (mProteinIterator == null) // initialize iterator
            mProteinIterator = mProteinList.iterator();

        while (mProteinIterator.hasNext()) { // check if there is a next protein
            protein = mProteinIterator.next(); // take next protein

            // During the second pass, only proteins whose id is in mSecondPassProteins are
            // returned. Otherwise every protein is returned in list order.
            if (mSecondPassProteins != null) { // second pass search
                if (mSecondPassProteins != null && mSecondPassProteins.contains(protein.getId())) return protein;
            }
            else return protein; // first pass search
        }
        
        return null; // no more proteins to return
    }

    /**
     * Performs a single search (first or second pass) using MScanDb database search engine.
     */
    private void performSearch() {
        createCandidatesMap(); // create map between each query and its corresponding candidates
        if (mConfig.isSaveCandidates())
            saveCandidates(mSecondPassProteins == null ? "first_pass_candidates.txt" : "second_pass_candidates.txt");
        scoreQueries(); // score queries with their candidates
    }

    /**
     * Restores runtime parameters before starting a new file search.
     */
    private void resetSearch() {
        mGeneratedPeptides.set(0);
        mScoredPeptides.set(0);
        mSecondPassProteins = null; // clear list of second pass proteins
        mProteinIterator = null; // initialize to actual list of proteins
    }

    /**
     * Creates a map between each query and its corresponding candidates.
     */
    private void createCandidatesMap() {
        RangeSet<Double> rangeSet = null; // set of mass ranges [pm-mmd, pm+mmd]
        Range<Double> range = null; // contains a singular range
        HashMultimap<Range<Double>, MsMsQuery> queriesMap = null; // this map will contain the queries whose ranges are equal to a specific range
        Set<AminoAcidSequence> proteinPeptides = null; // this set will contain all the peptides generated from a protein (in-silico digestion)
        DbEngineCandidatesSet candidates = null;
        DbEngineCandidate candidate = null;
        double mmd = -1; // absolute mass deviation of a query
        long start = 0; // used to compute the processing time

        // update digestion range for sequences generation
        mConfig.getDigestConfig().mMassRange = DbEngineTools.getQueriesMassRange(mQueries, mConfig);

        notifyUpdated("\nCreating ranges set... ");
        start = System.currentTimeMillis(); // start timing

        // 1• create range of masses set
        TreeRangeSet rangeSet2 = TreeRangeSet.create();
        for (int i = 0; i < mQueries.length; i++) {
            if (mQueries[i] != null && mQueries[i].getNr() > 0) {
                mmd = MassTools.getAbsoluteMMD(mConfig.getParentMMD(), mConfig.getParentMMDUnit(), mQueries[i].getMass());
                // Closed ranges that touch or overlap are merged by TreeRangeSet. With a deviation
                // of 0.02, queries at 1000.00 and 1000.01 give [999.98,1000.02] and
                // [999.99,1000.03], which are stored as the single range [999.98,1000.03].
                rangeSet2.add(Range.closed(mQueries[i].getMass()-mmd, mQueries[i].getMass()+mmd));
            }
        }

        // The digestion sees the query ranges only when mUseRangeSet is on. The set is cleared
        // again once digestion is over, so it does not carry into a later pass or file.
        if (mConfig.getDigestConfig().mUseRangeSet)
            mConfig.getDigestConfig().mRangeSet = rangeSet2;

        notifyUpdated("(time: "+ (System.currentTimeMillis()-start) +")\n");
        notifyUpdated("Number of ranges: "+ rangeSet2.asRanges().size() +"\n");

        notifyUpdated("\nCreating range->query map... ");
        start = System.currentTimeMillis(); // start timing

        // 2• create map between ranges and queries
        queriesMap = HashMultimap.create();
        // This map must be built only after the range set is complete, because rangeContaining
        // returns the final merged range and its keys have to match the lookups in step 4. It must
        // also skip exactly the queries the first loop skips; otherwise rangeContaining could
        // return null and a query would be stored under a null key.
        for (int i = 0; i < mQueries.length; i++) {
            if (mQueries[i] != null && mQueries[i].getNr() > 0)
                queriesMap.put(rangeSet2.rangeContaining(mQueries[i].getMass()), mQueries[i]);
        }

        notifyUpdated("(time: "+ (System.currentTimeMillis()-start) +")\n");
        notifyUpdated("Number of range->query keys: "+ queriesMap.keySet().size() +" ranges\n");
        notifyUpdated("Number of range->query values: "+ queriesMap.values().size() +" queries\n");

        notifyUpdated("\nCreating query->candidates map... ");
        start = System.currentTimeMillis(); // start timing

        // 3• create map between queries and theirs associated candidates
        mCandidatesMap = new ConcurrentHashMap<MsMsQuery, DbEngineCandidatesSet>();

        // 4• in-silico digestion to generate peptides
        Protein protein = null;
        while ((protein = nextProtein()) != null) { // for each protein in the database...
            proteinPeptides = InSilicoDigest.digestSequence(protein.getSequence(), mConfig.getDigestConfig()); // generate all its peptides
            if (proteinPeptides != null) { // do nothing if generation failed
                mGeneratedPeptides.add(proteinPeptides.size()); // keep counting generated peptides

                for (AminoAcidSequence peptide : proteinPeptides) { // for each generated peptide...
                    range = rangeSet2.rangeContaining(peptide.getMonoMass()); // check if the mass of this peptide belongs to any range associated with queries...

                    // A null range means the peptide's mass is outside every query window, so no
                    // candidate is created for it.
                    if (range != null) { // if so, check the candidate against each query
                        // One candidate object is shared by every query it passes. It is created
                        // before any query check, so it can end up in no set at all.
                        candidate = new DbEngineCandidate(peptide);
                        candidate.addProtein(protein); // add to candidate the protein from which it was generated

                        // A merged range may hold several queries, so each one is still checked
                        // against its own mass deviation. Being in the same range does not make a
                        // peptide a candidate.
                        for (MsMsQuery query : queriesMap.get(range)) { // for each query associated with the range containing this peptide...
                            if (DbEngineTools.checkCandidateMMD(peptide, query, mConfig)) { // if candidate passes mass check...
                                if ((candidates = getCandidates(query)) == null) { // check if there is any other candidate for this query
                                    mCandidatesMap.put(query, candidates = new DbEngineCandidatesSet()); // if this is the first one, initialize candidates set and add to map
                                }

                                candidates.add(candidate); // add the same candidate to the set of candidates of each query
                            }
                        }
                    }
                }
                
            } // end: if (peptides != null)
        } // end: while (protein...)

        mConfig.getDigestConfig().mRangeSet = null;

        notifyUpdated("(time: "+ (System.currentTimeMillis()-start) +")\n");
        notifyUpdated("Number of query->candidates keys: "+ mCandidatesMap.keySet().size() +" queries\n");

        int candidatesCount = 0;
        HashSet<DbEngineCandidate> unique = null;
        // Unique counting is optional because it builds a set of every candidate of every query.
        if (mConfig.getParameters().getBooleanValue("count_unique", false))
            unique = new HashSet<DbEngineCandidate>();
        
        for (DbEngineCandidatesSet set : mCandidatesMap.values()) {
            // A candidate shared by several queries is counted once per query here. Only the
            // optional unique set counts it once.
            candidatesCount += set.size();
            if (unique != null) // should we check counting of unique peptides?
                unique.addAll(set);
        }

        if (unique != null) notifyUpdated("Number of query->candidates values: "+ candidatesCount +" candidates ("+ unique.size() +" unique)\n");
        else notifyUpdated("Number of query->candidates values: "+ candidatesCount +" candidates\n");
    }

    public static String getDefConfigFilename(Class app) {
        String filename = MScanSystemTools.getFilePath(MScanSystemTools.getUserHome(), MSCANDB_CONFIG_FILE);
        
        // A mscandb.xml in the user's home directory takes precedence over the one in the
        // application's config directory.
        if (MScanSystemTools.checkFile(filename) == false)
            filename = MScanSystemTools.getFilePath(
                        MScanSystemTools.getFilePath(MScanSystemTools.getAppDir(app), MSCANDB_CONFIG_DIR), MSCANDB_CONFIG_FILE);

        return filename; // $HOME/mscandb.xml or <app dir>/config/mscandb.xml
    }
    
    public static void main(String[] args) {
        OptionParser parser = new OptionParser(); // parse command-line arguments

        parser.accepts("config").withRequiredArg().ofType(File.class);
        parser.accepts("gui");

        try {
            OptionSet options = parser.parse(args);
            List<String> filenames = options.nonOptionArguments();
            final File configFile = options.has("config") ? (File)options.valueOf("config") : null;

            // The GUI opens when the gui option is given or when no input files are listed.
            if (options.has("gui") || filenames == null || filenames.size() == 0) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        MScanDbGUI window = new MScanDbGUI(configFile != null ? configFile.getAbsoluteFile() : null);
                        window.mFrame.setVisible(true);
                    }
                });
            }
            else {
                // The configuration is passed as null so that initialize reads it from the given
                // file or from the default file.
                MScanDb dbEngine = new MScanDb(filenames, null, configFile != null ? configFile.getAbsoluteFile() : null);
                dbEngine.start(); // perform database search
            }
        }
        catch (OptionException oe) {
            // Option errors are printed, and main then returns without starting a search.
            System.out.println("Error: "+ oe.getMessage());
        }
    }
}
