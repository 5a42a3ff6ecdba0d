package ixvevo.ms.calib;

/**
 * Settings of a retention-time normalization of samples against a reference.
 */
public class RtNormalizationConfig extends CalibrationConfig
{
  /**
   * Reference: 0 one sample, 1 the mean RT of the reference group, 2 its median RT.
   */
  public int mNormalizationMethod = 0;
  /**
   * Reference group and sample, and the samples to normalize (-1 = all).
   */
  public int mRefGroup = 0;
  public int mRefSample = 0;
  public int mGroup = -1;
  public int mSample = -1;
  /**
   * Peptide RT from its queries: 0 mean, otherwise median.
   */
  public int mPeptideRtMethod = 0;
  /**
   * Fewest reference group samples a peptide must be significant in (methods 1 and 2).
   */
  public int mMinSamples = 1;
  public CalibrationParams mCalibParams = new CalibrationParams();
  /**
   * 1: fit of the RT difference sample - reference against the sample RT; otherwise fit of the
   * reference RT against the sample RT.
   */
  public int mCalibDomain = 1;
}
