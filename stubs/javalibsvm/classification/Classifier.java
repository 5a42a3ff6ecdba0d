package javalibsvm.classification;

import javalibsvm.dataset.Dataset;
import javalibsvm.dataset.Instance;

/**
 * Small replacement of the javalibsvm library (no registry serves it): a model built from a
 * labeled dataset that scores instances.
 */
public interface Classifier
{
  public void buildClassifier(Dataset dataset);

  public InstanceResult classify(Instance instance);
}
