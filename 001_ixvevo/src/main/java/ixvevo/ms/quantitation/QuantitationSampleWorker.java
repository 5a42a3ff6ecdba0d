/*
 * Runs the quantitation of one sample as a background calculation: calcValue runs the subclass's
 * computeValues and returns "Done", and the query, peptide and protein filters hand off to the
 * static checks of QuantitationWorker, so each sample applies the same rules as a single-worker
 * run.
 */
package ixvevo.ms.quantitation;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanCalcWorker;

/**
 * Quantifies the proteins of one sample, as one of the threads of a QuantitationWorker2. The
 * filters are those of QuantitationWorker.
 */
public abstract class QuantitationSampleWorker extends MScanCalcWorker
{
  protected Sample mSample = null;

  public QuantitationSampleWorker(MScanAppFrame parent, Sample sample)
  {
    super(parent);
    mSample = sample;
  }

  public abstract void setConfig(QuantitationConfig config);

  protected abstract void computeValues();

  @Override
  public Object calcValue()
  {
    computeValues();
    return "Done";
  }

  protected boolean checkQuery(MsMsQuery query, QuantitationConfig config)
  {
    return QuantitationWorker.checkQuery(query, config);
  }

  protected boolean checkPeptide(MsMsPeptideHit peptide, QuantitationConfig config)
  {
    return QuantitationWorker.checkPeptide(peptide, config);
  }

  /**
   * With shared peptides or subset proteins excluded, the config's shared-peptide and
   * subset-protein sets must be filled first, since the checks read them directly.
   */
  protected boolean checkProtein(MsMsProteinHit protein, QuantitationConfig config)
  {
    return QuantitationWorker.checkProtein(protein, config);
  }
}
