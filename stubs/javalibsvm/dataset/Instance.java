package javalibsvm.dataset;

/**
 * Small replacement of the javalibsvm library (no registry serves it): a feature vector with a
 * class value.
 */
public interface Instance
{
  public Object getClassValue();

  public double[] allFeaturesValues();
}
