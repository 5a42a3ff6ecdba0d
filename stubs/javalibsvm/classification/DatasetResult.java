package javalibsvm.classification;

/**
 * Small replacement of the javalibsvm library (no registry serves it): the results of every
 * instance of a dataset, in dataset order.
 */
public class DatasetResult
{
  private InstanceResult[] mResults;

  public DatasetResult(InstanceResult[] results)
  {
    mResults = results;
  }

  /** Returns score number index of every instance. */
  public double[] getScores(int index)
  {
    double[] scores = new double[mResults.length];
    for (int i = 0; i < scores.length; i++)
    {
      scores[i] = mResults[i].getScore(index);
    }
    return scores;
  }
}
