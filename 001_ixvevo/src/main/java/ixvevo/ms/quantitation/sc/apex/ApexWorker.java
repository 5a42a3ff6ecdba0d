package ixvevo.ms.quantitation.sc.apex;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.ms.quantitation.sc.empai.EmPaiWorker;
import ixvevo.ui.MScanAppFrame;

/**
 * APEX: the protein's spectral count over its expected peptides O (the sum of the detectabilities
 * of its observable peptides, each taken as 1, as emPAI counts them; protein probability 1),
 * normalized over the sample and scaled by the config constant C.
 */
public class ApexWorker extends EmPaiWorker
{
  public ApexWorker(MScanAppFrame parent, Sample[] samples)
  {
    super(parent, samples);
  }

  @Override
  protected double getValue(int observed, double observable)
  {
    return observed / observable;
  }

  @Override
  protected SpectralCountResult createResult()
  {
    return new ApexResult();
  }
}
