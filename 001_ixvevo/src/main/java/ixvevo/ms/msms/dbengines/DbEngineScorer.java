package ixvevo.ms.msms.dbengines;

import java.util.concurrent.Callable;

import ixvevo.ms.msms.MsMsQuery;

/**
 * Class for scoring an MS/MS query in a multi-thread environment
 */
class DbEngineScorer implements Callable<Double> {
	
	// The DbEngine instance embedding the search
	DbEngine mApp = null;
	// The MS/MS query to score
	MsMsQuery mQuery = null;
	
	// Constructor
	public DbEngineScorer(DbEngine app, MsMsQuery query) {
		mApp = app;
		mQuery = query;
	}
	
	// The actual method invoked to perform the scoring
	@Override
	public Double call() throws Exception {
	
		// This follows the same steps as the single-thread loop. Candidates are cleared only if
		// scoring returns normally.
		mApp.scoreCandidates(mQuery, mApp.getCandidates(mQuery), mApp.preprocessSpectrum(mQuery));
		mApp.clearCandidates(mQuery);
	
		// The result is never used, since scores are stored on the query itself.
		return null;
	}
}
