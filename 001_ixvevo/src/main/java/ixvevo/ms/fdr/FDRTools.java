package ixvevo.ms.fdr;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ui.threads.MScanWorker;

/**
 * Target-decoy q-values. A q-values table has 6 rows and one column per assignment (queries in
 * order, NA assignments included), sorted by score, best first: [0] query index, [1] assignment
 * index, [2] FDR, [3] q-value, [4] hit type (0 target, 1 decoy, 2 target+decoy, -1 unknown, counted
 * as target; see getHitType), [5] score (higher is better).
 */
public class FDRTools
{
  /**
   * Sets the decoy flag of each assignment from its proteins: 1 if all ids start with a decoy
   * prefix, 2 if some do, else 0.
   */
  public static void setDecoy(MsMsQuery[] queries, String[] decoyId)
  {
    for (MsMsQuery query : queries)
    {
      if (query == null) continue;
      for (MsMsAssignment assignment : query.getAssignmentsList())
      {
        boolean target = false, decoy = false;
        for (MsMsProteinHit protein : assignment.getProteinHits())
        {
          if (isDecoy(protein.getId(), decoyId)) decoy = true;
          else target = true;
        }
        assignment.setDecoy(decoy ? (target ? 2 : 1) : 0);
      }
    }
  }

  /**
   * Sets the decoy flags from the config's decoy ids when its database is a concatenated
   * target/decoy one (0); other databases keep the flags they were read with.
   */
  public static void setDecoy(MsMsQuery[] queries, FDRConfig config)
  {
    if (config.getDatabase() == 0) setDecoy(queries, config.getDecoyId());
  }

  /**
   * The hit type of a decoy flag; Mascot's own decoy search flags its decoys 3 and its targets 4.
   */
  public static int getHitType(int decoy)
  {
    return (decoy >= 0 && decoy <= 2) ? decoy : (decoy == 3 ? 1 : (decoy == 4 ? 0 : -1));
  }

  private static boolean isDecoy(String id, String[] decoyId)
  {
    if (decoyId != null) for (String prefix : decoyId)
    {
      if (prefix != null && !prefix.isEmpty() && id.startsWith(prefix)) return true;
    }
    return false;
  }

  /**
   * q-values of the assignments ranked by the score of config.getScoreMethod().
   */
  public static double[][] computeQValues(MsMsQuery[] queries, FDRConfig config, MScanWorker worker, double progress)
  {
    if (queries == null) return null;
    int method = config.getScoreMethod();
    double[] scores = new double[countAssignments(queries)];
    int k = 0;
    for (MsMsQuery query : queries)
    {
      if (query == null) continue;
      for (MsMsAssignment assignment : query.getAssignmentsList())
      {
        double score = DbEngineScoring.getScore(query, assignment, method);
        if (assignment.isNA() || score == DbEngineScoring.NA) scores[k++] = Double.NEGATIVE_INFINITY;
        else scores[k++] = DbEngineScoring.isStatScore(method) ? -score : score;
      }
    }
    return computeQValues(queries, scores, config, worker, progress);
  }

  /**
   * q-values of the assignments ranked by the given scores (one per assignment, in query order).
   */
  public static double[][] computeQValues(MsMsQuery[] queries, double[] scores, FDRConfig config, MScanWorker worker, double progress)
  {
    if (queries == null) return null;
    double[][] table = new double[6][scores.length];
    int k = 0;
    for (int i = 0; i < queries.length; i++)
    {
      if (queries[i] == null) continue;
      for (int j = 0; j < queries[i].getAssignmentsCount(); j++, k++)
      {
        table[0][k] = i;
        table[1][k] = j;
        table[4][k] = getHitType(queries[i].getAssignment(j).getDecoy());
        table[5][k] = scores[k];
      }
    }
    table = sortColumns(table, 5);
    double[] q = computeQValues(table[5], table[4], config.getBothDbMethod(), table[2]);
    table[3] = q;

    if (worker != null)
    {
      int count = 0;
      for (int j = 0; j < q.length; j++)
        if (q[j] <= 0.01 && table[4][j] != 1 && table[5][j] != Double.NEGATIVE_INFINITY) count++;
      worker.updateProgressArea("\n  PSMs: " + q.length + ", targets with q\u22640.01: " + count);
      worker.incrementProgress(progress);
    }
    return table;
  }

  /**
   * q-values of scores (higher is better) with decoy flags 0 (target) or 1 (decoy), in input order.
   */
  public static double[] computeQValues(double[] scores, int[] decoy, FDRConfig config)
  {
    double[][] table = new double[3][scores.length];
    for (int i = 0; i < scores.length; i++)
    {
      table[0][i] = scores[i];
      table[1][i] = decoy[i];
      table[2][i] = i;
    }
    table = sortColumns(table, 0);
    double[] sortedQ = computeQValues(table[0], table[1], config.getBothDbMethod(), new double[scores.length]);
    double[] q = new double[scores.length];
    for (int i = 0; i < q.length; i++)
      q[(int) table[2][i]] = sortedQ[i];
    return q;
  }

  /**
   * FDR (decoys/targets at each score, fdr[] filled) and q-values (lowest FDR at or below each
   * score) of scores sorted best first.
   */
  private static double[] computeQValues(double[] scores, double[] types, int bothDbMethod, double[] fdr)
  {
    int n = scores.length, targets = 0, decoys = 0;
    for (int i = 0; i < n; i++)
    {
      int type = (int) types[i];
      // NA assignments (score -Inf) count neither way
      if (scores[i] > Double.NEGATIVE_INFINITY)
      {
        if (type == 1 || (type == 2 && bothDbMethod == 2)) decoys++;
        else if (type != 2 || bothDbMethod == 1) targets++;
      }
      // equal scores share the FDR of the last of them
      if (i == n - 1 || scores[i + 1] != scores[i])
      {
        double value = targets > 0 ? Math.min(1.0, (double) decoys / targets) : (decoys > 0 ? 1.0 : 0.0);
        for (int j = i; j >= 0 && scores[j] == scores[i]; j--)
          fdr[j] = value;
      }
    }
    double[] q = new double[n];
    double min = 1.0;
    for (int i = n - 1; i >= 0; i--)
      q[i] = min = Math.min(min, fdr[i]);
    return q;
  }

  /**
   * Columns of the table sorted by the given row, highest first.
   */
  private static double[][] sortColumns(final double[][] table, final int row)
  {
    Integer[] order = new Integer[table[row].length];
    for (int i = 0; i < order.length; i++) order[i] = i;
    Arrays.sort(order, new Comparator<Integer>()
    {
      public int compare(Integer a, Integer b) { return Double.compare(table[row][b], table[row][a]); }
    });
    double[][] sorted = new double[table.length][order.length];
    for (int r = 0; r < table.length; r++)
      for (int i = 0; i < order.length; i++)
        sorted[r][i] = table[r][order[i]];
    return sorted;
  }

  private static int countAssignments(MsMsQuery[] queries)
  {
    int count = 0;
    for (MsMsQuery query : queries)
      if (query != null) count += query.getAssignmentsCount();
    return count;
  }

  public static void setQValues(MsMsQuery[] queries, double[][] qValues, FDRConfig config)
  {
    for (int i = 0; i < qValues[0].length; i++)
      queries[(int) qValues[0][i]].getAssignment((int) qValues[1][i]).setQValue(qValues[3][i]);
  }

  public static void setQValues(Sample sample, double[][] qValues, FDRConfig config)
  {
    setQValues(sample.getQueries(true), qValues, config);
  }

  /**
   * Counts of the distinct sequences and of the queries whose first assignment is a target with a
   * q-value at most the threshold.
   */
  public static int[] countBelowThreshold(MsMsQuery[] queries, double threshold)
  {
    HashSet<String> sequences = new HashSet<String>();
    int count = 0;
    for (MsMsQuery query : queries)
    {
      MsMsAssignment assignment = (query != null) ? query.getAssignment() : null;
      if (assignment == null || assignment.isNA() || getHitType(assignment.getDecoy()) == 1 || assignment.getQValue() > threshold) continue;
      sequences.add(assignment.getSequence());
      count++;
    }
    return new int[] { sequences.size(), count };
  }
}
