package javalibsvm.classification;

/**
 * Small replacement of the javalibsvm library (no registry serves it): the scores of one instance.
 */
public class InstanceResult
{
  private double[] mScores;

  public InstanceResult(double... scores)
  {
    mScores = scores;
  }

  public double getScore(int index)
  {
    return mScores[index];
  }
}
