package javalibsvm.dataset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * Small replacement of the javalibsvm library (no registry serves it): min-max scaling of a
 * dataset and saving it as libsvm text.
 */
public class DatasetTools
{
  /**
   * Scales every feature of the dataset in place to [0, 1] and returns {min[], max[]} per feature.
   */
  public static double[][] normalizeMinMax(Dataset dataset)
  {
    double[][] minMax = null;
    for (Instance ins : dataset)
    {
      double[] values = ins.allFeaturesValues();
      if (minMax == null)
      {
        minMax = new double[][]{values.clone(), values.clone()};
      }
      for (int f = 0; f < values.length; f++)
      {
        minMax[0][f] = Math.min(minMax[0][f], values[f]);
        minMax[1][f] = Math.max(minMax[1][f], values[f]);
      }
    }
    for (Instance ins : dataset)
    {
      scaleMinMax(ins, minMax);
    }
    return minMax;
  }

  /**
   * Scales the instance's values in place with the given {min[], max[]}; a constant feature gives 0.
   */
  public static void scaleMinMax(Instance ins, double[][] minMax)
  {
    double[] values = ins.allFeaturesValues();
    for (int f = 0; f < values.length; f++)
    {
      double range = minMax[1][f] - minMax[0][f];
      values[f] = (range > 0 ? (values[f] - minMax[0][f]) / range : 0.0);
    }
  }

  /**
   * Writes one line per instance: "class index:value ..." (indices from 1), 0 for no class.
   */
  public static void saveData(String filename, Dataset dataset) throws FileNotFoundException
  {
    try (PrintWriter out = new PrintWriter(new File(filename)))
    {
      for (Instance ins : dataset)
      {
        StringBuilder str = new StringBuilder(ins.getClassValue() == null ? "0" : ins.getClassValue().toString());
        double[] values = ins.allFeaturesValues();
        for (int f = 0; f < values.length; f++)
        {
          str.append(" " + (f + 1) + ":" + values[f]);
        }
        out.println(str);
      }
    }
  }
}
