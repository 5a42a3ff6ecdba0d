package ixvevo.ms.msms.ptmscoring;

import java.util.HashMap;
import java.util.Vector;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.ptmscoring.phosphors.PTMScorePhosphoRs;
import ixvevo.ms.msms.ptmscoring.ptmscan.PTMScorePTMScan;
import ixvevo.ms.msms.ptmscoring.xtandem.PTMScoreXTandem;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

/**
 * The PTMScore class defines a base class for all PTM scoring functions.
 */
public abstract class PTMScore {

    // protected members
    protected String mName = "";
    protected PTMScoreConfig mConfig = null;
    protected AminoAcidSequence mSequence = null;
    protected HashMap<PTM, Integer> mPtmCounts = null;
    protected MsMsQuery mQuery = null;
    protected MsMsSpectrum mSpectrum = null;
    protected Vector<PTMScoreResult> mResults = null;


    /**
     * Class constructor.
     * @param sequence AminoAcidSequence
     * @param ptmCounts HashMap<PTM, Integer>
     * @param query MsMsQuery
     * @param config PTMScoreConfig
     */
    public PTMScore(AminoAcidSequence sequence,
                    HashMap<PTM, Integer> ptmCounts,
                    MsMsQuery query,
                    PTMScoreConfig config) {
        mSequence = sequence;
        mPtmCounts = ptmCounts;
        // Without explicit counts, they are derived from the sequence.
        if (ptmCounts == null) {
            mPtmCounts = mSequence.getPTMTypesCount(true);
        }
        mQuery = query;
        // The spectrum is taken once here, so setting a new spectrum on the query later does not
        // change this score.
        mSpectrum = mQuery.getSpectrum();
        mConfig = config;
    }

    /**
     * Class constructor.
     * @param sequence AminoAcidSequence
     * @param query MsMsQuery
     * @param config PTMScoreConfig
     */
    public PTMScore(AminoAcidSequence sequence,
                    MsMsQuery query,
                    PTMScoreConfig config) {
        this(sequence,  null, query, config);
    }

    /**
     * Class copy constructor.
     * @param ptmScore PTMScore
     */
    public PTMScore(PTMScore ptmScore) {
        this.mName = ptmScore.mName;
        this.mConfig = ptmScore.mConfig;
        this.mQuery = ptmScore.mQuery;
        this.mSpectrum = ptmScore.mSpectrum;
        this.mSequence = ptmScore.mSequence;
        // The PTM counts and results are copied, each result through its own copy constructor.
        // Config, query, spectrum and sequence are shared with the source. The source's counts
        // must be non-null.
        this.mPtmCounts = new HashMap<PTM, Integer> (ptmScore.mPtmCounts);
        if (ptmScore.mResults != null) {
            this.mResults = new Vector<PTMScoreResult> (ptmScore.mResults.size());
            for (PTMScoreResult result : ptmScore.mResults) {
                this.mResults.add(new PTMScoreResult(result));
            }
        }
    }

    /**
     * Returns the PTM score configuration.
     * @return PTMScoreConfig
     */
    public PTMScoreConfig getConfig() {
        return mConfig;
    }

    /**
     * Returns the name of the PTM score.
     * @return String
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the results of the computation.
     * @return Vector<PTMScoreResult>
     */
    public Vector<PTMScoreResult> getResults() {
        return mResults;
    }

    /**
     * Returns the results for a particular sequence.
     * @param index int
     * @return PTMScoreResult
     */
    public PTMScoreResult getResult(int index) {
        PTMScoreResult result = null;

        // An index out of range, or no results at all, gives null rather than an exception.
        if (mResults != null && mResults.size() > 0 &&
            index >= 0 && index < mResults.size()) {
            result = mResults.get(index);
        }
        return result;
    }

    /**
     * Returns the result obtained with the best PTM sequence.
     * @return PTMScoreResult
     */
    public PTMScoreResult getBestResult() {
        // Index 0 is treated as the best result, and getBestScore, getScoreDelta and
        // getBestSequence rely on the same order.
        return getResult(0);
    }

    /**
     * Returns the score for the best PTM scoring combination.
     * @return double
     */
    public double getBestScore() {
        // NaN marks that no results exist, as is the case right after construction.
        double score = Double.NaN;

        if (mResults != null && mResults.size() > 0) {
            score = mResults.get(0).getScore();
        }
        return score;
    }

    /**
     * Returns the score difference between the best and second best PTM scoring
     * combinations.
     * @return double
     */
    public double getScoreDelta() {
        double diffScore = Double.NaN;

        // With fewer than two results this returns 0, not the NaN that getBestScore returns when
        // there are none.
        if (mResults != null && mResults.size() > 1) {
            // Best minus second best, e.g. scores 42.0 and 30.5 give 11.5.
            diffScore = mResults.get(0).getScore() - mResults.get(1).getScore();
        }
        else {
            // fewer than two results
            diffScore = 0d;
        }
        return diffScore;
    }

    /**
     * Returns the PTM sequence of the best PTM scoring combination.
     * @return AminoAcidSequence
     */
    public AminoAcidSequence getBestSequence() {
        AminoAcidSequence sequence = null;

        if (mResults != null && mResults.size() > 0) {
            sequence = mResults.get(0).getSequence();
        }
        return sequence;
    }



    /**
     * Scores all the PTM site combinations for a sequence. The results are
     * stored in PTMScoreResult objects.
     */
    public abstract void computeScores();


    /**
     * Returns a PTM score with a particular scoring function.
     * @param sequence AminoAcidSequence
     * @param query MsMsQuery
     * @param config PTMScoreConfig
     * @return PTMScore
     */
    public static PTMScore getScore(AminoAcidSequence sequence, MsMsQuery query,
                                    PTMScoreConfig config) {
        // An unrecognized scoring code returns null, so callers must check the result.
        PTMScore score = null;

        if (config.getScoring() == PTMScoreConfig.SCORING_PTMSCAN) {
            score = new PTMScorePTMScan(sequence, query, config);
        }
        else if (config.getScoring() == PTMScoreConfig.SCORING_PHOSPHORS) {
            score = new PTMScorePhosphoRs(sequence, query, config);
        }
        else if (config.getScoring() == PTMScoreConfig.SCORING_XTANDEM) {
            score = new PTMScoreXTandem(sequence, query, config);
        }
        return score;
    }

}
