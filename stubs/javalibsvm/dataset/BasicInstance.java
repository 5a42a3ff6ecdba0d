package javalibsvm.dataset;

/**
 * Small replacement of the javalibsvm library (no registry serves it): an instance holding its
 * feature values (changed in place by scaling), a class value (+1/-1, null if unlabeled) and any
 * user data.
 */
public class BasicInstance implements Instance
{
  private Object mUserData = null;
  private double[] mValues;
  private Object mClassValue = null;

  public BasicInstance(double[] values)
  {
    mValues = values;
  }

  public BasicInstance(Object userData, double[] values, Integer classValue)
  {
    mUserData = userData;
    mValues = values;
    mClassValue = classValue;
  }

  public Object getUserData()
  {
    return mUserData;
  }

  @Override
  public Object getClassValue()
  {
    return mClassValue;
  }

  @Override
  public double[] allFeaturesValues()
  {
    return mValues;
  }
}
