package ixvevo.ms.quantitation.itraq;

import java.awt.Color;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.quantitation.isobaric.IsobaricConfig;
import ixvevo.ms.quantitation.isobaric.IsobaricMethod;

/**
 * Layout of an iTRAQ/TMT experiment: the reporter channels and the classes (named groups of
 * channels) compared with a reference class.
 */
public class iTraqConfig
{
  private static final Pattern PLEX = Pattern.compile("(?i)(itraq|tmt).*?(\\d+)\\s*-?plex");

  /**
   * One colour per reporter channel, in channel order (up to 10 channels).
   */
  public static final Color[] ITRAQ_COLORS = {Color.RED, Color.BLUE, new Color(0, 160, 0), Color.MAGENTA,
    Color.ORANGE, Color.CYAN, new Color(128, 0, 128), new Color(128, 128, 0), Color.PINK, Color.DARK_GRAY};

  public int mChannelsCount;
  public int mClassesCount = 0;
  public Vector<int[]> mClasses = new Vector<int[]>();
  public Vector<String> mClassNames = new Vector<String>();
  public int mReferenceClass = 0;
  // values below it count as 0
  public double mPeakThreshold = Double.NEGATIVE_INFINITY;
  // IsobaricConfig.RATIO_* and NORM_*
  public int mRatio = IsobaricConfig.RATIO_GMEAN;
  public int mQueriesMinCount = 1;
  public int mNormMethod = IsobaricConfig.NORM_NONE;
  // per-class normalization factors (row 0: the sample's)
  public double[][] mNormCoeffs = null;

  private int mScoreMethod = DbEngineScoring.SCORE_NONE;
  private double mScoreThreshold = 0;
  private int mMinPeptidesCount = 1;


  public iTraqConfig(int channels)
  {
    mChannelsCount = channels;
  }


  public int getScoreMethod()
  {
    return mScoreMethod;
  }


  public void setScoreMethod(int scoreMethod)
  {
    mScoreMethod = scoreMethod;
  }


  public double getScoreThreshold()
  {
    return mScoreThreshold;
  }


  public void setScoreThreshold(double scoreThreshold)
  {
    mScoreThreshold = scoreThreshold;
  }


  int getMinPeptidesCount()
  {
    return mMinPeptidesCount;
  }


  public void setMinPeptidesCount(int count)
  {
    mMinPeptidesCount = count;
  }


  /**
   * The isobaric method with this many channels, or null.
   */
  static IsobaricMethod getMethod(int channels)
  {
    for (IsobaricMethod method : IsobaricMethod.values())
    {
      if (method.getTagCount() == channels)
      {
        return method;
      }
    }
    return null;
  }


  /**
   * The reporter names of the method with this many channels.
   */
  public static String[] getChannelTable(int channels)
  {
    return getMethod(channels).getTagNames();
  }


  /**
   * The purity table (channel by tag) of the method with this many channels.
   */
  public static double[][] getCorrectionTable(int channels)
  {
    return getMethod(channels).getPurityTable();
  }


  /**
   * The channels count of a quantitation method name ("iTRAQ 4plex", "iTRAQ 8plex", "TMT 6plex",
   * "TMT 10plex"), or -1.
   */
  public static int getItraqType(String quantitation)
  {
    Matcher matcher = null;
    int channels = -1;

    if (quantitation != null && (matcher = PLEX.matcher(quantitation)).find())
    {
      channels = Integer.parseInt(matcher.group(2));
    }
    return (getMethod(channels) != null) ? channels : -1;
  }
}
