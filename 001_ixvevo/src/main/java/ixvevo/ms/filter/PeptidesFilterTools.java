/*
 * Finds peptides whose sequence key is seen with more than one distinct protein id, counting every
 * sample together.
 */
package ixvevo.ms.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;

/**
 * Peptide filters over samples.
 */
public final class PeptidesFilterTools
{
  private PeptidesFilterTools()
  {
  }

  /**
   * The sequence keys of the peptides that belong to more than one protein in the samples.
   */
  public static Set<String> getSharedHash(Sample[] samples)
  {
    Map<String, Set<String>> proteins = new HashMap<String, Set<String>>();
    Set<String> shared = new HashSet<String>();

    for (Sample sample : samples)
    {
      for (MsMsPeptideHit peptide : sample.getPeptides().values())
      {
        // A single map spans all samples, so a key seen with P1 in one sample and P2 in another
        // reaches two ids and counts as shared.
        Set<String> ids = proteins.computeIfAbsent(peptide.getSequenceKey(), k -> new HashSet<String>());
        for (MsMsProteinHit protein : peptide.getProteinsList())
        {
          ids.add(protein.getId());
        }
        // Checked after each peptide; the set drops repeat adds when the key turns up again.
        if (ids.size() > 1)
        {
          shared.add(peptide.getSequenceKey());
        }
      }
    }
    return shared;
  }
}
