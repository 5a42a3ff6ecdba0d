/*
 * Command-line and GUI entry point for a database search engine that matches MS/MS query spectra
 * against peptides digested in silico from database proteins. main either opens the GUI or builds
 * an engine for the named spectrum files and calls start. start initializes the base engine, reads
 * proteins once, then handles each file in turn: it resets counters, reads and filters queries,
 * and runs an optional coarse first pass before the main search. The search step sorts query mass
 * windows into a Guava range set, digests each protein the nextProtein iterator yields, and counts
 * matching peptide candidates per query. It then writes those counts to candidates.txt and ends
 * the process.
 */
package apps.mscandb;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import java.awt.EventQueue;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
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
import ixvevo.ms.mass.PTMTools;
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

public class MScanDb3 extends DbEngine
{
	// Config dir relative to app dir
	public static final String MSCANDB_CONFIG_DIR = "config";
	// Def config filename (it is searched first in user home, later in config sub-dir of app dir)
	public static final String MSCANDB_CONFIG_FILE = "mscandb.xml";
	
	// Data
	// ----
	private ConcurrentHashMap <MsMsQuery, DbEngineCandidatesSet> mCandidatesMap = null;
	/**
	 * Lazily created by nextProtein; it must be set back to null before each pass so that the next
	 * pass walks the protein list from the start.
	 */
	private Iterator <Protein> mProteinIterator = null;
	private List<String> mFilenames = null;
	private File mConfigFile = null;
	
	// Constructors
	// ------------
	
	public MScanDb3(List<String> filenames, DbEngineSearchConfig config,
		File configFile)
	{
		// When config is null, initialize later builds it from the config file; main always passes
		// null.
		mConfig = config;
		mConfigFile = configFile;
		mFilenames = filenames;
	}
	
	public void start()
	{
		try
		{
			initialize();

			// Notify configuration
			notifyUpdated(mConfig + "\n");
			
			// Read proteins from DB
			readProteins();

			// Proteins are read once before this loop and shared by every input file, but spectra,
			// counters and the second-pass filter are rebuilt for each file.
			for (String filename : mFilenames)
			{
				resetSearch();
				
				// Prepare config
				long start = System.currentTimeMillis();
				// The output name is the input name with its extension replaced by "out".
				mConfig.setInputFilename(filename);
				mConfig.setOutputFilename(MScanSystemTools.replaceExtension(
					filename, "out"));
				
				// Read spectra from files
				readSpectra();
				
				// Filter queries
				filterQueries();
				
				// First pass
				if (mConfig.isTwoPassSearch())
				{
					notifyUpdated("\nPerforming first pass (number of proteins: " + mProteinList.size() + ")\n");
					// The first pass runs on a copy of the full config without variable PTMs or
					// missed cleavages, and keeps only rank 1, so it is cheap.
					// createSecondPassProteins then narrows the proteins that nextProtein yields
					// in the second pass, which uses the restored full config.
					mSecondPassConfig = mConfig;
					mConfig = new DbEngineSearchConfig(mConfig);
					mConfig.getDigestConfig().setVariablePTMs((PTM[])null);
					mConfig.getDigestConfig().setMissedCleavages(0);
					mConfig.getDigestConfig().setBxzSequences(0);
					mConfig.getWriterConfig().setMaxRank(1);
					performSearch();
					createSecondPassProteins();
					// Without this reset, the second pass would continue from the exhausted
					// first-pass iterator and see no proteins.
					mProteinIterator = null;
					mConfig = mSecondPassConfig;
					notifyUpdated("\n\nPerforming second pass (number of proteins: " + mSecondPassProteins.size() + ")\n");
				}
				
				performSearch();
				computeQValues();
				writeResults();
				
				notifyUpdated("\nTotal number of generated peptides: " + mGeneratedPeptides + "\n");
				notifyUpdated("Total number of scored peptides: " + mScoredPeptides + "\n");
				notifyUpdated("Total time: " + (System.currentTimeMillis() - start) + "\n");
				notifyUpdated("Done\n");
				notifyFinished();
			}
		}
		catch (MScanException mse)
		{
			notifyError("\n" + mse.getMessage());
			// Only a standalone run exits the JVM on error; an embedded engine reports the error
			// and returns to its caller.
			if (!mConfig.isEmbedded())
			{
				if (mConfig.isVerbose())
					System.out.println("\nQuitting search");
				System.exit(-1);
			}
		}
	}
	
	public void initialize()
		throws MScanException
	{
		// Configuration is loaded here only when the constructor got none. The default file is the
		// user-home copy if it exists, otherwise config/mscandb.xml under the app dir.
		if (mConfig == null)
		{	
			initDbEngine();
			if (mConfigFile == null)
				mConfigFile = new File(MScanDb.getDefConfigFilename(this.getClass()));
			initDbEngineConfig(mConfigFile.getPath());
		}
	}
	
	// Configurator methods
	// --------------------
	
	protected int getDbEngine()
	{
		return DbEngineScoring.DB_ENGINE_MSCANDB;
	}
	
	protected String getName()
	{
		return MScanDbVer.APP_NAME;
	}
	
	protected String getVersion()
	{
		return MScanDbVer.APP_VERSION + " (" + MScanDbVer.APP_DATE + ")";
	}
	
	// -------------------------
	
	protected double computeScore(MsMsQuery query, AminoAcidSequence sequence,
		Object spectrum)
	{
		double score = 0;
		
		mScoredPeptides.increment();
		
		// The scoring type chosen here must match preprocessSpectrum: the X!Tandem branch casts
		// the prepared spectrum to MsMsIntegerSpectrum, and the other branch casts it to
		// MsMsSpectrum.
		if (mConfig.getScoringConfig().getScoring() == DbEngineScoring.DB_ENGINE_XTANDEM)
		{
			score = XTandemScoring.computeScore((MsMsIntegerSpectrum)spectrum,
				sequence, query.getCharge());
		}
		else
		{
			score = MScanDbScoring.computeScore((MsMsSpectrum)spectrum,
				sequence, query.getCharge(), mConfig.getScoringConfig());
		}
		
		return score;
	}

	protected Object preprocessSpectrum(MsMsQuery query)
	{
		// Works on a new MsMsSpectrum built from the query's spectrum, so processing does not
		// change the query object.
		MsMsSpectrum spectrum = new MsMsSpectrum(query.getSpectrum());

		if (mConfig.getScoringConfig().getScoring() == DbEngineScoring.DB_ENGINE_XTANDEM)
		{
			return XTandemScoring.processSpectrum(spectrum,
				query.getMass(), query.getCharge(),
				mConfig.getScoringConfig().getProcessingConfig());
		}
		else
		{
			return MScanDbScoring.processSpectrum(spectrum,
				mConfig.getScoringConfig().getProcessingConfig());
		}
	}
	
	protected DbEngineCandidatesSet getCandidates(MsMsQuery query)
	{
		return mCandidatesMap.get(query);
	}
	
	protected void clearCandidates(MsMsQuery query)
	{
		mCandidatesMap.remove(query);
	}
	
	protected Protein nextProtein()
	{
		Protein protein = null;
		
		if (mProteinIterator == null)
			mProteinIterator = mProteinList.iterator();

		while (mProteinIterator.hasNext())
		{
			protein = mProteinIterator.next();
			// With no second-pass set every protein is returned. Otherwise proteins whose id is
			// missing from the set are skipped until one matches or the list ends.
			if ((mSecondPassProteins == null) || ((mSecondPassProteins != null) && mSecondPassProteins.contains(protein.getId())))
				return protein;
		}

		return null;
	}
	
	// -------------------------
	
	private void performSearch()
	{
		createCandidatesMap();
		scoreQueries();
	}
	
	private void resetSearch()
	{
		// The counters and the second-pass protein set are per file; a leftover set would limit
		// the next file's proteins to the previous file's hits.
		mGeneratedPeptides.set(0);
		mScoredPeptides.set(0);
		mSecondPassProteins = null;
		mProteinIterator = null;
	}
	
	// Create candidates for queries
	private void createCandidatesMap()
	{
		RangeSet<Double> rangeSet = null;
		Range<Double> range = null;
		HashMultimap<Range<Double>, MsMsQuery> queriesMap = null;
		Set<AminoAcidSequence> proteinPeptides = null;
		DbEngineCandidatesSet candidates = null;
		DbEngineCandidate candidate = null;
		double mmd = -1;
		long start = 0;
		long total = 0;
		
		// Limits digestion to the overall mass span that the queries need.
		mConfig.getDigestConfig().mMassRange =
			DbEngineTools.getQueriesMassRange(mQueries, mConfig);
		
		/*
		 * Create ranges set
		 */
		
		notifyUpdated("\nCreating ranges set... ");
		start = System.currentTimeMillis();
		{
			TreeRangeSet set = TreeRangeSet.create();
			for (int i = 0; i < mQueries.length; i++)
			{
				// Null queries and queries with a number of 0 or less are left out of both the
				// range set and the range-to-query map.
				if ((mQueries[i] != null) && (mQueries[i].getNr() > 0))
				{
					mmd = MassTools.getAbsoluteMMD(mConfig.getParentMMD(),
						mConfig.getParentMMDUnit(), mQueries[i].getMass());

					// TreeRangeSet merges connected intervals. For example, queries at 1000.00 and
					// 1000.01 with an absolute tolerance of 0.02 give [999.98, 1000.02] and
					// [999.99, 1000.03], which become one range [999.98, 1000.03].
					set.add(Range.closed(mQueries[i].getMass() - mmd,
						mQueries[i].getMass() + mmd));
				}
			}
			// The range set is placed in the digest config while proteins are digested and set
			// back to null at the end of that step.
			mConfig.getDigestConfig().mRangeSet = set;
			rangeSet = set;
		}
		notifyUpdated("(time: " + (System.currentTimeMillis() - start) + ")\n");
		notifyUpdated("Number of ranges: " + rangeSet.asRanges().size() + "\n");

		/*
		 * Create ranges -> queries map
		 */
		
		notifyUpdated("\nCreating range->query map... ");
		start = System.currentTimeMillis();
		{
			queriesMap = HashMultimap.create();
			for (int i = 0; i < mQueries.length; i++)
				if ((mQueries[i] != null) && (mQueries[i].getNr() > 0))
					queriesMap.put(
						rangeSet.rangeContaining(mQueries[i].getMass()),
						mQueries[i]);
		}
		notifyUpdated("(time: " + (System.currentTimeMillis() - start) + ")\n");
		notifyUpdated("Number of range->query keys: " + queriesMap.keySet().size() + " ranges\n");
		notifyUpdated("Number of range->query values: " + queriesMap.values().size() + " queries\n");
		
		/*
		 * Create queries -> candidates map
		 */
		
		notifyUpdated("\nCreating query->candidates map... ");
		start = System.currentTimeMillis();
		{
			mCandidatesMap = new ConcurrentHashMap <MsMsQuery, DbEngineCandidatesSet>();
			int counter = 0;
			
			Protein protein = null;
			while ((protein = nextProtein()) != null)
			{
				counter++;
				if ((proteinPeptides = InSilicoDigest.digestSequence(protein
					.getSequence(), mConfig.getDigestConfig())) != null)
				{
					mGeneratedPeptides.add(proteinPeptides.size());
					
					for (AminoAcidSequence peptide : proteinPeptides)
					{
						// A single lookup in the range set finds the merged window holding the
						// peptide mass, or null when no query is close enough.
						range = rangeSet.rangeContaining(peptide.getMonoMass());
						if (range != null)
						{
							for (MsMsQuery query : queriesMap.get(range))
							{
								// A merged range can be wider than any one query's tolerance, so
								// each query sharing the range is checked again against its own
								// window.
								if (DbEngineTools.checkCandidateMMD(peptide, query, mConfig))
								{
									// A peptide with no variable-PTM sites counts as one
									// candidate. Otherwise each modified variant that PTMTools
									// counts adds one candidate.
									if (peptide.getPTMsSitesCount(mConfig.getDigestConfig().getVariablePTMsList()) == 0)
									{
										query.setCandidatesCount(query.getCandidatesCount() + 1);
									}
									else
										query.setCandidatesCount(query.getCandidatesCount() + (int)PTMTools.getModifiedVariantsCount(peptide, mConfig.getDigestConfig().mVariablePTMs));
								}
							}
						}
					}
				}
				
				// Report progress every 1000 proteins
				if (counter % 1000 == 0)
				{
					// counter is reset every 1000 proteins and total keeps the running sum, so the
					// printed value is the cumulative protein count: 1000, 2000, 3000, and so on.
					// Leftover proteins past the last multiple of 1000 are not printed.
					total += counter;
					System.out.println("proteins: " + total);
					counter = 0;
				}
			}
			
			mConfig.getDigestConfig().mRangeSet = null;
		}
		notifyUpdated("(time: " + (System.currentTimeMillis() - start) + ")\n");
		notifyUpdated("Number of query->candidates keys: " + mCandidatesMap.keySet().size() + " queries\n");
		
		// Test what we've got
		int candidatesCount = 0;
		HashSet<DbEngineCandidate> unique = null;
		// The unique count is worked out only when the count_unique parameter is set, because it
		// gathers every candidate into one HashSet.
		if (mConfig.getParameters().getBooleanValue("count_unique", false))
			unique = new HashSet<DbEngineCandidate>();
		
		for (DbEngineCandidatesSet candidatesSet : mCandidatesMap.values())
		{
			candidatesCount += candidatesSet.size();
			if (unique != null)
				unique.addAll(candidatesSet);
		}
		
		if (unique != null)
			notifyUpdated("Number of query->candidates values: " + candidatesCount + " candidates (" + unique.size() + " unique)\n");
		else
			notifyUpdated("Number of query->candidates values: " + candidatesCount + "\n");

		total = 0;
		List<MsMsQuery> qList = new ArrayList<>();
		for (MsMsQuery q : mQueries)
		{
			qList.add(q);
			total += q.getCandidatesCount();
		}
		
		// Queries are ordered by candidate count from highest to lowest, so candidates.txt lists
		// the heaviest queries first.
		qList.sort(Comparator.comparing(MsMsQuery::getCandidatesCount)
			.reversed());
		
		System.out.println(total);
		
		// Write candidate counts per query to a file, then restore the console
		final PrintStream out = System.out;
		try
		{
			// If the file cannot be opened, System.out is left on the console and the per-query
			// lines below are printed there instead.
			System.setOut(new PrintStream(new File("candidates.txt")));
		}
		catch (Exception e)
		{
			notifyUpdated("\nCannot write candidates.txt: " + e.getMessage() + "\n");
			
		}
		
		for (MsMsQuery q : qList)
		{
			System.out.println(q.getNr() + "\t" + q.getMass() + "\t"+ q.getCharge() + "\t" + q.getCandidatesCount());
		}
		
		// The stream is closed only when it is the file stream, so the console stream is never
		// closed before it is put back.
		if (System.out != out)
			System.out.close();
		System.setOut(out);
		
		// The process exits here, so code after performSearch in start does not run.
		System.exit(0);
	}

	// -------------------------

	public static String getDefConfigFilename(Class app)
	{
		// First try user home
		String configFileName = MScanSystemTools.getFilePath(
			MScanSystemTools.getUserHome(), MSCANDB_CONFIG_FILE);
		
		// Check if file exists
		if (!MScanSystemTools.checkFile(configFileName))
			// Otherwise return file from app_dir/config
			configFileName = MScanSystemTools.getFilePath(
				MScanSystemTools.getFilePath(
				MScanSystemTools.getAppDir(app), MSCANDB_CONFIG_DIR),
				MSCANDB_CONFIG_FILE);
		
		// The user-home file takes precedence; the app-dir path is returned without checking that
		// the file exists.
		return configFileName;
	}
	
	// main
	
	public static void main(String[] args)
	{
		OptionParser parser = new OptionParser();
		// --config takes a file argument, and --gui forces the GUI even when spectrum files are
		// given.
		parser.accepts("config").withRequiredArg().ofType(File.class);
		parser.accepts("gui");
		
		try
		{
			OptionSet options = parser.parse(args);
			List<String> filenames = options.nonOptionArguments();
			File configFile = options.has("config") ? 
				(File)options.valueOf("config") : null;
			
			// Without any non-option arguments there is nothing to search, so the GUI opens
			// instead.
			if (options.has("gui") || (filenames == null) || (filenames.size() == 0))
			{
				// The window is created on the AWT event thread, not the main thread.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						MScanDbGUI window = new MScanDbGUI(
							configFile != null ? configFile.getAbsoluteFile() : null);
						window.mFrame.setVisible(true);
					}
				});
			}
			else
			{
				// An absolute config path is passed so the file no longer depends on the working
				// directory.
				MScanDb3 dbEngine = new MScanDb3(filenames, null,
					configFile != null ? configFile.getAbsoluteFile() : null);
				dbEngine.start();
			}
		}
		catch (OptionException oe)
		{
			// Argument parsing errors are printed and the program returns without starting a
			// search.
			System.out.println("Error: " + oe.getMessage());
		}
	}
}
