/*
 * Checks the target-decoy q-values of FDRTools on hand-made queries. The calls run in this order:
 * setDecoy flags assignments whose proteins start with a decoy prefix, computeQValues builds a
 * table over the queries sorted by score, and setQValues writes each query's q-value back into its
 * assignment. FDRWorkerTest reuses the helpers below.
 */
package ixvevo.ms.fdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

public class FDRToolsTest
{
  /**
   * One query per score, with one assignment of the given proteins ("," separated); a null
   * score gives the N/A assignment.
   */
  static MsMsQuery[] queries(Object... scoresAndProteins)
  {
    // Arguments come in pairs of score and protein, so an odd last argument is ignored.
    MsMsQuery[] queries = new MsMsQuery[scoresAndProteins.length / 2];
    for (int i = 0; i < queries.length; i++)
    {
      Double score = (Double) scoresAndProteins[2 * i];
      MsMsAssignment assignment = new MsMsAssignment(score == null ? "N/A" : "PEPTIDEK", null);
      if (score != null) assignment.setScore(score);
      // Each comma-separated id adds its own protein hit, so one assignment can hold both a target
      // and a decoy protein.
      for (String id : ((String) scoresAndProteins[2 * i + 1]).split(","))
        assignment.addProteinHit(new MsMsProteinHit(id), null, null);
      queries[i] = new MsMsQuery(i + 1);
      queries[i].addAssignment(assignment, false);
    }
    return queries;
  }

  static double[] qValues(MsMsQuery[] queries)
  {
    double[] q = new double[queries.length];
    for (int i = 0; i < q.length; i++)
      q[i] = queries[i].getAssignment().getQValue();
    return q;
  }

  @Test
  public void qValuesOfRankedTargetsAndDecoys()
  {
    MsMsQuery[] queries = queries(20.0, "P3", 50.0, "P1", 30.0, "REV_P1", null, "N/A", 40.0, "P2", 10.0, "DEC_P2");
    FDRConfig config = new FDRConfig();
    FDRTools.setDecoy(queries, new String[] { "REV_", "DEC_" });
    // Row 5 of the table holds the scores in falling order and row 4 the decoy flags, as the
    // asserts below read them.
    double[][] table = FDRTools.computeQValues(queries, config, null, 0);
    FDRTools.setQValues(queries, table, config);

    // decoys/targets at 50, 40, 30, 20, 10: 0, 0, 1/2, 1/3, 2/3; the N/A one is not counted
    assertArrayEquals(new double[] { 50, 40, 30, 20, 10, Double.NEGATIVE_INFINITY }, table[5], 0);
    assertArrayEquals(new double[] { 0, 0, 1, 0, 1, 0 }, table[4], 0);
    // A q-value is the lowest decoy/target ratio at that score or below. At 30 the ratio is 1/2
    // but at 20 it is 1/3, so 30 gets 1/3. The N/A query gets 2/3, the value of the lowest score.
    assertArrayEquals(new double[] { 1 / 3.0, 0, 1 / 3.0, 2 / 3.0, 0, 2 / 3.0 }, qValues(queries), 1e-9);
  }

  @Test
  public void targetAndDecoyPeptidesAndTies()
  {
    MsMsQuery[] queries = queries(50.0, "P1", 40.0, "P2,REV_P2", 40.0, "P3", 30.0, "REV_P4");
    FDRTools.setDecoy(queries, new String[] { "REV_" });
    // P2 and REV_P2 in one assignment give flag 2, neither a plain target nor a plain decoy.
    assertEquals(2, queries[1].getAssignment().getDecoy());

    FDRConfig config = new FDRConfig();
    FDRTools.setQValues(queries, FDRTools.computeQValues(queries, config, null, 0), config);
    // By default that mixed assignment counts as a target: at 30, one decoy over three targets
    // gives 1/3.
    assertArrayEquals(new double[] { 0, 0, 0, 1 / 3.0 }, qValues(queries), 1e-9);

    // counted as decoy, the tie at 40 gives 1/2 to both
    config.setBothDbMethod(2);
    FDRTools.setQValues(queries, FDRTools.computeQValues(queries, config, null, 0), config);
    assertArrayEquals(new double[] { 0, 0.5, 0.5, 1 }, qValues(queries), 1e-9);
  }

  @Test
  public void qValuesOfScoresInInputOrder()
  {
    // Scores 5 T, 4 T, 3 D, 2 D, 1 T give ratios 0, 0, 1/2, 1, 2/3. Taking the minimum from below
    // gives 0, 0, 1/2, 2/3, 2/3, and the result lists these back in input order.
    double[] q = FDRTools.computeQValues(new double[] { 1, 5, 3, 4, 2 }, new int[] { 0, 0, 1, 0, 1 }, new FDRConfig());
    assertArrayEquals(new double[] { 2 / 3.0, 0, 0.5, 0, 2 / 3.0 }, q, 1e-9);
  }
}
