/*
 * Builds samples from hand-made queries and checks how Sample.setQueries collects first-rank
 * peptides and proteins. It also checks how Experiment and SampleTools select samples by group and
 * sample index, where -1 stands for all. Each assignment gets a score and one protein hit.
 */
package ixvevo.ms.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.LinkedHashMap;

import org.junit.Test;

import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

public class SampleTest
{
  private static MsMsAssignment assignment(String sequence, double score, String protein)
  {
    MsMsAssignment assignment = new MsMsAssignment(sequence, null);
    assignment.setScore(score);
    assignment.addProteinHit(new MsMsProteinHit(protein), (AminoAcidSequencePosition) null);
    return assignment;
  }

  private static MsMsQuery query(int nr, MsMsAssignment... assignments)
  {
    MsMsQuery query = new MsMsQuery(nr);
    for (MsMsAssignment assignment : assignments)
    {
      query.addAssignment(assignment, false);
    }
    return query;
  }

  @Test
  public void scanTakesFirstRankTiesAndMergesProteinsById()
  {
    Sample sample = new Sample("s");
    // Query 1 has two PSMs tied at score 40 and one at 10. Slot 1 is null, as for a query that was
    // not read.
    sample.setQueries(new MsMsQuery[] {
      query(1, assignment("PEPTIDEK", 40, "P1"), assignment("PEPTLDEK", 40, "P2"), assignment("OTHERK", 10, "P3")),
      null, query(3, assignment("PEPTIDEK", 30, "P1"))}, true);

    // Only the tied top rank counts: OTHERK at 10 and its protein P3 are left out, and the keys
    // keep insertion order.
    assertEquals("[PEPTIDEK, PEPTLDEK]", sample.getPeptides().keySet().toString());
    assertEquals("[P1, P2]", sample.getProteins().keySet().toString());
    // PEPTIDEK is first rank in queries 1 and 3, so it has 2 queries. Its P1 is the same object as
    // the sample's, not a separate hit per assignment.
    assertEquals(2, sample.getPeptides().get("PEPTIDEK").getQueriesCount());
    assertSame(sample.getProtein("P1"), sample.getPeptides().get("PEPTIDEK").getProtein("P1"));
    assertEquals(30, sample.getQueries()[2].getScore(), 0);
    // The null slot counts in getQueriesCount, but getQueries(true) leaves it out: 3 against 2.
    assertEquals(3, sample.getQueriesCount());
    assertEquals(2, sample.getQueries(true).length);
  }

  @Test
  public void minusOneSelectsAllGroupsOrSamples()
  {
    Experiment experiment = new Experiment("e");
    for (int g = 0; g < 2; g++)
    {
      SamplesGroup group = new SamplesGroup("g" + g);
      for (int s = 0; s < 2; s++)
      {
        Sample sample = new Sample("s" + g + s);
        // Sample s<g><s> gets peptide PEPTIDE<g> from protein P<s>, so only the second sample of
        // each group holds P1.
        sample.setQueries(new MsMsQuery[] {query(1, assignment("PEPTIDE" + g, 20, "P" + s))}, true);
        group.addSample(sample);
      }
      experiment.addGroup(group);
    }
    // Two groups of two samples: -1, -1 selects all 4.
    assertEquals(4, experiment.getSamplesCount(-1, -1));
    assertEquals("s10 s11", experiment.getSamples(1, -1)[0].getName() + " " + experiment.getSamples(1, -1)[1].getName());
    assertSame(experiment.getSample(1, 0), experiment.getSamples(1, 0)[0]);

    LinkedHashMap<String, MsMsPeptideHit> peptides = new LinkedHashMap<String, MsMsPeptideHit>();
    // In group 1 with all its samples, only s11 has P1, so its PEPTIDE1 hit object is the one
    // collected into the map.
    experiment.getPeptides(peptides, new MsMsProteinHit("P1"), 1, -1);
    assertSame(experiment.getSample(1, 1).getPeptides().get("PEPTIDE1"), peptides.get("PEPTIDE1"));
    // Group 1, sample 1 gives the title parts e, g1 and s11 joined by " - ".
    assertEquals("e - g1 - s11", SampleTools.getFrameTitle("", experiment, 1, 1));
  }
}
