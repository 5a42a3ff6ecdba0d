package javalibsvm.dataset;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Small replacement of the javalibsvm library (no registry serves it): instances in a list, with
 * the names of their features.
 */
public class BasicDataset implements Dataset
{
  private ArrayList<Instance> mInstances = new ArrayList<>();
  private ArrayList<String> mFeaturesNames = new ArrayList<>();

  public BasicDataset()
  {
  }

  public void add(Instance instance)
  {
    mInstances.add(instance);
  }

  @Override
  public int size()
  {
    return mInstances.size();
  }

  @Override
  public Instance getInstance(int index)
  {
    return mInstances.get(index);
  }

  @Override
  public Iterator<Instance> iterator()
  {
    return mInstances.iterator();
  }

  public void setFeaturesNames(ArrayList<String> featuresNames)
  {
    mFeaturesNames = featuresNames;
  }

  public ArrayList<String> getFeaturesNames()
  {
    return mFeaturesNames;
  }
}
