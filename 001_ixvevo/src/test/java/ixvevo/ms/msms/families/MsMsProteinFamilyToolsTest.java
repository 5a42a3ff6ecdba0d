package ixvevo.ms.msms.families;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.Test;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

public class MsMsProteinFamilyToolsTest
{
  /** A sample with one query per peptide, each peptide mapped to its proteins. */
  private static Sample sample(String name, String[][] peptides)
  {
    MsMsQuery[] queries = new MsMsQuery[peptides.length];
    for (int i = 0; i < peptides.length; i++)
    {
      MsMsAssignment assignment = new MsMsAssignment(peptides[i][0], null);
      assignment.setScore(40);
      for (int j = 1; j < peptides[i].length; j++)
      {
        assignment.addProteinHit(new MsMsProteinHit(peptides[i][j]), (AminoAcidSequencePosition) null);
      }
      queries[i] = new MsMsQuery(i + 1);
      queries[i].addAssignment(assignment, false);
    }
    Sample sample = new Sample(name);
    sample.setQueries(queries, true);
    return sample;
  }

  @Test
  public void subsetsAreStrictOverAllSamples()
  {
    // P2 has AK and BK, both also P1's, which has CK too (in the second sample); P3 equals P1.
    Sample s1 = sample("s1", new String[][] {{"AK", "P1", "P2", "P3"}, {"DK", "P4"}});
    Sample s2 = sample("s2", new String[][] {{"BK", "P1", "P2", "P3"}, {"CK", "P1", "P3"}});

    assertEquals("[P2]", new TreeSet<String>(MsMsProteinFamilyTools.getPeptideSubsetProteins(new Sample[] {s1, s2}, null, 0.0, 0.0)).toString());
  }
}
