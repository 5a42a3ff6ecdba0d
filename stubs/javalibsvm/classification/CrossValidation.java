package javalibsvm.classification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javalibsvm.dataset.BasicDataset;
import javalibsvm.dataset.Dataset;

/**
 * Small replacement of the javalibsvm library (no registry serves it): k-fold cross-validation,
 * model k trained on all folds but fold k and scoring fold k. One fold trains and scores the
 * whole dataset.
 */
public class CrossValidation
{
  private List<Classifier> mModels;

  public CrossValidation(List<Classifier> models)
  {
    mModels = models;
  }

  /**
   * Splits the dataset into folds at random (stratified: each class dealt out on its own) and
   * returns the scores in dataset order.
   */
  public DatasetResult crossValidation(Dataset dataset, int folds, Random rnd, boolean stratified)
  {
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < dataset.size(); i++) order.add(i);
    Collections.shuffle(order, rnd);
    if (stratified)
    {
      order.sort((a, b) -> Boolean.compare(isPositive(dataset, a), isPositive(dataset, b)));
    }
    int[] fold = new int[dataset.size()];
    for (int k = 0; k < order.size(); k++) fold[order.get(k)] = k % folds;

    InstanceResult[] results = new InstanceResult[dataset.size()];
    for (int f = 0; f < folds; f++)
    {
      BasicDataset train = new BasicDataset();
      for (int i = 0; i < dataset.size(); i++)
      {
        if (folds == 1 || fold[i] != f) train.add(dataset.getInstance(i));
      }
      Classifier model = mModels.get(f);
      model.buildClassifier(train);
      for (int i = 0; i < dataset.size(); i++)
      {
        if (fold[i] == f) results[i] = model.classify(dataset.getInstance(i));
      }
    }
    return new DatasetResult(results);
  }

  private static boolean isPositive(Dataset dataset, int index)
  {
    return Integer.valueOf(1).equals(dataset.getInstance(index).getClassValue());
  }
}
