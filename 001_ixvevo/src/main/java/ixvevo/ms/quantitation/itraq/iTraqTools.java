package ixvevo.ms.quantitation.itraq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.linear.MatrixUtils;

import ixvevo.math.MathFun;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.isobaric.IsobaricConfig;
import ixvevo.ms.quantitation.isobaric.IsobaricTagsGroup;
import ixvevo.ms.quantitation.isobaric.IsobaricTools2;

/**
 * Reporter ions of iTRAQ 4/8-plex and TMT 6/10-plex, and the legacy quantitation on an iTraqConfig
 * (its protein results are those of IsobaricTools2 on the same layout).
 */
public final class iTraqTools
{
  private iTraqTools()
  {
  }


  /**
   * The most intense peak within the tolerance of each reporter, and nearer to it than to the others, of the type (channels count) at
   * the tag masses of its isobaric method, with its delta m/z to the tag: one entry per channel, null where there is none.
   */
  public static List<MsMsIonPeak> getITraqFromSpectrum(MsMsSpectrum spectrum, int type, double mmd, int mmdUnit)
  {
    List<MsMsIonPeak> peaks = new ArrayList<MsMsIonPeak>();
    MsMsIonPeak peak = null;
    double[] masses = iTraqConfig.getMethod(type).getTagMasses();

    for (double mz : masses)
    {
      peak = null;
      for (int i = 0; i < spectrum.getPeaksCount(); i++)
      {
        if (Math.abs(spectrum.getPeakMz(i) - mz) <= MassTools.getAbsoluteMMD(mmd, mmdUnit, mz) && isNearest(masses, spectrum.getPeakMz(i), mz)
            && (peak == null || spectrum.getPeakIntensity(i) > peak.getIntensity()))
        {
          peak = new MsMsIonPeak(spectrum.getPeakMz(i), spectrum.getPeakIntensity(i));
          peak.setDeltaMz(spectrum.getPeakMz(i) - mz);
        }
      }
      peaks.add(peak);
    }
    return peaks;
  }


  private static boolean isNearest(double[] masses, double peakMz, double mz)
  {
    for (double other : masses)
    {
      if (Math.abs(peakMz - other) < Math.abs(peakMz - mz))
      {
        return false;
      }
    }
    return true;
  }


  /**
   * Copy of the values with those below the threshold set to 0.
   */
  public static double[] filterITraq(double[] values, double threshold)
  {
    return MathFun.copy(values, threshold);
  }


  /**
   * Values corrected for the reporter impurities with the purity table (null: the table of the
   * method with as many channels); channels that were 0 and negative results become 0.
   */
  public static double[] correctITraq(double[] values, double[][] table)
  {
    double[][] purity = (table != null) ? table : iTraqConfig.getCorrectionTable(values.length);
    double[] cValues = MatrixUtils.inverse(MatrixUtils.createRealMatrix(purity)).operate(values);

    for (int i = 0; i < cValues.length; i++)
    {
      if (values[i] == 0 || cValues[i] < 0)
      {
        cValues[i] = 0;
      }
    }
    return cValues;
  }


  /**
   * The class values (filtered, corrected, summed per class) of every query with reporter values.
   */
  public static double[][] getITraqValues(MsMsQuery[] queries, iTraqConfig config)
  {
    List<double[]> values = new ArrayList<double[]>();

    for (MsMsQuery query : queries)
    {
      if (query != null && query.getITraq() != null)
      {
        values.add(getClassValues(query.getITraq(), config));
      }
    }
    return values.toArray(new double[values.size()][]);
  }


  /**
   * Stores in row index of config.mNormCoeffs the per-class factors that bring each class median
   * to the largest one.
   */
  public static void getITraqNormCoeffs(double[][] values, iTraqConfig config, int index)
  {
    if (config.mNormCoeffs == null)
    {
      config.mNormCoeffs = new double[index + 1][];
    }
    else if (config.mNormCoeffs.length <= index)
    {
      config.mNormCoeffs = Arrays.copyOf(config.mNormCoeffs, index + 1);
    }
    config.mNormCoeffs[index] = IsobaricTools2.getNormCoeffs(Arrays.asList(values), config.mClassesCount);
  }


  /**
   * The ratios of the classes to the reference class (the reference left out), or null for a
   * query that is not significant or has no reporter values. A zero class gives -Inf, a zero
   * reference +Inf, both NaN.
   */
  public static double[] getQueryITraqRatios(MsMsQuery query, iTraqConfig config)
  {
    double[] ratios = null;
    double[] all = null;

    if (query.getITraq() != null && query.isSignificant(config.getScoreMethod(), config.getScoreThreshold()))
    {
      all = IsobaricTools2.computeRatios(getClassValues(query.getITraq(), config), config.mReferenceClass, false);
      ratios = new double[all.length - 1];
      for (int i = 0, k = 0; i < all.length; i++)
      {
        if (i != config.mReferenceClass)
        {
          ratios[k++] = all[i];
        }
      }
    }
    return ratios;
  }


  /**
   * Sets the protein's result from the class values of its significant queries (each once) of its
   * significant peptides, normalized when config has factors; null with fewer peptides than the
   * minimum.
   */
  public static void setITraq(MsMsProteinHit protein, iTraqConfig config)
  {
    List<double[]> values = new ArrayList<double[]>();
    Set<Integer> queries = new HashSet<Integer>();
    IsobaricConfig isobaric = new IsobaricConfig(iTraqConfig.getMethod(config.mChannelsCount));
    ArrayList<IsobaricTagsGroup> groups = new ArrayList<IsobaricTagsGroup>();
    int peptides = 0;

    for (MsMsPeptideHit peptide : protein.getPeptides().values())
    {
      if (peptide.isSignificant(config.getScoreMethod(), config.getScoreThreshold()))
      {
        peptides++;
        for (MsMsQuery query : peptide.getQueriesList())
        {
          if (query.getITraq() != null && query.isSignificant(config.getScoreMethod(), config.getScoreThreshold())
              && queries.add(query.getNr()))
          {
            values.add(getClassValues(query.getITraq(), config));
          }
        }
      }
    }
    if (config.mNormCoeffs != null)
    {
      IsobaricTools2.normalizeValues(values, config.mNormCoeffs[0]);
    }
    for (int i = 0; i < config.mClassesCount; i++)
    {
      groups.add(new IsobaricTagsGroup(config.mClassNames.get(i), config.mClasses.get(i)));
    }
    isobaric.setTagGroups(groups, config.mReferenceClass);
    isobaric.setRatioMethod(config.mRatio);
    isobaric.setMinQueriesCount(config.mQueriesMinCount);
    protein.setITraq(peptides >= config.getMinPeptidesCount() ? IsobaricTools2.computeProteinResult(values, isobaric) : null);
  }


  /**
   * The corrected values summed per class.
   */
  private static double[] getClassValues(double[] values, iTraqConfig config)
  {
    double[] cValues = correctITraq(filterITraq(values, config.mPeakThreshold), null);
    double[] classValues = new double[config.mClassesCount];

    for (int i = 0; i < classValues.length; i++)
    {
      for (int channel : config.mClasses.get(i))
      {
        classValues[i] += cValues[channel];
      }
    }
    return classValues;
  }
}
