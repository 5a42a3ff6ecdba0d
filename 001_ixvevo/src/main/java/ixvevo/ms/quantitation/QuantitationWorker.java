package ixvevo.ms.quantitation;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

/**
 * Quantifies the proteins of all samples in one worker. Subclasses supply the config and
 * computeValues; the filters below decide which queries, peptides and proteins take part.
 */
public abstract class QuantitationWorker extends MScanWorker
{
  protected Sample[] mSamples = null;

  public QuantitationWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent);
    mSamples = samples;
  }

  public abstract void setConfig(QuantitationConfig config);

  public abstract QuantitationConfig getConfig();

  protected abstract void computeValues();

  @Override
  public Object construct()
  {
    computeValues();
    return "Done";
  }

  @Override
  public void finished()
  {
    finishThread();
  }

  public void finishThread()
  {
    updateProgress("Done...", 100);
    resetConfig();
    notifyFinished();
  }

  /**
   * Drops the shared peptide and subset protein caches of the run.
   */
  protected void resetConfig()
  {
    getConfig().mSharedPeptidesHash = null;
    getConfig().mSubsetProteinsSet = null;
  }

  /**
   * The query's best assignment passes the score filter (none with SCORE_NONE).
   */
  protected static boolean checkQuery(MsMsQuery query, QuantitationConfig config)
  {
    return config.getScoreMethod() == DbEngineScoring.SCORE_NONE || query.isSignificant(config.getScoreMethod(), config.getScoreThreshold());
  }

  /**
   * The peptide passes the score filter and, when shared peptides are excluded, belongs to one
   * protein only.
   */
  protected static boolean checkPeptide(MsMsPeptideHit peptide, QuantitationConfig config)
  {
    return (config.getScoreMethod() == DbEngineScoring.SCORE_NONE || peptide.isSignificant(config.getScoreMethod(), config.getScoreThreshold()))
        && !(config.isExcludeSharedPeptides() && config.mSharedPeptidesHash.contains(peptide.getSequenceKey()));
  }

  /**
   * The protein is not an excluded subset protein and has at least the minimum count of passing
   * peptides.
   */
  protected static boolean checkProtein(MsMsProteinHit protein, QuantitationConfig config)
  {
    int count = 0;

    if (config.isExcludeSubsetProteins() && config.mSubsetProteinsSet.contains(protein.getId()))
    {
      return false;
    }
    for (MsMsPeptideHit peptide : protein.getPeptides().values())
    {
      if (checkPeptide(peptide, config))
      {
        count++;
      }
    }
    return count >= config.getMinPeptidesCount();
  }
}
