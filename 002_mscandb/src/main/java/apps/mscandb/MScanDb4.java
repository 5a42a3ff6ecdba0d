/*
 * Runs peptide database searches of MS/MS spectra: for each input file it reads and filters the
 * spectra, digests the proteins in silico and scores the peptides whose mass falls in a query's
 * precursor window, then computes q-values and writes the results. Query windows are merged into a
 * Guava range set, so one lookup finds a peptide's range and only the queries that share that
 * range are checked. For each query, a candidate set keeps only the peptides tied at the best
 * score, and a protein is added to an already scored sequence instead of scoring it again. An
 * optional two-pass mode first searches all proteins with a reduced digest and then searches only
 * the proteins selected from it, so the shared protein cursor and the selection must be reset
 * between passes and between files. main starts either the GUI or a command-line batch run.
 */
package apps.mscandb;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import java.awt.EventQueue;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.InSilicoDigest;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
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

/**
 * Implementation of the MS/MS search engine.
 */
public class MScanDb4 extends DbEngine {

    /**
     * Directory under the application directory that holds the fallback config file;
     * getDefConfigFilename uses it.
     */
    public static final String MSCANDB_CONFIG_DIR = "config";
    /**
     * Config file name, looked up first in the user home and then in the application's config
     * directory.
     */
    public static final String MSCANDB_CONFIG_FILE = "mscandb.xml";


    /**
     * Maps each query to the best-scoring candidates found so far; every createCandidatesMap call
     * replaces it, so each pass starts empty.
     */
    private ConcurrentHashMap<MsMsQuery, DbEngineCandidatesSet> mCandidatesMap = null;
    /**
     * Protein cursor shared by successive nextProtein calls; it is created lazily from
     * mProteinList and must be set to null to restart from the first protein.
     */
    private Iterator<Protein> mProteinIterator = null;
    private List<String> mFilenames = null;
    /**
     * Config file read by initialize when no search config was passed in; null selects the default
     * location.
     */
    private File mConfigFile = null;

    /**
     * Debug log of each scored query number and sequence, recreated for every input file and
     * written under a lock in computeScore.
     */
    private BufferedWriter mTestWriter = null;

    /**
     * A null config makes initialize load one from configFile or from the default file; a non-null
     * config is used as given and configFile is then not read.
     */
    public MScanDb4(List<String> filenames, DbEngineSearchConfig config, File configFile) {
        mConfig = config;
        mConfigFile = configFile;
        mFilenames = filenames;
    }

    /**
     * Performs search(es) based on present configuration.
     *
     * Proteins are read once and each input file is searched in turn.
     * If two-pass search is requested, a reduced first pass selects the proteins
     * used in the second pass.
     */
    @Override
    public void start() {
        long start = 0;

        try {
            // Must come before the notifyUpdated call below, which prints mConfig.
            initialize();

            notifyUpdated(mConfig+"\n");

            // Proteins are constant over several files and passes
            readProteins();
                         
            // Each file gets a fresh search: counters, protein selection and cursor are reset
            // first, so statistics and second-pass filtering never carry over between files.
            for (String filename: mFilenames) {
                resetSearch();
                // Time is measured per input file and covers reading spectra, all passes and
                // writing results.
                start = System.currentTimeMillis();

                // File and log names are changed on the fly during GUI, single or batch search
                mConfig.setInputFilename(filename);
                mConfig.setOutputFilename(MScanSystemTools.replaceExtension(filename, "out"));
                
                readSpectra();
                filterQueries();

                try {
                    // FileWriter truncates the file, so after a multi-file run it holds only the
                    // peptides scored for the last file.
                    mTestWriter = new BufferedWriter(new FileWriter("scored_peptides4.txt"));
                } catch(IOException ioe) {}

                if (mConfig.isTwoPassSearch()) {
                    notifyUpdated("\nPerforming first pass (number of proteins: "+mProteinList.size()+")\n");
                    
                    // First pass without PTMs and unnecessary sequences (missed cleavages, prefixes, suffixes)
                    mSecondPassConfig = mConfig;
                    // The reductions are made on a new config built from the current one; the
                    // original, kept in mSecondPassConfig, is restored after the first pass, and
                    // MaxRank 1 keeps only the top assignment per query.
                    mConfig = new DbEngineSearchConfig(mConfig); 
                    mConfig.getDigestConfig().setVariablePTMs((PTM[])null);
                    mConfig.getDigestConfig().setMissedCleavages(0);
                    mConfig.getDigestConfig().setBxzSequences(0);
                    mConfig.getWriterConfig().setMaxRank(1);
                   
                    performSearch();                   
                    // Fills mSecondPassProteins from the first-pass results; after that,
                    // nextProtein returns only proteins whose id is in that set.
                    createSecondPassProteins();

                    // The first pass processed the spectra in place and counted its candidates on
                    // the queries, so the second pass starts from the spectra as read.
                    readSpectra();
                    filterQueries();

                    // Restore initial configuration
                    mProteinIterator = null; // restarts iterator!!!
                    // The cursor reset is needed because the first pass left it exhausted, so
                    // nextProtein would have returned null at once; restoring the original config
                    // brings back the digest and writer settings reduced for the first pass.
                    mConfig = mSecondPassConfig;

                    notifyUpdated("\n\nPerforming second pass (number of proteins: "+mSecondPassProteins.size()+")\n");
                }

                // In a single-pass search this is the only search; in two-pass mode it is the
                // second pass over the selected proteins with the full config.
                performSearch();

                // Closes the log before results are computed; the close in finally then has no
                // effect, because closing a closed BufferedWriter does nothing.
                if (mTestWriter != null)
                    try {mTestWriter.close();} catch(IOException ioe) {}

                // Q-values are computed on the final assignments before they are written to the
                // output file set above.
                computeQValues();
                writeResults();
                
                notifyUpdated("\nTotal number of generated peptides: "+mGeneratedPeptides+"\n");
                notifyUpdated("Total number of scored peptides: "+mScoredPeptides+"\n");
                notifyUpdated("Total time: "+(System.currentTimeMillis()-start)+"\n");
                notifyUpdated("Done\n");
                notifyFinished();
                
            }
        } catch (MScanException mse) {
            // An MScanException also skips the remaining input files, because the loop lies inside
            // this try.
            notifyError("\n"+mse.getMessage());
            if (!mConfig.isEmbedded()) {
                if (mConfig.isVerbose())
                    System.out.println("\nQuitting search");
                // Only a standalone run ends the JVM, with status -1; an embedded run just reports
                // the error and returns.
                System.exit(-1);
            }
        } finally {
            // Closes the log also when a search throws.
            if (mTestWriter != null)
                try {mTestWriter.close();} catch(IOException ioe) {}
        }
    }

    /**
     * Loads the engine and its config only when the constructor got no config; without a config
     * file, the path from MScanDb.getDefConfigFilename is used.
     */
    public void initialize() throws MScanException {
        if (mConfig == null) {
            initDbEngine();

            if (mConfigFile == null)
                mConfigFile = new File(MScanDb.getDefConfigFilename(this.getClass()));
            initDbEngineConfig(mConfigFile.getPath());
        }
    }

    /**************************************************************************/
    /* Interface implementation                                               */
    /**************************************************************************/


    @Override
    protected int getDbEngine() {
        // Identifies the engine as MScanDb to the base class, whichever scoring the scoring config
        // selects.
        return DbEngineScoring.DB_ENGINE_MSCANDB;
    }

    @Override
    protected String getName() {
        return MScanDbVer.APP_NAME;
    }

    @Override
    protected String getVersion() {
        return MScanDbVer.APP_VERSION+" ("+MScanDbVer.APP_DATE+")";
    }

    @Override
    protected double computeScore(MsMsQuery query, AminoAcidSequence sequence, Object spectrum) {
        // Counts every scoring call, whether or not the candidate is kept.
        mScoredPeptides.increment();

        // Locks on the engine so that concurrent scoring calls cannot interleave their lines in
        // the shared log; write errors are ignored.
        synchronized(this) {
            try {
                if (mTestWriter != null) {
                    mTestWriter.write(query.getNr()+": "+sequence.toString());
                    mTestWriter.newLine();
                }
            } catch(IOException ioe) {}
        }

        // Scoring 1 uses X!Tandem scoring, others MScanDb scoring
        if (mConfig.getScoringConfig().getScoring() == DbEngineScoring.DB_ENGINE_XTANDEM)
            return XTandemScoring.computeScore((MsMsIntegerSpectrum)spectrum, sequence, query.getCharge());
        else
            return MScanDbScoring.computeScore((MsMsSpectrum)spectrum, sequence, query.getCharge(), mConfig.getScoringConfig());
    }

    @Override
    protected Object preprocessSpectrum(MsMsQuery query) {
        // Processes a new MsMsSpectrum built from the query's spectrum for the selected scoring;
        // X!Tandem processing also takes the precursor m/z and charge, and createCandidatesMap
        // stores the result on the query.
        MsMsSpectrum spectrum = new MsMsSpectrum(query.getSpectrum());

        if (mConfig.getScoringConfig().getScoring() == DbEngineScoring.DB_ENGINE_XTANDEM)
            return XTandemScoring.processSpectrum(spectrum, query.getMz(), query.getCharge(), mConfig.getScoringConfig().getProcessingConfig());
        else 
            return MScanDbScoring.processSpectrum(spectrum, mConfig.getScoringConfig().getProcessingConfig());
    }

    @Override
    protected DbEngineCandidatesSet getCandidates(MsMsQuery query) {
        // Returns null for a query that no peptide has matched yet; createCandidatesMap relies on
        // this to know when to create the set.
        return mCandidatesMap.get(query);
    }
    
    @Override
    protected void clearCandidates(MsMsQuery query) {
        // After removal, getCandidates returns null for this query.
        mCandidatesMap.remove(query);
    }

    
    @Override
    protected Protein nextProtein() {
        // Returns the proteins of mProteinList in order, resuming where the last call stopped, and
        // null once the list is exhausted; when mSecondPassProteins is set, proteins whose id it
        // lacks are skipped. Example: ids A, B, C with selection {C} yield C, then null.
        Protein protein = null;

        if (mProteinIterator == null)
            mProteinIterator = mProteinList.iterator();

        do {
            if (!mProteinIterator.hasNext())
                return null;
            protein = mProteinIterator.next();
        } while (mSecondPassProteins != null && 
                (mSecondPassProteins == null || !mSecondPassProteins .contains(protein.getId())));


        return protein;
    }

    /**************************************************************************/
    /* Methods                                                                */
    /**************************************************************************/

    /**
     * Performs full search: builds the query->candidates map and scores the queries.
     */
    private void performSearch() {

        // createCandidatesMap runs first, preprocessing each query's spectrum and filling
        // mCandidatesMap, before scoreQueries.
        createCandidatesMap();
        scoreQueries();
    }

    /**
     * Resets search counters and protein selection before searching a file.
     */
    private void resetSearch() {
        // Counters are per input file, so the totals reported by start cover only that file.
        mGeneratedPeptides.set(0);
        mScoredPeptides.set(0);
        mSecondPassProteins = null; // ALL proteins utilized
        
        mProteinIterator = null; // always initialized from start
    }


    /*
     * Decompose query array into set of ranges and collect scored candidates for each query.
     *
     */
    private void createCandidatesMap() {

        RangeSet<Double> rangeSet = null;
        Range<Double> range = null;
        HashMultimap<Range<Double>, MsMsQuery> queriesMap = null;
        Set<AminoAcidSequence> proteinPeptides = null;
        DbEngineCandidatesSet candidates = null;
        List<AminoAcidSequence> pepList = null;

        LinkedHashMap<PTM, Integer>  ptmsCount = null;

        double mmd = -1;
        long start = 0, total = 0, mean = 0;

        // Get actual range
        mConfig.getDigestConfig().mMassRange = DbEngineTools.getQueriesMassRange(mQueries, mConfig);

        notifyUpdated("\nCreating ranges set... ");
        start = System.currentTimeMillis();

        // Create set of ranges of all filtered precursor masses
        TreeRangeSet set = TreeRangeSet.create();

        // Queries that are null or numbered zero or below are skipped here and again when the
        // range-to-query map is built.
        for (int i = 0; i < mQueries.length; i++) {
            if (mQueries[i] == null || mQueries[i].getNr() <= 0)
                continue;
            
            // Absolute window half-width for this mass, taken from the parent tolerance and its
            // unit. Overlapping windows merge: masses 1000.00 and 1000.01 with mmd 0.02 give
            // [999.98,1000.02] and [999.99,1000.03], stored as one range [999.98,1000.03].
            mmd = MassTools.getAbsoluteMMD(mConfig.getParentMMD(), mConfig.getParentMMDUnit(), mQueries[i].getMass());
            set.add(Range.closed(mQueries[i].getMass()-mmd, mQueries[i].getMass()+mmd));

            // Spectra are preprocessed once per search here and replace the query's own spectrum,
            // which is what computeScore later receives.
            mQueries[i].setSpectrum((MsMsSpectrum)preprocessSpectrum(mQueries[i]));
        }
        
        // The set goes to the digest config only when mUseRangeSet is on; it is built in any case
        // for the lookups below.
        if (mConfig.getDigestConfig().mUseRangeSet)
            mConfig.getDigestConfig().mRangeSet = set;

        notifyUpdated("(time: "+(System.currentTimeMillis()-start)+")\n");
        notifyUpdated("Number of ranges: "+set.asRanges().size()+"\n");

        // Create ranges->query map, each range contains several queries
        notifyUpdated("\nCreating range->query map... ");
        start = System.currentTimeMillis();

        queriesMap = HashMultimap.create();
        for (int i = 0; i < mQueries.length; i++) {
            if (mQueries[i] != null && mQueries[i].getNr() > 0) {
                // Never null: the query's own closed window contains its mass and lies in exactly
                // one of the disjoint merged ranges.
                range = set.rangeContaining(mQueries[i].getMass());
                queriesMap.put(range, mQueries[i]);
            }
        }
        notifyUpdated("(time: "+(System.currentTimeMillis()-start)+")\n");
        notifyUpdated("Number of range->query keys: "+queriesMap.keySet().size()+" ranges\n");
        notifyUpdated("Number of range->query values: "+queriesMap.values().size()+" queries\n");


        // Peptides -> query map, each query contains several peptides
        notifyUpdated("\nCreating query->candidates map... ");
        start = System.currentTimeMillis();

        mCandidatesMap = new ConcurrentHashMap<MsMsQuery, DbEngineCandidatesSet>();

        int counter = 0;
        total = 0;
        long protStart = System.currentTimeMillis();
        mean = 0;

        Protein protein = null;
        // Proteins come from nextProtein, so in a second pass only the selected proteins are
        // digested.
        while ((protein = nextProtein()) != null) {
            
            ++counter;

            proteinPeptides = InSilicoDigest.digestSequence(protein.getSequence(), mConfig.getDigestConfig());
            if (proteinPeptides != null) {

                // Every digested peptide is counted, including those the mass lookup below skips.
                mGeneratedPeptides.add(proteinPeptides.size());

                for (AminoAcidSequence peptide: proteinPeptides) {
                    pepList = null;
                    // Fail fast
                    range = set.rangeContaining(peptide.getMonoMass());
                    if (range == null)
                        continue;

                    // Create modified peptide variants list
                    if (mConfig.getDigestConfig().getSingleVariantVarPTM() && peptide.isModified(true)) {
                        ptmsCount = peptide.getPTMTypesCount(true);
                        if (PTMTools.hasModifiedVariants(peptide, ptmsCount)) {
                            pepList = PTMTools.createModifiedVariants(peptide, ptmsCount);
                        }
                    }

                    // A merged range can be wider than any single query window, so each query that
                    // shares it is checked again against its own tolerance.
                    for (MsMsQuery query: queriesMap.get(range)) {
                        if (DbEngineTools.checkCandidateMMD(peptide, query, mConfig)) {

                            // A query gets a candidate set only after some peptide passes its
                            // tolerance check.
                            if ((candidates = getCandidates(query)) == null) {
                                candidates = new DbEngineCandidatesSet();
                                mCandidatesMap.put(query, candidates);
                            }                        

                            if (pepList == null) {
                                scoreCandidate(peptide, protein, query, candidates);
                            } else {
                                // If any variant is already a candidate for this query, the
                                // protein is added to each variant present and nothing is scored;
                                // otherwise every variant is scored.
                                boolean scored = false;
                                for (AminoAcidSequence variant: pepList) {
                                    DbEngineCandidate candidate = null;
                                    if ((candidate = candidates.get(variant)) != null) {
                                        candidate.addProtein(protein);
                                        scored = true;
                                    }
                                }

                                // None of the variants is among the candidates yet: score them all
                                if (!scored) {
                                    for (int i = 0; i < pepList.size(); i++) {
                                        scoreCandidate(pepList.get(i), protein, query, candidates);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Every 1000 proteins this prints the running protein total and that batch's time in
            // ms, and mean adds up the batch times; a blank line comes before the first report.
            if (counter % 1000 == 0) {
                if (total == 0)
                    System.out.println();
                total += counter;
                mean += System.currentTimeMillis()-protStart;
                System.out.println("proteins: "+total+" "+(System.currentTimeMillis()-protStart));
                counter = 0;
                protStart = System.currentTimeMillis();
            }

        }

        total += counter;
        // Prints the average ms per 1000 proteins; the last partial batch counts in total but not
        // in mean. Example: batches of 200, 220 and 180 ms plus 500 leftover proteins give
        // 1000*600/3500 = 171.4, printed as 171.
        System.out.println("proteins: "+total+" "+Math.round(1000.0*mean/total));

        notifyUpdated("(time: "+(System.currentTimeMillis()-start)+")\n");
        notifyUpdated("Number of query->candidates keys: "+mCandidatesMap.keySet().size()+" queries\n");

        int candidatesCount = 0;
        HashSet<DbEngineCandidate> unique = null;

        // Unique counting is optional because it gathers every candidate of every query into one
        // set, with duplicates decided by DbEngineCandidate's equals and hashCode.
        if (mConfig.getParameters().getBooleanValue("count_unique", false))
            unique = new HashSet<DbEngineCandidate>();

        for (DbEngineCandidatesSet candidatesSet: mCandidatesMap.values()) {
            candidatesCount += candidatesSet.size();
            if (unique != null)
                unique.addAll(candidatesSet);
        }

        if (unique != null) {
            notifyUpdated("Number of query->candidates values: "+candidatesCount+" candidates ("+unique.size()+" unique)\n") ;
        } else {
            notifyUpdated("Number of query->candidates values: "+candidatesCount+"\n");
        }
    }


    /**
     * Supports single (best score) variants.
     * If most probable candiate sequence is alreay scored, it is quickly added to the protein.
     *
     * @param single peptide to be processed;
     * @param sequences variants generated from single one;
     */
    protected void scoreCandidates(AminoAcidSequence single, List<AminoAcidSequence> sequences, Protein protein, MsMsQuery query, DbEngineCandidatesSet candidates) {
        // Records single as the set's best single variant when any of its variants raised the best
        // score; later, a matching best single variant means only the variants still present
        // receive the protein. Example: variants scoring 8 and 10 against a best of 9 leave only
        // the 10 variant and record single.
        boolean best = false;
        DbEngineCandidate candidate = null;

        // If all sequences have been processed previously add protein to candidates
        if (candidates.getBestSingleVariant() != null && candidates.getBestSingleVariant().equals(single)) {
            for (int i = 0; i < sequences.size(); i++) {
                if ((candidate = candidates.get(sequences.get(i))) != null)
                    candidate.addProtein(protein);
            }

        // There are some unscored sequences
        } else {
            for (int i = 0; i < sequences.size(); i++) {
                if (scoreCandidate(sequences.get(i), protein, query, candidates))
                    best = true;
            }

            if (best)
                candidates.setBestSingleVariant(single);
        }
    }


    /*
     * Only candidates with the best score are kept in the set; a better score clears it.
     * Returns true if the sequence set a new best score.
     *
     */
    protected boolean scoreCandidate(AminoAcidSequence sequence, Protein protein, MsMsQuery query, DbEngineCandidatesSet candidates) {
        // Example: with a best of 12.5, a new 12.5 joins the set and returns false, while a new
        // 13.0 leaves the set holding only itself and returns true.
        boolean best = false;
        double score = 0, maxScore = 0;
        DbEngineCandidate candidate = null;
        
        // Scoring is expensive
        if ((candidate = candidates.get(sequence)) != null) {
            candidate.addProtein(protein);

        // If sequence not scored yet, check whether can beat the best score
        } else {
            // Each new sequence increments the query's candidate count, whether or not it is kept;
            // scoreCandidates later passes this count to computeMIT.
            query.setCandidatesCount(query.getCandidatesCount() + 1);
            maxScore = candidates.getBestScore();
            // A score of zero or below is never kept, even when the set is empty.
            if ((score = computeScore(query, sequence, query.getSpectrum())) > 0 && score >= maxScore) {
                if (score > maxScore) {
                    candidates.clear();
                    best = true;
                }

                candidate = new DbEngineCandidate(sequence, protein);
                candidate.setScore(score);
                candidates.add(candidate);
            }
        }

        return best;
    }
    
    /* If the sequence is alreay among the candidates, the protein is quickly added to it.
     * 
     * @param sequence peptide to be processed
     * @param modSeq modified sequences generated from the sequence
     * @param query currently processed spectrum and query
     * @param candidates set of candidates of the query
     * @return true if the sequence was already a candidate and was not scored again
     */
    protected boolean scoreCandidate2(AminoAcidSequence sequence, List<AminoAcidSequence> modSeq, Protein protein, MsMsQuery query, DbEngineCandidatesSet candidates) {
        // Unlike scoreCandidate, a non-null modSeq scores the sequence even when it is already
        // present, and the query's candidate count is not incremented.
        double score = 0, maxScore = 0;
        DbEngineCandidate candidate = null;
        boolean scored = false;
        
        // If the sequence has been processed previously add protein to candidates
        if (modSeq == null && (candidate = candidates.get(sequence)) != null) {
            candidate.addProtein(protein);
            scored = true;
        }
        
        // If sequence not scored yet, check whether can beat the best score
        // Do not add sequence that compute to 0 scores
        if (!scored) {
            maxScore = candidates.getBestScore();
            if ((score = computeScore(query, sequence, query.getSpectrum())) > 0 && score >= maxScore) {
                if (score > maxScore)
                    candidates.clear();

                candidate = new DbEngineCandidate(sequence, protein);
                candidate.setScore(score);
                candidates.add(candidate);
            }
        }

        return scored;
    }

    protected void scoreCandidates(MsMsQuery query, Collection<DbEngineCandidate> candidates, Object spectrum) {
        // Turns each candidate with a positive score into an assignment, using the variable PTM
        // symbol map, and adds them to the query up to the writer's max rank; a null collection
        // adds an empty list.
        List<MsMsAssignment> assignemnts = new ArrayList<MsMsAssignment>();
        double score = 0;
        int candidatesCount = 0;

        PTMSymbolsMap symbolsMap = mConfig.getDigestConfig().mVariablePTMsMap;


        if (candidates != null) {
            for (DbEngineCandidate candidate: candidates) {
                ++candidatesCount;

                if ((score = candidate.getScore()) > 0) {
                    assignemnts.add(DbEngineTools.createAssigment(candidate, score, symbolsMap));
                }
            }
        }

        DbEngineTools.addAssignments(query, assignemnts, mConfig.getWriterConfig().getMaxRank());

        // MIT and e-values are computed only for MScanDb scoring, from the candidate count
        // gathered in scoreCandidate and the same 0.05 argument for both.
        if (mConfig.getScoringConfig().getScoring() == DbEngineScoring.DB_ENGINE_MSCANDB) {
            query.setMIT(MScanDbScoring.computeMIT(query.getCandidatesCount(), 0.05));

            // E-value calculation
            for (int i = 0; i < query.getAssignmentsCount(); i++) {
                // Each e-value depends on the query's MIT, so the MIT must be set before this
                // loop.
                query.getAssignment(i).setEValue(MScanDbScoring.computeEValue(query.getAssignment(i).getScore(),
                        0.05, query.getMIT()));
            }
        }
    }

    public static String getDefConfigFilename(Class app) {
        // Prefers mscandb.xml in the user home when checkFile accepts it; otherwise it returns the
        // path under the application directory's config folder without checking that this file
        // exists.
        String filename = MScanSystemTools.getFilePath(MScanSystemTools.getUserHome(), MSCANDB_CONFIG_FILE);

        if (!MScanSystemTools.checkFile(filename)) {
            filename = MScanSystemTools.getFilePath(MScanSystemTools.getFilePath(MScanSystemTools.getAppDir(app), MSCANDB_CONFIG_DIR), MSCANDB_CONFIG_FILE);
        }

        return filename;
    }

    public static void main(String[] args) {
        // create the command line parser
        OptionParser parser = new OptionParser();
        // Accepts --config with a file and --gui; the remaining arguments are input files.
        parser.accepts("config").withRequiredArg().ofType(File.class);
        parser.accepts("gui");

        try {
            // parse the command line arguments
            OptionSet options = parser.parse(args);

            List<String> filenames = options.nonOptionArguments();

            final File configFile = options.has("config") ? (File)options.valueOf("config") : null;

            // With --gui, or with no input files, the GUI opens on the Swing event thread and gets
            // the config file as an absolute path.
            if (options.has("gui") || filenames == null || filenames.size() == 0) {

                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        MScanDbGUI window = new MScanDbGUI(configFile != null ? configFile.getAbsoluteFile() : null);

                        window.mFrame.setVisible(true);
                    }
                });
            } else {
                // convert it to absolute path
                MScanDb4 dbEngine = new MScanDb4(filenames, null, configFile != null ? configFile.getAbsoluteFile(): null);
                // With no config object, initialize inside start loads settings from the given or
                // default file; the search runs on the calling thread.
                dbEngine.start();
            }
        } catch (OptionException oe) {
            // A parse error is printed to stdout and main returns without searching.
            System.out.println("Error: "+oe.getMessage());
        }
    }
}
