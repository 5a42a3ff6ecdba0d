package ixvevo.ms.msms.dbengines;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.mascot.MascotScoring;
import ixvevo.ms.msms.dbengines.msgf.MSGFScoring;
import ixvevo.ms.msms.dbengines.xtandem.XTandemScoring;

/**
 * Contains constants and methods that relate to the scoring of
 * peptide-spectrum matches (PSMs) performed by various database search 
 * engines.
 *
 */
public final class DbEngineScoring {

	/**
	 * Array holding the names of the supported database search engines.
	 */
	private static final String[] DB_ENGINE_STR = {
		"Mascot",
		"X!Tandem",
		"Sequest",
		"MS-GF+",
		"MScanDb",
		"Andromeda",
		"Other"
	};
	
	/**
	 * No database engine has been used (used as an alternative to one of 
	 * the values below).
	 */
	public static final int DB_ENGINE_NONE = -1;
	
	/**
	 * Constant representing the Mascot database search engine.
	 */
	public static final int DB_ENGINE_MASCOT = 0;
	
	/**
	 * Constant representing the X! Tandem database search engine.
	 */
	public static final int DB_ENGINE_XTANDEM = 1;
	
	/**
	 * Constant representing the Sequest database search engine.
	 */
	public static final int DB_ENGINE_SEQUEST = 2;
	
	/**
	 * Constant representing the MS-GF+ database search engine.
	 */
	public static final int DB_ENGINE_MSGF = 3;
	
	/**
	 * Constant representing the MScanDb database search engine.
	 */
	public static final int DB_ENGINE_MSCANDB = 4;
	
	/**
	 * Constant representing the Andromeda database search engine.
	 */
	public static final int DB_ENGINE_ANDROMEDA = 5;
	
	/**
	 * Constant representing a database search engine other than any of
	 * the supported database search engines.
	 */
	public static final int DB_ENGINE_OTHER = 6;
		
	/**
	 * Array holding the names of the supported score types.
	 */
	private static final String[] SCORE_STR = {
		"score",
		"scoreMIT",
		"scoreMHT",
		"scoreMMT",
		"score \u0394", 
		"E-value",
		"q-value",
		"PEP",
	};
	
	/**
	 * A score is not applicable (used as an alternative to one of the
	 * values below).
	 */
	public static final int SCORE_NONE = -1;
		
	/**
	 * Constant representing the standard score.
	 */
	public static final int SCORE_STANDARD = 0;
	
	/**
	 * Constant representing the score minus the MIT (minimal identity
	 * threshold) score threshold.
	 */
	public static final int SCORE_MIT = 1;
	
	/**
	 * Constant representing the score minus the MHT (minimal homology 
	 * threshold) score threshold.
	 */
	public static final int SCORE_MHT = 2;
	
	/**
	 * Constant representing the score minus the MMT (minimal MS matching
	 * threshold) score threshold.
	 */
	public static final int SCORE_MMT = 3;
	
	/**
	 * Constant representing the score difference between the best score 
	 * and the next best score.
	 */
	public static final int SCORE_DELTA = 4;
	
	/**
	 * Constant representing the expectation value (E-value) of a 
	 * peptide-spectrum match.
	 */
	public static final int SCORE_EVALUE = 5;
	
	/**
	 * Constant representing the q-value of a peptide-spectrum match.
	 */
	public static final int SCORE_QVALUE = 6;
	
	/**
	 * Constant representing the posterior error probability (PEP) of a 
	 * peptide-spectrum match.
	 */
	public static final int SCORE_PEP = 7;
	
	/**
	 * Array holding the names of the supported score thresholds.
	 */
	private static final String[] SCORE_THR_STR = {
		"MIT",
		"MHT",
		"MMT"
	};
	
	/**
	 * Constant representing the MIT (minimal identity threshold) score 
	 * threshold.
	 */
	public static final int SCORE_THR_MIT = 0;
	
	/**
	 * Constant representing the MHT (minimal homology threshold) score 
	 * threshold.
	 */
	public static final int SCORE_THR_MHT = 1;
	
	/**
	 * Constant representing the MMT (minimal MS matching threshold) 
	 * score threshold.
	 */
	public static final int SCORE_THR_MMT = 2;
	
	/**
	 * Array holding the names of the supported protein score types.
	 */
	private static final String[] PROT_SCORE_STR = {
		"score",
		"PEP"
	};
	
	/**
	 * Prefix value (100) added to protein scoring constants to 
	 * distinguish protein scores from peptide scores.
	 */
	public static final int PROT_SCORE = 100;
	
	/**
	 * A protein score is not applicable (used as an alternative to one 
	 * of the values below).
	 */
	public static final int PROT_SCORE_NONE = PROT_SCORE - 1;
		
	/**
	 * Constant representing the standard protein score.
	 */
	public static final int PROT_SCORE_STANDARD = PROT_SCORE;
	
	/**
	 * Constant representing the posterior error probability (PEP) value
	 * of the protein.
	 */
	public static final int PROT_SCORE_PEP = PROT_SCORE + 1;
	
	/**
	 * Default not applicable score.
	 */
	public static final double NA = -100001;
	
	/**
	 * Default not applicable score threshold.
	 */
	public static final double THR_NA = -1;
	
	/**
	 * Default peptide and protein score precision.
	 */
	public static final int SCORE_PRECISION = 2;
	
	/**
	 * Default precision of probability-based scores.
	 */
	public static final int PROB_SCORE_PRECISION = 8;
	
	/**
	 * Significance levels for fragment ions, ordered from not significant to significant and used
	 * in scoring.
	 */
	public static final int IONS_NOT_SIGNIFICANT = 0; // fragment ions not marked as significant
	public static final int IONS_SIGNIFICANT_NOT_SCORING = 1; // fragment ions marked as significant
	public static final int IONS_SIGNIFICANT_AND_SCORING = 2; // fragment ions marked as significant and included in the scoring method
		
	/**
	 * Ion type codes are offsets from A_ION and skip 1, 4 and 7, so the values are not
	 * consecutive.
	 */
	public static final int A_ION = 0;
	public static final int A_DOUBLE_ION = A_ION + 2;
	public static final int B_ION = A_ION + 3;
	public static final int B_DOUBLE_ION = A_ION + 5;
	public static final int Y_ION = A_ION + 6;
	public static final int Y_DOUBLE_ION = A_ION + 8;
	public static final int C_ION = A_ION + 9;
	public static final int C_DOUBLE_ION = A_ION + 10;
	public static final int X_ION = A_ION + 11;
	public static final int X_DOUBLE_ION = A_ION + 12;
	public static final int Z_ION = A_ION + 13;
	public static final int Z_DOUBLE_ION = A_ION + 14;
	public static final int ZH_ION = A_ION + 15;
	public static final int ZH_DOUBLE_ION = A_ION + 16;
	public static final int ZH2_ION = A_ION + 17;
	public static final int ZH2_DOUBLE_ION = A_ION + 18;
	
	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private DbEngineScoring() {
	}
	
	/**
	 * Returns null for any value outside 0..6, including DB_ENGINE_NONE.
	 */
	public static String getDbEngineName(int dbEngine) {
		String name = null;
		
		if((dbEngine >= 0) &&  (dbEngine < DB_ENGINE_STR.length)) {
			name = DB_ENGINE_STR[dbEngine];
		}
		
		return name;
	}
	
	/**
	 * Matches without regard to case. A null or unknown name maps to the last entry, "Other"
	 * (DB_ENGINE_OTHER), never to DB_ENGINE_NONE, so "Other" must stay last in DB_ENGINE_STR.
	 */
	public static int getDbEngineIndex(String name) {
		int dbEngine = DB_ENGINE_STR.length - 1;
		
		if(name != null) {
			for(int i = 0; i < DB_ENGINE_STR.length; i++) {
				if(DB_ENGINE_STR[i].toLowerCase().equals(name.toLowerCase())) {
					dbEngine = i;
					break;
				}
			}
		}
		
		return dbEngine;
	}
	
	/**
	 * Returns the internal array itself, so callers must not write into it.
	 */
	public static String[] getDbEngineNames() {
		return DB_ENGINE_STR;
	}
	
	/**
	 * Matches without regard to case and returns SCORE_NONE for an unknown name. A null name
	 * throws NullPointerException.
	 */
	public static int getScoreIndex(String name) {
		int score = DbEngineScoring.SCORE_NONE;
		
		for(int i = 0; i < SCORE_STR.length; i++) {
			if(SCORE_STR[i].toLowerCase().equals(name.toLowerCase())) {
				score = i;
				break;
			}
		}
		
		return score;
	}
	
	public static String getScoreName(int scoreMethod) {
		String name = null;
		
		if((scoreMethod >= 0) &&  (scoreMethod < SCORE_STR.length)) {
			name = SCORE_STR[scoreMethod];
		}
		
		return name;
	}
	
	public static String[] getScoreNames() {
		return SCORE_STR;
	}
	
	/**
	 * Without q-value and PEP, the last two entries are dropped into a new array, so q-value and
	 * PEP must stay last in SCORE_STR. With them, the shared internal array is returned.
	 */
	public static String[] getScoreNames(boolean withQValueAndPEP) {
		String[] names = null;
		
		if(!withQValueAndPEP) {
			names = new String[SCORE_STR.length - 2];
			
			for(int i = 0; i < names.length; i++) {
				names[i] = SCORE_STR[i];
			}
			
		} else {
			names = SCORE_STR;
		}
		
		return names;
	}
	
	/**
	 * An unknown name falls back to SCORE_THR_MIT, because there is no "none" threshold. A null
	 * name throws NullPointerException.
	 */
	public static int getScoreThresholdIndex(String name) {
		int scoreThr = SCORE_THR_MIT;
		
		for(int i = 0; i < SCORE_THR_STR.length; i++) {
			if(SCORE_THR_STR[i].toLowerCase().equals(name.toLowerCase())) {
				scoreThr = i;
				break;
			}
		}
		
		return scoreThr;
	}
	
	public static String getScoreThresholdName(int scoreThrMethod) {
		String name = null;
		
		if((scoreThrMethod >= 0) &&  (scoreThrMethod < SCORE_THR_STR.length)) {
			name = SCORE_THR_STR[scoreThrMethod];
		}
		
		return name;
	}
	
	public static String[] getScoreThresholdNames() {
		return SCORE_THR_STR;
	}
		
	/**
	 * The result is offset by PROT_SCORE, so "score" gives 100. An unknown name gives
	 * PROT_SCORE_NONE (99).
	 */
	public static int getProtScoreIndex(String name) {
		int score = DbEngineScoring.PROT_SCORE_NONE;
		
		for(int i = 0; i < PROT_SCORE_STR.length; i++) {
			if(PROT_SCORE_STR[i].toLowerCase().equals(name.toLowerCase())) {
				score = i + DbEngineScoring.PROT_SCORE;
				break;
			}
		}
		
		return score;
	}
	
	public static String getProtScoreName(int scoreMethod) {
		String name = null;
		
		// protein score constants are offset by PROT_SCORE
		scoreMethod -= DbEngineScoring.PROT_SCORE;
		
		if((scoreMethod >= 0) &&  (scoreMethod < PROT_SCORE_STR.length)) {
			name = PROT_SCORE_STR[scoreMethod];
		}
		
		return name;
	}
	
	public static String[] getProtScoreNames() {
		return PROT_SCORE_STR;
	}
	
	/**
	 * Without PEP, the last entry of PROT_SCORE_STR is dropped into a new array. With PEP, the
	 * shared internal array is returned.
	 */
	public static String[] getProtScoreNames(boolean withPEP) {
		String[] names = null;
		
		if(!withPEP) {
			names = new String[PROT_SCORE_STR.length - 1];
			
			for(int i = 0; i < names.length; i++) {
				names[i] = PROT_SCORE_STR[i];
			}
			
		} else {
			names = PROT_SCORE_STR;
		}
		
		return names;
	}
	
	/**
	 * Statistical scores are lower-is-better. isSignificant uses this to reverse its comparison.
	 */
	public static boolean isStatScore(int scoreMethod) {
		if((scoreMethod == DbEngineScoring.SCORE_PEP) 
				|| (scoreMethod == DbEngineScoring.SCORE_QVALUE) 
				|| (scoreMethod == DbEngineScoring.SCORE_EVALUE) 
				|| (scoreMethod == DbEngineScoring.PROT_SCORE_PEP)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Methods not listed here, such as MIT, MHT, MMT, delta and PROT_SCORE_STANDARD, get a
	 * threshold of 0.
	 */
	public static double getDefaultScoreThreshold(int scoreMethod) {
		double threshold = 0;
		
		switch(scoreMethod) {
		case DbEngineScoring.SCORE_STANDARD:
			threshold = 20;
			break;
		case DbEngineScoring.SCORE_EVALUE:
		case DbEngineScoring.SCORE_PEP:
		case DbEngineScoring.PROT_SCORE_PEP:
			threshold = 0.05;
			break;
		case DbEngineScoring.SCORE_QVALUE:
			threshold = 0.01;
			break;
		}
		
		return threshold;
	}
	
	/**
	 * Methods not listed here are unbounded at both ends.
	 */
	public static double[] getScoreLimits(int scoreMethod) {
		double[] limits = new double[]{Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
		
		switch(scoreMethod) {
		case DbEngineScoring.SCORE_STANDARD:
		case DbEngineScoring.SCORE_EVALUE:
			limits = new double[]{0, Double.POSITIVE_INFINITY};
			break;
		case DbEngineScoring.SCORE_QVALUE:
		case DbEngineScoring.SCORE_PEP:
		case DbEngineScoring.PROT_SCORE_PEP:
			limits = new double[]{0, 1};
			break;
		}
		
		return limits;
	}
	
	/**
	 * Returns NA when the query or assignment is null or the method is not listed. The
	 * threshold-relative scores subtract only when the score is not NA, so the sentinel never
	 * becomes an ordinary number. For example, a score of 45 with an MIT of 30 gives 15.
	 */
	public static double getScore(MsMsQuery query, MsMsAssignment assignment, int scoreMethod) {
		double score = NA;
		
		if((query != null) && (assignment != null)) {
			switch(scoreMethod) {
			case SCORE_STANDARD:
				score = assignment.getScore();
				break;
			case SCORE_DELTA:
				score = assignment.getScoreDelta();
				break;
			case SCORE_QVALUE:
				score = assignment.getQValue();
				break;
			case SCORE_EVALUE:
				score = assignment.getEValue();
				break;
			case SCORE_PEP:
				score = assignment.getPEP();
				break;
			case SCORE_MIT:
				score = assignment.getScore();
				
				if(score != NA) {
					// An MIT equal to THR_NA counts as 0, so the raw score is returned.
					score -= (query.getMIT() != THR_NA) ? query.getMIT() : 0;
				}
				
				break;
			case SCORE_MHT:
				score = assignment.getScore();
				
				// falls back to MIT when MHT is not available
				if(score != NA) {
					score -= (query.getMHT() != THR_NA) ? query.getMHT() : (query.getMIT() != THR_NA) ? query.getMIT() : 0;
				}
				
				break;
			case SCORE_MMT:
				score = assignment.getScore();
				
				if(score != NA) {
					score -= query.getMMT();	
				}
				
				break;
			}
		}
		
		return score;
	}
	
	/**
	 * Returns NA for a null hit or for any method other than the two protein scores.
	 */
	public static double getScore(MsMsProteinHit proteinHit, int scoreMethod) {
		double score = NA;
		
		if(proteinHit != null) {
			switch(scoreMethod) {
			case PROT_SCORE_STANDARD:
				score = proteinHit.getScore();
				break;
			case PROT_SCORE_PEP:
				score = proteinHit.getPEP();
				break;
			}
		}
		
		return score;
	}
	
	/**
	 * Returns THR_NA for a null query or an unknown threshold method.
	 */
	public static double getScoreThreshold(MsMsQuery query, int scoreThresholdMethod) {
		double scoreThreshold = THR_NA;
		
		if(query != null) {
			switch(scoreThresholdMethod) {
			case SCORE_THR_MIT:
				scoreThreshold = query.getMIT();
				break;
			case SCORE_THR_MHT:
				scoreThreshold = query.getMHT();
				break;
			case SCORE_THR_MMT:
				scoreThreshold = query.getMMT();
				break;
			}
		}
		
		return scoreThreshold;
	}
	
	/**
	 * SCORE_NONE accepts everything, even an NA score. Otherwise NA is never significant. Both
	 * comparisons include the threshold: a score of 20 against 20 passes, and a PEP of 0.05
	 * against 0.05 passes.
	 */
	public static boolean isSignificant(double score, int scoreMethod, double scoreThreshold) {
		boolean result = false;
		
		if(scoreMethod == SCORE_NONE) {
			result = true;
			
		} else {
			if(score == NA) {
				result = false;
			} else {
				if(!isStatScore(scoreMethod)) {
					result = (score >= scoreThreshold);
				} else {
					result = (score <= scoreThreshold);
				}
			}
		}
		
		return result;
	}
	
	public static boolean isSignificant(MsMsQuery query, MsMsAssignment assignment, int scoreMethod, double scoreThreshold) {
		return (isSignificant(getScore(query, assignment, scoreMethod), scoreMethod, scoreThreshold));
	}
	
	/**
	 * The query must not be null. A query with no assignment is not significant.
	 */
	public static boolean isSignificant(MsMsQuery query, int scoreMethod, double scoreThreshold) {
		boolean result = false;
		
		MsMsAssignment assignment = null;
		
		if((assignment = query.getAssignment()) != null) {
			result = (isSignificant(getScore(query, assignment, scoreMethod), scoreMethod, scoreThreshold));
		}
		
		return result;
	}
	
	public static boolean isSignificant(MsMsProteinHit proteinHit, int scoreMethod, double scoreThreshold) {
		boolean result = false;
		
		result = (isSignificant(getScore(proteinHit, scoreMethod), scoreMethod, scoreThreshold));
		
		return result;
	}
	
	/**
	 * Only the first query of the peptide decides, and an NA peptide is never significant.
	 */
	public static boolean isSignificant(MsMsPeptideHit peptide, int scoreMethod, double scoreThreshold) {
		if(peptide.isNA()) {
			return false;
		} else {
			return isSignificant(peptide.getQuery(0), scoreMethod, scoreThreshold);
		}
	}
	
	public static int getSignificantPeptidesCount(Vector<MsMsPeptideHit> peptidesList, int method, double threshold) {
		int significantCount = 0;
		
		for(int i = 0; i < peptidesList.size(); i++) {
			if(isSignificant(peptidesList.get(i), method, threshold)) {
				significantCount++;
			}
		}
		
		return significantCount;
	}
	
	public static int getSignificantPeptidesCount(LinkedHashMap<String, MsMsPeptideHit> peptidesList, int method, double threshold) {
		int significantCount = 0;
		
		Iterator<Map.Entry<String, MsMsPeptideHit>> iterator = null;
		
		iterator = peptidesList.entrySet().iterator();
		
		while(iterator.hasNext()) {
			if(isSignificant(iterator.next().getValue(), method, threshold)) {
				significantCount++;
			}
		}
		
		return significantCount;
	}
	
	/**
	 * A null array counts 0, and null elements are skipped.
	 */
	public static int getSignificantQueriesCount(MsMsQuery[] queries, int scoreMethod, double scoreThreshold) {
		int counter = 0;
		
		if(queries != null) {
			for(int i = 0; i < queries.length; i++) {
				if((queries[i] != null) 
					&& isSignificant(queries[i], scoreMethod, scoreThreshold)) {
					counter++;
				}
			}
		} else {
			return counter;
		}
		
		return counter;
	}
	
	/**
	 * Counts first, then fills with the same test, so the array is sized exactly to the matches.
	 */
	public static MsMsQuery[] getSignificantQueries(MsMsQuery[] queries, int scoreMethod, double scoreThreshold) {
		MsMsQuery[] significantQueries = null;
		int significantCount = -1;
		int counter = 0;
		
		if((significantCount = getSignificantQueriesCount(queries, scoreMethod, scoreThreshold)) >= 0) {
			significantQueries = new MsMsQuery[significantCount];
			
			for(int i = 0; i < queries.length; i++) {
				if((queries[i] != null) 
					&& isSignificant(queries[i], scoreMethod, scoreThreshold)) {
					significantQueries[counter++] = queries[i];
				}
			}
		} else {
			return significantQueries;
		}
		
		return significantQueries;
	}
	
	/**
	 * The array and every element must be non-null.
	 */
	public static int getAssignmentsCount(MsMsQuery[] queries) {
		int assignmentsCount = 0;
		
		for(int i = 0; i < queries.length; i++) {
			assignmentsCount += queries[i].getAssignmentsCount();
		}
		
		return assignmentsCount;
	}
	
	/**
	 * MScanDb reuses Mascot protein scoring. Sequest, Andromeda, Other and NA proteins score 0.
	 */
	public static double computeProteinScore(MsMsProteinHit proteinHit, int dbEngine) {
		double score = 0;
		
		if(!proteinHit.isNA()) {
			
			if(dbEngine == DbEngineScoring.DB_ENGINE_MASCOT) {
				score = MascotScoring.computeProteinScore(proteinHit);
			} else if(dbEngine == DbEngineScoring.DB_ENGINE_MSCANDB) {
				score = MascotScoring.computeProteinScore(proteinHit);
			} else if(dbEngine == DbEngineScoring.DB_ENGINE_XTANDEM) {
				score = XTandemScoring.computeProteinScore(proteinHit);
			} else if(dbEngine == DbEngineScoring.DB_ENGINE_MSGF) {
				score = MSGFScoring.computeProteinScore(proteinHit);
			}
		}
		
		return score;
	}
	
	public static double computeProteinScore(HashMap<String, MsMsPeptideHit> peptidesMap, int dbEngine) {
		double score = 0;
		
		if(dbEngine == DbEngineScoring.DB_ENGINE_MASCOT) {
			score = MascotScoring.computeProteinScore(peptidesMap);
		} else if(dbEngine == DbEngineScoring.DB_ENGINE_MSCANDB) {
			score = MascotScoring.computeProteinScore(peptidesMap);
		} else if(dbEngine == DbEngineScoring.DB_ENGINE_XTANDEM) {
			score = XTandemScoring.computeProteinScore(peptidesMap);
		} else if(dbEngine == DbEngineScoring.DB_ENGINE_MSGF) {
			score = MSGFScoring.computeProteinScore(peptidesMap);
		}
		
		return score;
	}
	
	/**
	 * Overwrites each hit's score in place. Elements must be non-null.
	 */
	public static void computeProteinScores(Collection<MsMsProteinHit> proteinHits, int dbEngine) {
		MsMsProteinHit currentProtein = null;
		
		Iterator<MsMsProteinHit> it = proteinHits.iterator();
		
		while(it.hasNext()) {
			currentProtein = it.next();
			currentProtein.setScore(computeProteinScore(currentProtein, dbEngine));
		}
	}
}
