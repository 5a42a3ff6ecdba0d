package ixvevo.ms.msms.families;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import ixvevo.io.MScanTextFileReader;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ui.threads.MScanWorker;

/**
 * Reads and writes the families section of experiment files: one line per family between
 * "<family>" and "</family>", holding id, name and protein ids (comma separated), tab separated.
 */
public final class MsMsProteinFamilyTools
{
  private MsMsProteinFamilyTools()
  {
  }


  /**
   * Reads the families up to "</families>" (the line holding "<families>" has been read). The
   * threshold is not applied: families are stored whole.
   */
  public static LinkedHashMap<String, MsMsProteinFamily> readFamilies(MScanTextFileReader reader, double threshold) throws IOException
  {
    LinkedHashMap<String, MsMsProteinFamily> families = new LinkedHashMap<String, MsMsProteinFamily>();
    MsMsProteinFamily family = null;
    StringTokenizer tokens = null;
    String line = null;

    while ((line = reader.readLine()) != null && !line.startsWith("</families>"))
    {
      if (line.startsWith("<family>"))
      {
        tokens = new StringTokenizer(line.substring(8, line.length() - 9), "\t");
        family = new MsMsProteinFamily(tokens.nextToken(), tokens.nextToken());
        tokens = new StringTokenizer(tokens.nextToken(), ",");
        while (tokens.hasMoreTokens())
        {
          family.addProtein(new MsMsProteinHit(tokens.nextToken()));
        }
        families.put(family.getId(), family);
      }
    }
    return families;
  }


  /**
   * Writes the families section, tags included. The threshold is not applied.
   */
  public static void writeFamilies(MScanTextFileWriter writer, LinkedHashMap<String, MsMsProteinFamily> families, double threshold) throws IOException
  {
    writer.writeLine("<families>");
    for (MsMsProteinFamily family : families.values())
    {
      writer.writeLine("<family>" + family.getId() + "\t" + family.getName() + "\t"
        + String.join(",", family.getProteins().keySet()) + "</family>");
    }
    writer.writeLine("</families>");
  }


  /**
   * The ids of the proteins whose peptides over the samples are all peptides of another protein
   * that has more of them. The worker, if any, advances from minWorkerProgress to maxWorkerProgress.
   */
  public static HashSet<String> getPeptideSubsetProteins(Sample[] samples, MScanWorker worker, double minWorkerProgress, double maxWorkerProgress)
  {
    HashSet<String> subsetProteins = new HashSet<String>();
    HashMap<String, HashMap<String, MsMsPeptideHit>> peptides = new HashMap<String, HashMap<String, MsMsPeptideHit>>();
    LinkedHashMap<String, MsMsProteinHit> proteins = SampleTools.getProteins(samples);

    for (MsMsProteinHit protein : proteins.values())
    {
      peptides.put(protein.getId(), SampleTools.getProteinPeptides(protein, samples));
    }
    if (worker != null)
    {
      worker.mProgress = minWorkerProgress;
      worker.updateProgress();
    }
    for (MsMsProteinHit protein : proteins.values())
    {
      HashMap<String, MsMsPeptideHit> proteinPeptides = peptides.get(protein.getId());

      // Candidates are the proteins of any one of its peptides.
      for (MsMsPeptideHit peptide : proteinPeptides.values())
      {
        for (MsMsProteinHit other : peptide.getProteinsList())
        {
          HashMap<String, MsMsPeptideHit> otherPeptides = peptides.get(other.getId());

          if (otherPeptides != null && otherPeptides.size() > proteinPeptides.size() && otherPeptides.keySet().containsAll(proteinPeptides.keySet()))
          {
            subsetProteins.add(protein.getId());
          }
        }
        break;
      }
      if (worker != null)
      {
        worker.mProgress += (maxWorkerProgress - minWorkerProgress) / proteins.size();
        worker.updateProgress();
      }
    }
    return subsetProteins;
  }
}
