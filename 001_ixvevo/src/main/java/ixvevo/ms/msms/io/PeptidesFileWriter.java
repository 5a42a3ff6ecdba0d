package ixvevo.ms.msms.io;

import java.io.IOException;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

/**
 * Writes the peptides file that PeptidesFileWriterWorker prepares, tab separated with a header
 * line: the peptide list (one line per peptide query, that is per charge), the MSparky list
 * (sequence, m/z, charge, RT) or the protein list (mFormat 2).
 */
public class PeptidesFileWriter extends MScanTextFileWriter
{
  private PeptidesFileWriterConfig mConfig;


  public PeptidesFileWriter(String filename, PeptidesFileWriterConfig config) throws MScanException
  {
    super(filename);
    mConfig = config;
  }


  /**
   * Writes the file from MsMsProteinHit elements (protein list) or MsMsPeptideHit elements.
   */
  public void write(Vector<?> list) throws MScanException
  {
    openFile(false);
    try
    {
      writeLine(mConfig.mFormat == 2 ? "ID\tName\tGene\tOrganism\tScore\tMass\tPeptides" + (mConfig.mProteinCoverage ? "\tCoverage (%)" : "") + "\tSequences"
        : mConfig.mFormat == 1 ? "Sequence\tm/z\tCharge\tRT"
        : "Sequence\tCalc. mass\tMass\tm/z\tCharge" + (mConfig.mPeptideRt ? "\tRT" : "") + "\tScore\tq-value"
          + (mConfig.mPeptideIp ? "\tpI" : "") + (mConfig.mPeptideRtPred ? "\tPred. RT" : "") + "\tProteins");
      for (Object item : list)
      {
        if (item instanceof MsMsProteinHit)
        {
          writeProtein((MsMsProteinHit) item);
        }
        else
        {
          writePeptide((MsMsPeptideHit) item);
        }
        if (mWorker != null)
        {
          mWorker.incrementProgress((mMaxWorkerProgress - mMinWorkerProgress) / list.size());
        }
      }
    }
    catch (IOException e)
    {
      throw new MScanException("Error while writing peptides file " + mFilename);
    }
    finally
    {
      closeFile();
    }
  }


  private void writePeptide(MsMsPeptideHit peptide) throws IOException
  {
    String sequence = peptide.getSequence(false);

    for (MsMsQuery query : peptide.getQueriesList())
    {
      if (mConfig.mFormat == 1)
      {
        writeLine(sequence + "\t" + query.getMz() + "\t" + query.getCharge() + "\t" + query.getRt());
      }
      else
      {
        writeLine(sequence + "\t" + peptide.getCalcMass() + "\t" + query.getMass() + "\t" + query.getMz() + "\t" + query.getCharge()
          + (mConfig.mPeptideRt ? "\t" + query.getRt() : "") + "\t" + query.getScore() + "\t" + query.getQValue()
          + (mConfig.mPeptideIp ? "\t" + peptide.getCalcPi() : "") + (mConfig.mPeptideRtPred ? "\t" + peptide.getCalcRt() : "")
          + "\t" + String.join(";", peptide.getProteinsList().stream().map(MsMsProteinHit::getId).toList()));
      }
    }
  }


  /**
   * The protein's sequence field holds "score:mass:peptides[:coverage]" (fields of merged
   * proteins joined by "*": the first protein's are written).
   */
  private void writeProtein(MsMsProteinHit protein) throws IOException
  {
    String[] info = protein.getSequence().split("\\*")[0].split(":");

    writeLine(protein.getId() + "\t" + protein.getName() + "\t" + protein.getGene() + "\t" + protein.getOrganism() + "\t"
      + String.join("\t", info) + "\t" + String.join(", ", protein.getPeptides().keySet()));
  }
}
