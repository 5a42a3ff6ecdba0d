package ixvevo.ms.exp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import ixvevo.ms.mass.AminoAcidSequenceTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

/**
 * Proteins and peptides over several samples (the first object found stands for an id or a
 * sequence key), and a few per-sample updates.
 */
public final class SampleTools
{
  private SampleTools()
  {
  }


  public static LinkedHashMap<String, MsMsProteinHit> getProteins(Sample[] samples)
  {
    LinkedHashMap<String, MsMsProteinHit> proteins = new LinkedHashMap<String, MsMsProteinHit>();

    for (Sample sample : samples)
    {
      for (Map.Entry<String, MsMsProteinHit> entry : sample.getProteins().entrySet())
      {
        proteins.putIfAbsent(entry.getKey(), entry.getValue());
      }
    }
    return proteins;
  }


  public static LinkedHashMap<String, MsMsPeptideHit> getPeptides(Sample[] samples)
  {
    LinkedHashMap<String, MsMsPeptideHit> peptides = new LinkedHashMap<String, MsMsPeptideHit>();

    for (Sample sample : samples)
    {
      for (Map.Entry<String, MsMsPeptideHit> entry : sample.getPeptides().entrySet())
      {
        peptides.putIfAbsent(entry.getKey(), entry.getValue());
      }
    }
    return peptides;
  }


  /**
   * The protein (by id) of each sample, null where a sample lacks it.
   */
  public static MsMsProteinHit[] getProteinInSamples(MsMsProteinHit protein, Sample[] samples)
  {
    MsMsProteinHit[] proteins = new MsMsProteinHit[samples.length];

    for (int i = 0; i < samples.length; i++)
    {
      proteins[i] = samples[i].getProtein(protein);
    }
    return proteins;
  }


  /**
   * The peptides of the protein over the samples, by sequence key.
   */
  public static HashMap<String, MsMsPeptideHit> getProteinPeptides(MsMsProteinHit protein, Sample[] samples)
  {
    LinkedHashMap<String, MsMsPeptideHit> peptides = new LinkedHashMap<String, MsMsPeptideHit>();

    for (MsMsProteinHit sampleProtein : getProteinInSamples(protein, samples))
    {
      if (sampleProtein != null)
      {
        for (Map.Entry<String, MsMsPeptideHit> entry : sampleProtein.getPeptides().entrySet())
        {
          peptides.putIfAbsent(entry.getKey(), entry.getValue());
        }
      }
    }
    return peptides;
  }


  public static Vector<MsMsPeptideHit> getProteinPeptidesList(MsMsProteinHit protein, Sample[] samples)
  {
    return new Vector<MsMsPeptideHit>(getProteinPeptides(protein, samples).values());
  }


  /**
   * Sets the coverage of each protein hit whose sequence is known.
   */
  public static void updateProteinsCoverage(Sample[] samples, Map<String, Protein> proteinsInfo)
  {
    Protein protein = null;

    for (Sample sample : samples)
    {
      for (MsMsProteinHit proteinHit : sample.getProteins().values())
      {
        if ((protein = proteinsInfo.get(proteinHit.getId())) != null && protein.hasSequence())
        {
          proteinHit.setCoverage(AminoAcidSequenceTools.getCoveragePercent(protein.getSequence(), proteinHit.getPeptides()));
        }
      }
    }
  }


  /**
   * Sets the sample's RT range to the lowest and highest query RT.
   */
  public static void updateRtRange(Sample sample)
  {
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;

    for (MsMsQuery query : sample.getQueries(true))
    {
      min = Math.min(min, query.getRt());
      max = Math.max(max, query.getRt());
    }
    if (min <= max)
    {
      sample.setRtRange(0, min);
      sample.setRtRange(1, max);
    }
  }


  /**
   * prefix, then the experiment name, the group name (group not -1) and the sample name (sample
   * not -1), joined by " - ".
   */
  public static String getFrameTitle(String prefix, Experiment experiment, int group, int sample)
  {
    StringBuilder title = new StringBuilder(prefix).append(experiment.getName());

    if (group != -1)
    {
      title.append(" - ").append(experiment.getGroup(group).getName());
      if (sample != -1)
      {
        title.append(" - ").append(experiment.getSample(group, sample).getName());
      }
    }
    return title.toString();
  }
}
