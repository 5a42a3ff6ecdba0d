package javalibsvm.classification;

import java.io.IOException;

import javalibsvm.dataset.Dataset;
import javalibsvm.dataset.DatasetTools;
import javalibsvm.dataset.Instance;
import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

/**
 * Small replacement of the javalibsvm library (no registry serves it): a C-SVC classifier that
 * hands training and prediction on to libsvm. Scores are oriented so that class +1 is higher.
 */
public class SVMClassifier implements Classifier
{
  static
  {
    svm.svm_set_print_string_function(s -> { });
  }

  private svm_parameter mParam = new svm_parameter();
  private svm_model mModel = null;
  private double[][] mMinMax = null;

  public SVMClassifier()
  {
    mParam.svm_type = svm_parameter.C_SVC;
    mParam.kernel_type = svm_parameter.RBF;
    mParam.degree = 3;
    mParam.gamma = 1.0;
    mParam.C = 1.0;
    mParam.cache_size = 100;
    mParam.eps = 1e-3;
    mParam.shrinking = 1;
    mParam.nr_weight = 0;
    mParam.weight_label = new int[0];
    mParam.weight = new double[0];
  }

  /** Type 1: min-max scaling with {min[], max[]}, applied by transform. */
  public void addDataTransformation(int type, double[][] minMax)
  {
    if (type == 1) mMinMax = minMax;
  }

  public void setSVMParameters(int kernel, double gamma, double C, int[] weightLabels, double[] weights, int probability)
  {
    mParam.kernel_type = kernel;
    mParam.gamma = gamma;
    mParam.C = C;
    mParam.nr_weight = weightLabels.length;
    mParam.weight_label = weightLabels;
    mParam.weight = weights;
    mParam.probability = probability;
  }

  /** Trains on the dataset as it is (it is scaled beforehand). */
  @Override
  public void buildClassifier(Dataset dataset)
  {
    svm_problem prob = new svm_problem();
    prob.l = dataset.size();
    prob.y = new double[prob.l];
    prob.x = new svm_node[prob.l][];
    for (int i = 0; i < prob.l; i++)
    {
      Instance ins = dataset.getInstance(i);
      prob.y[i] = ((Number)ins.getClassValue()).doubleValue();
      prob.x[i] = nodes(ins);
    }
    mModel = svm.svm_train(prob, mParam);
  }

  public void transform(Instance instance)
  {
    if (mMinMax != null) DatasetTools.scaleMinMax(instance, mMinMax);
  }

  /** Score: the decision value, or P(+1) with probability estimates. */
  @Override
  public InstanceResult classify(Instance instance)
  {
    int[] labels = new int[svm.svm_get_nr_class(mModel)];
    svm.svm_get_labels(mModel, labels);
    double[] values = new double[Math.max(1, labels.length)];
    if (mParam.probability == 1)
    {
      svm.svm_predict_probability(mModel, nodes(instance), values);
      return new InstanceResult(labels[0] == 1 ? values[0] : 1.0 - values[0]);
    }
    svm.svm_predict_values(mModel, nodes(instance), values);
    return new InstanceResult(labels[0] == 1 ? values[0] : -values[0]);
  }

  public void saveModel(String filename) throws IOException
  {
    svm.svm_save_model(filename, mModel);
  }

  private static svm_node[] nodes(Instance instance)
  {
    double[] values = instance.allFeaturesValues();
    svm_node[] x = new svm_node[values.length];
    for (int f = 0; f < values.length; f++)
    {
      x[f] = new svm_node();
      x[f].index = f + 1;
      x[f].value = values[f];
    }
    return x;
  }
}
