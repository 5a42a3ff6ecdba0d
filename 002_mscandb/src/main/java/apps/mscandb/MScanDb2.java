/*
 * Searches MS/MS spectra against protein sequences, one input file at a time, and reports each
 * file's results and peptide counts through the notify methods. main either opens the GUI or
 * builds an engine and calls start. For each file, start reads spectra, filters queries and may
 * run a cheap first pass that narrows the proteins searched in the second pass. The search then
 * scores candidates and writes results. createCandidatesMap merges each query's precursor
 * tolerance window into a TreeRangeSet and groups queries by merged range. It then digests every
 * protein returned by nextProtein and attaches each peptide that falls in a range to the queries
 * whose tolerance it meets.
 */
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

public class MScanDb2 extends DbEngine
{
	public static final String MSCANDB_CONFIG_DIR  = "config";
	public static final String MSCANDB_CONFIG_FILE = "mscandb.xml";
	
	/**
	 * Query to candidate peptides; rebuilt by every createCandidatesMap call, so each pass starts
	 * empty, and shrunk entry by entry through clearCandidates.
	 */
	private ConcurrentHashMap<MsMsQuery,DbEngineCandidatesSet> mCandidatesMap = null;
	/**
	 * Lazily created by nextProtein; setting it to null makes the next protein walk restart from
	 * the first protein.
	 */
	private Iterator<Protein> mProteinIterator = null;
	private List<String> mFilenames = null;
	private File mConfigFile = null;
	
	/**
	 * config may be null, in which case initialize loads it from configFile or from the default
	 * location.
	 */
	public MScanDb2(List<String> filenames, DbEngineSearchConfig config, File configFile)
	{
		super();	
		mConfig = config;
		mConfigFile = configFile;
		mFilenames = filenames;
	}
	
	public void start()
	{	
		long time=0;
		
		try
		{
			// Must run before mConfig is printed, since mConfig is still null here when built from
			// main.
			initialize();				
			notifyUpdated(mConfig+"\n");
			readProteins();
			for (String filename : mFilenames) 
			{
				// Clears the counters and the second-pass protein set so nothing carries over from
				// the previous file.
				resetSearch();
				time = System.currentTimeMillis();
				mConfig.setInputFilename(filename);
				mConfig.setOutputFilename(MScanSystemTools.replaceExtension(filename, "out"));
				readSpectra();
				filterQueries();
				if (mConfig.isTwoPassSearch())
				{
					notifyUpdated("\nPerforming first pass (number of proteins: "+mProteinList.size()+")\n");
					// The full configuration is kept aside, and the first pass uses a reduced
					// copy: no variable PTMs, no missed cleavages, no Bxz sequences and only the
					// top-ranked hit.
					mSecondPassConfig = mConfig;
					mConfig = new DbEngineSearchConfig(mConfig);
					mConfig.getDigestConfig().setVariablePTMs((PTM[])null);
					mConfig.getDigestConfig().setMissedCleavages(0);
					mConfig.getDigestConfig().setBxzSequences(0);
					mConfig.getWriterConfig().setMaxRank(1);
					performSearch();
					// Resets the iterator so the second pass walks all proteins again;
					// mSecondPassProteins is now non-null, so nextProtein returns only the
					// selected ones.
					createSecondPassProteins();
					mProteinIterator = null;
					mConfig = mSecondPassConfig;
					notifyUpdated("\n\nPerforming second pass (number of proteins: "+mSecondPassProteins.size()+")\n");
				}
				performSearch();
				computeQValues();										
				writeResults();
				notifyUpdated("\nTotal number of generated peptides: "+mGeneratedPeptides+"\n");
				notifyUpdated("Total number of scored peptides: "+mScoredPeptides+"\n");		          				
				notifyUpdated("Total time: "+(System.currentTimeMillis()-time)+"\n");
				notifyUpdated("Done\n");
				notifyFinished();
			}				
		}
		catch(MScanException mse)
		{
			notifyError("\n"+mse.getMessage());
			if (!mConfig.isEmbedded())
			{	
				if (mConfig.isVerbose()) System.out.println("\nQuitting search");
	            System.exit(-1);
	        }
		}		
		return;
	}
	
	public void initialize() throws MScanException
	{
		if (mConfig==null)
		{
			initDbEngine();
			// With no configuration file given, the default path is used.
			if (mConfigFile==null) mConfigFile = new File(MScanDb.getDefConfigFilename(this.getClass()));
			initDbEngineConfig(mConfigFile.getPath());					
		}		
	}
	
	@Override
	protected int getDbEngine()
	{
		return DbEngineScoring.DB_ENGINE_MSCANDB;
	}	
	
	@Override
	protected String getName() 
	{
		return MScanDbVer.APP_NAME;
	}
	
	@Override
	protected String getVersion() 
	{
		return MScanDbVer.APP_VERSION+" ("+MScanDbVer.APP_DATE+")";
	}	
	
	@Override
	protected double computeScore(MsMsQuery query, AminoAcidSequence sequence, Object processedSpectrum)
	{
		// Counts every scoring call; the total is reported after each file and reset by
		// resetSearch.
		mScoredPeptides.increment();
		// Must agree with preprocessSpectrum: X!Tandem scoring casts the processed spectrum to
		// MsMsIntegerSpectrum, and otherwise to MsMsSpectrum.
		if (mConfig.getScoringConfig().getScoring()==DbEngineScoring.DB_ENGINE_XTANDEM)
			return XTandemScoring.computeScore((MsMsIntegerSpectrum)processedSpectrum, sequence, query.getCharge());
		return MScanDbScoring.computeScore((MsMsSpectrum)processedSpectrum, sequence, query.getCharge(), mConfig.getScoringConfig());	
	}

	@Override
	protected Object preprocessSpectrum(MsMsQuery query)
	{
		MsMsSpectrum spectrum = new MsMsSpectrum(query.getSpectrum());
		if (mConfig.getScoringConfig().getScoring()==DbEngineScoring.DB_ENGINE_XTANDEM)
			return XTandemScoring.processSpectrum(spectrum,query.getMz(), query.getCharge(), mConfig.getScoringConfig().getProcessingConfig());
		return MScanDbScoring.processSpectrum(spectrum,mConfig.getScoringConfig().getProcessingConfig());
	}
	
	@Override
	protected DbEngineCandidatesSet getCandidates(MsMsQuery query)
	{
		return mCandidatesMap.get(query);	
	}
	
	@Override
	protected void clearCandidates(MsMsQuery query)
	{
		mCandidatesMap.remove(query);	
	}	
	
	@Override
	protected Protein nextProtein()
	{
		Protein protein = null;
		if (mProteinIterator==null) mProteinIterator=mProteinList.iterator();
		while (mProteinIterator.hasNext())
		{
			protein = mProteinIterator.next();
			// in the second pass only proteins selected by the first pass are searched
			if (mSecondPassProteins!=null)
			{
				if (mSecondPassProteins!=null && mSecondPassProteins.contains(protein.getId())) return protein;
				continue;
			}
			// Without a second-pass selection every protein is returned. When the iterator is
			// exhausted, null is returned, and it keeps returning null until the iterator is
			// reset.
			return protein;
		}
		return null;
	}	
	
	private void performSearch()
	{
		createCandidatesMap();
		scoreQueries();
	}
	
	private void resetSearch()
	{
		mGeneratedPeptides.set(0);
		mScoredPeptides.set(0);
		mSecondPassProteins = null;
		mProteinIterator = null;
	}
	
	private void createCandidatesMap()
	{
		RangeSet<Double> rangeSet = null;
		Range<Double> range = null;
		HashMultimap<Range<Double>, MsMsQuery> queriesMap = null;				
		Set<AminoAcidSequence> proteinPeptides = null;
		DbEngineCandidatesSet candidates = null;		
		DbEngineCandidate candidate = null;		
		double mmd = -1;
		long time = 0;
		
		// Limits digestion to the mass span covered by the current queries.
		mConfig.getDigestConfig().mMassRange = DbEngineTools.getQueriesMassRange(mQueries, mConfig);
		
		notifyUpdated("\nCreating ranges set... ");
		time = System.currentTimeMillis();		
		TreeRangeSet<Double> set = TreeRangeSet.create();
		// Each query with getNr() above zero adds mass ± tolerance, and TreeRangeSet coalesces
		// connected intervals. Example: masses 1000.0 and 1000.3 with a tolerance of 0.5 give
		// [999.5,1000.5] and [999.8,1000.8], which merge into [999.5,1000.8].
		for (int i=0;i<mQueries.length;i++)
		{
			if (mQueries[i]!=null && mQueries[i].getNr()>0)
			{			   				 
				mmd = MassTools.getAbsoluteMMD(mConfig.getParentMMD(), mConfig.getParentMMDUnit(), mQueries[i].getMass());
		    	set.add(Range.closed(mQueries[i].getMass()-mmd, mQueries[i].getMass()+mmd));
			}
		}
		// The merged ranges sit in the digest configuration only while proteins are digested
		// below, and are removed again after the loop.
		mConfig.getDigestConfig().mRangeSet = set;
		notifyUpdated("(time: "+(System.currentTimeMillis()-time)+")\n");
		notifyUpdated("Number of ranges: "+set.asRanges().size()+"\n");
		
		notifyUpdated("\nCreating range->query map... ");		
		time = System.currentTimeMillis();	
		queriesMap = HashMultimap.create();			
		for (int i=0;i<mQueries.length;i++)
		{
			if (mQueries[i]!=null && mQueries[i].getNr()>0)
		    	queriesMap.put(set.rangeContaining(mQueries[i].getMass()), mQueries[i]);			    
		}
		notifyUpdated("(time: "+(System.currentTimeMillis()-time)+")\n");					
		notifyUpdated("Number of range->query keys: "+queriesMap.keySet().size()+" ranges\n");
		notifyUpdated("Number of range->query values: "+queriesMap.values().size()+" queries\n");		
		
		notifyUpdated("\nCreating query->candidates map... ");		
		time = System.currentTimeMillis();
		mCandidatesMap = new ConcurrentHashMap<MsMsQuery, DbEngineCandidatesSet>();		
				
		Protein protein = null;		
		while ((protein=nextProtein())!=null)
		{
			// Proteins whose digestion returns null are skipped without counting peptides.
			if ((proteinPeptides=InSilicoDigest.digestSequence(protein.getSequence(), mConfig.getDigestConfig()))==null) continue;
			mGeneratedPeptides.add(proteinPeptides.size());
			for (AminoAcidSequence peptide : proteinPeptides)
			{
				// A merged range can be wider than any single query's window, so the coarse range
				// match only picks the queries to test, and checkCandidateMMD applies the exact
				// tolerance per query.
				if ((range=set.rangeContaining(peptide.getMonoMass()))==null) continue;
				// One candidate object is made per peptide and protein and shared by every query
				// it matches.
				candidate = new DbEngineCandidate(peptide);
				candidate.addProtein(protein);
				for (MsMsQuery query : queriesMap.get(range))
				{
					if (DbEngineTools.checkCandidateMMD(peptide, query, mConfig))
					{									
						// The candidate set is created on a query's first match, so queries with
						// no match never get a key.
						if ((candidates=getCandidates(query))==null)								
							mCandidatesMap.put(query, candidates = new DbEngineCandidatesSet());
						candidates.add(candidate);
					}
				}
			}
		}
		mConfig.getDigestConfig().mRangeSet = null;
		notifyUpdated("(time: "+(System.currentTimeMillis()-time)+")\n");									
		notifyUpdated("Number of query->candidates keys: "+mCandidatesMap.keySet().size()+" queries\n");
		
		// The total counts a candidate once for each query it matches. With count_unique, a
		// HashSet also gives the number of distinct candidates.
		int candidatesCount = 0;
		HashSet<DbEngineCandidate> unique = null;
		if (mConfig.getParameters().getBooleanValue("count_unique", false)) unique = new HashSet<DbEngineCandidate>(); 
		for (DbEngineCandidatesSet candidatesSet : mCandidatesMap.values())
		{
			candidatesCount += candidatesSet.size();
			if (unique!=null) unique.addAll(candidatesSet);
		}
		if (unique!=null)notifyUpdated("Number of query->candidates values: "+candidatesCount+" candidates ("+unique.size()+" unique)\n");
		else notifyUpdated("Number of query->candidates values: "+candidatesCount+"\n");		
	}	
	
	public static String getDefConfigFilename(Class app)
	{
		// The configuration in the user's home directory takes precedence, and the application's
		// config directory is the fallback.
		String filename = MScanSystemTools.getFilePath(MScanSystemTools.getUserHome(), MSCANDB_CONFIG_FILE);
		if (!MScanSystemTools.checkFile(filename))
			filename = MScanSystemTools.getFilePath(MScanSystemTools.getFilePath(MScanSystemTools.getAppDir(app), MSCANDB_CONFIG_DIR), MSCANDB_CONFIG_FILE);	
		return filename;
	}
	
	public static void main(String[] args)
	{
		OptionParser parser = new OptionParser();
		parser.accepts( "config" ).withRequiredArg().ofType( File.class );
		parser.accepts( "gui" );
		try
		{
			OptionSet options = parser.parse(args);
			List<String> filenames = options.nonOptionArguments();
	        final File configFile = options.has("config")?(File)options.valueOf("config" ):null;	        
			// The GUI opens when --gui is given or when no input files are named on the command
			// line.
			if (options.has("gui") || (filenames==null || filenames.size()==0))
		    	EventQueue.invokeLater(new Runnable() 
		    	{
		            @Override
		            public void run() 
		            {
		                MScanDbGUI window = new MScanDbGUI(configFile!=null?configFile.getAbsoluteFile():null);
		                window.mFrame.setVisible(true);
		            }
		        });
			else
			{
				// A null search config makes initialize read the configuration file, or the
				// default one.
				MScanDb2 dbEngine = new MScanDb2(filenames, null,configFile!=null?configFile.getAbsoluteFile():null);	
				dbEngine.start();
			}
		}
		catch(OptionException oe)
		{
			System.out.println("Error: "+oe.getMessage());
		}
			
	}	
}
