package ixvevo.ms.msms.dbengines;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ixvevo.common.MScanException;
import ixvevo.common.MScanParameters;
import ixvevo.io.MScanXMLConfigFileReader;
import ixvevo.ms.db.DB;
import ixvevo.ms.fdr.FDRTools;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.mscandb.MScanDbScoring;
import ixvevo.ui.threads.MScanSyncLong;

/**
 * Abstract class embedding the whole mscanDB application for peptide
 * identification. Core search functions are implemented as abstract methods
 * that must be defined in derived classes for score calculation, candidate
 * list generation and spectrum processing (if needed).
 */
public abstract class DbEngine {
	
	// Global configuration parameters for the search
	protected DbEngineSearchConfig mConfig = null;
	// Optional configuration parameters for second pass
	protected DbEngineSearchConfig mSecondPassConfig = null;
	
	// Contains the input spectra
	protected MsMsQuery[] mQueries = null;
	// Contains the proteins in the search space
	protected LinkedHashSet<Protein> mProteinList = null;
	// Contains the proteins to be searched during second pass
	protected HashSet<String> mSecondPassProteins = null;
	
	// Contains the total number of modified peptide variants generated for this search
	protected MScanSyncLong mGeneratedPeptides = new MScanSyncLong(0);
	// Contains the total number of candidate peptides scored for this search
	protected MScanSyncLong mScoredPeptides = new MScanSyncLong(0);
	
	// Contains the interested listeners for updates to the search progress
	protected HashSet<DbEngineListener> mListeners = null;
	
	// The (unique) application id
	protected abstract int getDbEngine();
	// The application name
	protected abstract String getName();
	// The application version
	protected abstract String getVersion();
	
	// The initialization method derived from the super DbEngine class
	public abstract void initialize() throws MScanException;
	// The method called to start the database search
	public abstract void start();
	// The method invoked to score a candidate
	protected abstract double computeScore(MsMsQuery query, AminoAcidSequence peptide, Object processedSpectrum);
	// The method to pre-process the spectrum (if applicable)
	protected abstract Object preprocessSpectrum(MsMsQuery query);
	// The method called to retrieve the candidate list for a given query
	protected abstract DbEngineCandidatesSet getCandidates(MsMsQuery query);
	// The method called to free internal resources for an interpreted MS/MS query
	protected abstract void clearCandidates(MsMsQuery spectrum);
	// The method called to iterate the search space
	protected abstract Protein nextProtein();
	
	// Constructor
	public DbEngine() {
		// Initially, no listener is added to the application, thus all updates
		// are written to standard output (in verbose mode)
		
		mListeners = new HashSet<DbEngineListener>();
	}
	
	// Add a listener for the search process
	public void addDbEngineListener(DbEngineListener listener) {
		// The listener set ignores a listener already added, and the order in which listeners are
		// notified is not defined.
		mListeners.add(listener);
	}
	
	// Remove a listener for the search process
	public void removeDbEngineListener(DbEngineListener listener) {
		mListeners.remove(listener);
	}
	
	// Routines to notify the events during search to the interested listeners
	public void notifyInitialized() {
		for(DbEngineListener listener : mListeners) listener.notifyInitalized(this);
	}
	/**
	 * With no listener registered this reads mConfig, so mConfig must be set before the first
	 * update is sent.
	 */
	public void notifyUpdated(Object evt) {
		// If no listeners are added, then write updates to standard output
		
		if((mListeners.size() == 0) && mConfig.isVerbose()) System.out.print(evt.toString());
		for(DbEngineListener listener : mListeners) listener.notifyUpdated(this, evt);
	}
	public void notifyFinished() {
		for(DbEngineListener listener : mListeners) listener.notifyFinished(this);
	}
	public void notifyError(Object evt) {
		// If no listeners are added to the application, then write errors
		// to standard output
		
		if((mListeners.size() == 0) && mConfig.isVerbose()) System.out.print(evt.toString());
		for(DbEngineListener listener : mListeners) listener.notifyError(this, evt);
	}
	
	// Initialize the application
	protected void initDbEngine() {
		// A failure to build the PTM and amino acid maps is only printed, and initialization
		// carries on without it.
		try {
			// Initialize the maps of PTMs and Amino Acids
			MassTools.initMaps();
		}catch(MScanException mse) {
			System.out.println("Error while initalizing maps");
		}
	}
	
	// Set default parameters, then read the configuration file and update
	// the parameters consequently
	protected MScanParameters initDbEngineConfig(String filename) throws MScanException {
		MScanParameters settings = null;
		MScanXMLConfigFileReader reader = null;
		
		// Reset the configuration parameters
		mConfig = new DbEngineSearchConfig();
		mConfig.setAppName(getName());
		mConfig.setAppVersion(getVersion());
		
		try {
			notifyUpdated("Reading config file: " + filename + "\n\n");
			
			reader = new MScanXMLConfigFileReader(filename);
			reader.parse();
			settings = reader.getParameters();
			mConfig.setParameters(settings);
			
			return settings;
			
		}catch(MScanException mse) {
			// The cause's message is replaced, and mConfig is left with defaults plus only the
			// name and version.
			throw new MScanException("Error while reading config file: " + filename);
		}
	}
	
	// Read the MS/MS spectra from the MGF file specified in the configuration
	protected void readSpectra() throws MScanException {
		long start = 0;
		
		// A configuration with an input file name is required before any spectra can be read.
		if((mConfig == null) || (mConfig.getInputFilename() == null)) {
			throw new MScanException("Error: undefined MGF file");
		}
		
		start = System.currentTimeMillis();
		
		notifyUpdated("Reading input spectra file " + mConfig.getInputFilename() + "...");
		mQueries = DbEngineTools.readQueries(mConfig.getInputFilename());
		// Display some statistics (e.g. time and number of spectra read)
		notifyUpdated(" (time: " + (System.currentTimeMillis() - start) +")\n" +
				"Number of queries: " + mQueries.length + "\n\n");
	}
	
	// Read the protein library in FASTA format from the file specified in
	// the configuration
	protected void readProteins() throws MScanException {
		ArrayList<DB> dbs = null;
		LinkedHashSet<Protein> proteins = null;	// Temp. list
		long start = 0;
		
		if((mConfig == null) || ((dbs = mConfig.getDBs()) == null) || (dbs.size() <= 0)) {
			throw new MScanException("Error: undefined FASTA file");
		}
		
		// Databases with no file name are skipped rather than treated as errors, unless none is left.
		for(DB db : dbs) {
			if(db.getDbFilename() == null) continue;
			
			notifyUpdated("Reading FASTA file " + db.getDbFilename() + "...");
			
			start = System.currentTimeMillis();
			proteins = DbEngineTools.readProteins(db.getDbFilename());
			// The list is created only once, so later calls add to the proteins already read.
			// Proteins repeated across files are kept once by the set.
			if(mProteinList == null) mProteinList = new LinkedHashSet<Protein>();
			mProteinList.addAll(proteins);
			// Display some statistics about the FASTA file read
			notifyUpdated(" (time: " + (System.currentTimeMillis() - start) + ")");
		}
		if(mProteinList == null) throw new MScanException("Error: undefined FASTA file");
		notifyUpdated("\nNumber of protein records: " + mProteinList.size() +
				"\n\n");
	}
	
	// Compute the q-values for the search results 
	protected void computeQValues() {
		double[][] qValues = null;
		String[] decoyId = null;
		long start = 0;
		
		if((mQueries == null) || (mConfig == null) || !mConfig.getFdrConfig().isEnabled()) return;
		
		notifyUpdated("\nComputing q-values...");
		// Only the first database decides here, and any nonzero target/decoy value skips the
		// q-value step.
		if(mConfig.getDB(0).getTargetDecoy() != 0) {
			notifyUpdated(" (skipped: no targed/decoy database)\n");
		}else {
			start = System.currentTimeMillis();
			
			// Set the DECOY flag for each assigned peptide, consequently to
			// the DECOY attribute set for the protein database(s)
			decoyId = new String[]{mConfig.getDB(0).getDecoyId()};
			// The first database's decoy id wins; the FDR configuration's ids are used only when
			// it is null or blank.
			if((decoyId[0] == null) || decoyId[0].trim().isEmpty()) decoyId = mConfig.getFdrConfig().getDecoyId();
			// Decoy flags are set first so that the q-value computation sees which assignments are
			// decoys.
			FDRTools.setDecoy(mQueries, decoyId);

			// Compute the FDR estimation for the mscanDB engine
			qValues = FDRTools.computeQValues(mQueries, mConfig.getFdrConfig(), null, 0);
			FDRTools.setQValues(mQueries, qValues, mConfig.getFdrConfig());
			notifyUpdated(" (time: " + (System.currentTimeMillis() - start) + ")\n");
		}
	}
	
	// Write the assigned peptides for each spectrum in the output file
	// specified in the configuration
	protected void writeResults() throws MScanException {
		long start = 0;
		
		// With no output file name configured, nothing is written and no message is sent.
		if((mQueries == null) || (mConfig == null) || (mConfig.getOutputFilename() == null)) return;
		
		notifyUpdated("\nWriting results file " + mConfig.getOutputFilename() + "...");
		start = System.currentTimeMillis();
		DbEngineTools.writeResults(mConfig.getOutputFilename(), mQueries, mConfig);
		notifyUpdated(" (time: " + (System.currentTimeMillis() - start) +")\n");
	}
	
	// Filter out queries whose charge is not in the configured charges set
	// (negating their nr attribute)
	protected void filterQueries() {
		LinkedHashSet<Integer> charges = null;
		
		if((charges = mConfig.getDigestConfig().getChargesSet()) == null) return;
		// An empty charge set, or one holding only 0, means no filtering.
		if((charges.size() == 0) || ((charges.size() == 1) && (charges.contains(0)))) return;
		
		for(int i=0;i<mQueries.length;i++) {
			// The charge is cast to int so it boxes to an Integer matching the set's elements.
			// Filtered queries stay in the array and only the sign of nr marks them, e.g. nr 12 at
			// charge 4 with charges {2,3} becomes -12. Running this twice flips the sign back.
			if(!charges.contains((int) mQueries[i].getCharge()))
				mQueries[i].setNr(-1 * mQueries[i].getNr());
		}		
	}
	
	// Scoring routine (either in single-thread or multi-thread mode)
	protected void scoreQueries() {
		long start = 0;
	
		notifyUpdated("\nScoring peptides... ");
		start = System.currentTimeMillis();
		
		if(mConfig.isSmp()) scoreQueriesMP();
		else scoreQueriesSP();
		
		notifyUpdated("(time: " + (System.currentTimeMillis() - start) + ")\n");
	}
	
	// Score the spectra using a multi-thread approach
	private void scoreQueriesMP() {
		// The thread count must be at least 1, or the pool cannot be created. computeScore(),
		// getCandidates(), preprocessSpectrum() and clearCandidates() in derived classes are then
		// called for different queries at the same time.
		ExecutorService es = Executors.newFixedThreadPool(mConfig.getSmpThreads());
		List<Callable<Double>> scorers = new ArrayList<Callable<Double>>();
		
		for(int i=0;i<mQueries.length;i++) {
			if(mQueries[i] == null) continue;
			scorers.add(new DbEngineScorer(this, mQueries[i]));
		}
		
		// Split the scoring work over all threads (added in the ExecutorService)
		// and call the method for score calculation in the derived classes
		try {
			// invokeAll() blocks until every scorer ends. Exceptions thrown by a scorer are
			// reported as updates, as the search goes on. On interrupt, unfinished scorers are
			// cancelled.
			for(Future<Double> f : es.invokeAll(scorers)) {
				try {
					f.get();
				}catch(ExecutionException ee) {
					notifyUpdated("Error while scoring peptides: " + ee.getCause() + "\n");
				}
			}
		}catch(InterruptedException e) {
			e.printStackTrace();
			notifyUpdated("Scoring interrupted\n");
			Thread.currentThread().interrupt();
		}
		es.shutdown();
	}
	
	// Score the spectra in a single-thread approach
	private void scoreQueriesSP() {
		
		for(int i=0;i<mQueries.length;i++) {
			if(mQueries[i] == null) continue;
			
			// Compute or retrieve the proper candidate list for each spectrum
			// (depending on the method defined in the derived classes)
			scoreCandidates(mQueries[i], getCandidates(mQueries[i]),
					preprocessSpectrum(mQueries[i]));
			// Candidates are released right after each query is scored, so only one query's list
			// is held at a time.
			clearCandidates(mQueries[i]);
		}
	}
	
	// General method called from scoring routines (both single- and multi-thread
	// modes) to compute the actual scoring function for each candidate
	protected void scoreCandidates(MsMsQuery query, Collection<DbEngineCandidate> candidates,
			Object spectrum) {
		List<MsMsAssignment> assignemnts = new ArrayList<MsMsAssignment>();
		double score = 0;
		// Whether to expand each variable-mod candidate into variants
		boolean expandModified = mConfig.getDigestConfig().getSingleVariantVarPTM();
		List<AminoAcidSequence> modSequences = null;
		AminoAcidSequence sequence = null;
		int candidatesCount = 0;
		LinkedHashMap<PTM, Integer> ptmsCount = null;	// Contains each PTM and its total count in the peptide
		PTMSymbolsMap symbolsMap = mConfig.getDigestConfig().mVariablePTMsMap;
		
		if(candidates != null) for(DbEngineCandidate candidate : candidates) {
			candidatesCount++;
			sequence = candidate.getSequence();
			
			// If the considered candidate is modified and the expansion of variable
			// PTMs is active, then generate all its modified variants
			// (see PTMTools.createModifiedVariants() method for details)
			// and score each of them
			if(expandModified && sequence.isModified(true) && 
					PTMTools.hasModifiedVariants(sequence, (ptmsCount = sequence.getPTMTypesCount(true)))) {
				modSequences = PTMTools.createModifiedVariants(sequence, ptmsCount);
				// The variant list includes the candidate itself, so only size-1 are new. For
				// example, 4 variants add 3 to the generated count, and the candidate count grows
				// by 1+3=4.
				mGeneratedPeptides.add(modSequences.size() - 1);
				candidatesCount += modSequences.size() - 1;
				for(AminoAcidSequence modSequence : modSequences) {
					DbEngineCandidate modCandidate = new DbEngineCandidate(modSequence);
					// Each variant receives its own copy of the source candidate's protein set.
					modCandidate.setProteins(candidate.getProteins());
					
					// Only positive scores produce an assignment, but every scored variant still
					// counts as a candidate.
					if((score = computeScore(query, modCandidate.getSequence(), spectrum)) > 0)
						assignemnts.add(DbEngineTools.createAssigment(modCandidate, score, symbolsMap));
				}
			} else {
				if((score = computeScore(query, candidate.getSequence(), spectrum)) > 0)
					assignemnts.add(DbEngineTools.createAssigment(candidate, score, symbolsMap));
			}
		}
		
		// This count includes candidates whose score was not positive, and it is what the MIT
		// below is computed from.
		query.setCandidatesCount(candidatesCount);
		
		// Sort the assignments and add them to the query object
		DbEngineTools.addAssignments(query, assignemnts, mConfig.getWriterConfig().getMaxRank());
		
		// Compute the E-value/MIT for the search, if the mscanDB Scoring function is applied
		if(mConfig.getScoringConfig().getScoring() != DbEngineScoring.DB_ENGINE_MSCANDB) return;
		// The MIT must be set before the E-values, which read it back from the query.
		query.setMIT(MScanDbScoring.computeMIT(candidatesCount, 0.05));
		for(int i=0;i<query.getAssignmentsCount();i++) {
			query.getAssignment(i).setEValue(MScanDbScoring.computeEValue(query.getAssignment(i).getScore(), 0.05, query.getMIT()));
		}
	}
	
	// Creates a temp HashSet with all protein hits contained in the search results
	protected void createSecondPassProteins() {
		// The set is rebuilt on each call and holds only protein ids, taken from assignments still
		// present on the queries.
		mSecondPassProteins = new HashSet<String>();
		
		for(int i=0;i<mQueries.length;i++) {
			if((mQueries[i] == null) || (mQueries[i].getAssignmentsCount() <= 0)) continue;
			
			for(MsMsAssignment assignment : mQueries[i].getAssignmentsList()) {
				for(MsMsProteinHit proteinHit : assignment.getProteinHits()) {
					mSecondPassProteins.add(proteinHit.getId());
				}
			}
		}
	}
	
	// Write the candidates of each query (query nr, sequence, protein ids) to a tab-separated file
	protected void saveCandidates(String filename) {
		BufferedWriter writer = null;
		DbEngineCandidatesSet candidates = null;
		StringBuilder srt = null;
		
		try {
			writer = new BufferedWriter(new FileWriter(new File(filename)));
			for(int i=0; i<mQueries.length; i++) {
				// Candidates are fetched again, so queries already cleared after scoring depend on
				// what getCandidates() returns now.
				candidates = getCandidates(mQueries[i]);
				if(candidates == null) continue;

				for(DbEngineCandidate c : candidates) {
					// Each line is nr, sequence, then protein ids separated by tabs, e.g.
					// "12\tPEPTIDEK\tP1\tP2". Filtered queries appear with a negative nr, and the
					// order of the ids is not defined.
					srt = new StringBuilder(mQueries[i].getNr()+""); 
					srt.append("\t");
					srt.append(c.getSequence().toString());
					
					for(Protein p : c.getProteins()) {
						srt.append("\t");
						srt.append(p.getId());
					}
				
					writer.write(srt.toString());
					writer.newLine();
				}
			}
			
			writer.close();
		} catch(IOException e) {
			notifyUpdated("Error while writing candidates file: " + filename + "\n");
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch(IOException e) {
					notifyUpdated("Error while closing candidates file: " + filename + "\n");
				}
			}
		}
	}
}
