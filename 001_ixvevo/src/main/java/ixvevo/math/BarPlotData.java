package ixvevo.math;

/**
 * The values of one bar plot series: a value per label, the series id, the axis titles and whether
 * the labels are drawn rotated.
 */
public class BarPlotData
{
  private String mId = null;
  private String[] mLabels = null;
  private double[] mValues = null;
  private String mXTitle = null;
  private String mYTitle = null;
  private boolean mRotateLabels = false;

  public BarPlotData(String id, String[] labels, double[] values, String xTitle, String yTitle, boolean rotateLabels)
  {
    mId = id;
    mLabels = labels;
    mValues = values;
    mXTitle = xTitle;
    mYTitle = yTitle;
    mRotateLabels = rotateLabels;
  }

  public String getId()
  {
    return mId;
  }

  public int getValuesCount()
  {
    return mValues.length;
  }

  public double getValue(int index)
  {
    return mValues[index];
  }

  public String getLabel(int index)
  {
    return mLabels[index];
  }

  public String getXTitle()
  {
    return mXTitle;
  }

  public String getYTitle()
  {
    return mYTitle;
  }

  public boolean getRotateLabes()
  {
    return mRotateLabels;
  }
}
