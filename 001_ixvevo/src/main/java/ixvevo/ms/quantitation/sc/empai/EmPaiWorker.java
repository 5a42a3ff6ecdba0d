package ixvevo.ms.quantitation.sc.empai;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.ms.quantitation.sc.nsaf.NsafWorker;
import ixvevo.ui.MScanAppFrame;

/**
 * emPAI = 10^(Nobs/Nobsbl) - 1, Nobs the protein's observed count and Nobsbl its observable
 * peptides: those of the in silico digest of its sequence (config proteins map) without missed
 * cleavages, in the precursor mass range of the sample. NaN when there are none.
 */
public class EmPaiWorker extends NsafWorker
{
  // digest settings of the sample being processed: samples may run in parallel threads
  private final ThreadLocal<SpectralCountConfig> mSampleConfig = new ThreadLocal<SpectralCountConfig>();

  public EmPaiWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent, samples);
  }

  @Override
  protected void preProcessing(Sample sample)
  {
    SpectralCountConfig config = new SpectralCountConfig(mConfig.mAlgorithm);
    double[] range = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};

    for (MsMsQuery query : sample.getQueries(true))
    {
      range[0] = Math.min(range[0], query.getMass());
      range[1] = Math.max(range[1], query.getMass());
    }
    config.mDigestConfig.mEnzyme = mConfig.mDigestConfig.mEnzyme;
    config.mDigestConfig.mFixedPTMs = mConfig.mDigestConfig.mFixedPTMs;
    config.mDigestConfig.mMassRange = range;
    config.mDigestConfig.mMissedCleavages = 0;
    mSampleConfig.set(config);
    super.preProcessing(sample);
  }

  @Override
  protected double getValue(MsMsProteinHit proteinHit)
  {
    double observable = getObservableCount(proteinHit);

    return observable > 0 ? getValue(getObservedCount(proteinHit, mConfig), observable) : Double.NaN;
  }

  protected double getValue(int observed, double observable)
  {
    return Math.pow(10, observed / observable) - 1;
  }

  protected double getObservableCount(MsMsProteinHit proteinHit)
  {
    Protein protein = mConfig.mProteinsMap.get(proteinHit.getId());

    return (protein != null && protein.hasSequence()) ? digetsProtein(protein, mSampleConfig.get()).size() : 0;
  }

  @Override
  protected SpectralCountResult createResult()
  {
    return new EmPaiResult();
  }
}
