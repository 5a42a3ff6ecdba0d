package ixvevo.ms.rt;

import ixvevo.common.MScanException;

/**
 * Predicts the reversed-phase retention of a peptide from its sequence. Model 1 adds up the
 * retention coefficients of its residues (Guo et al. 1986, pH 2), giving a hydrophobicity index
 * that grows with the retention time.
 */
public class RTPredictor
{
  private static final String RESIDUES = "WFLIMVYCPAETDQSGRNHK";
  private static final double[] COEFFS = {8.8, 8.1, 8.1, 7.4, 5.5, 5.0, 4.5, 2.6, 2.0, 2.0, 1.1, 0.6, 0.2, 0.0, -0.2, -0.2, -0.6, -0.6, -2.1, -2.1};


  public RTPredictor(int model) throws MScanException
  {
    if (model != 1)
    {
      throw new MScanException("Unknown RT prediction model " + model);
    }
  }


  /**
   * The predicted retention of the sequence; unknown residues add nothing.
   */
  public double getRt(String sequence)
  {
    double rt = 0;
    int index = -1;

    for (int i = 0; i < sequence.length(); i++)
    {
      if ((index = RESIDUES.indexOf(sequence.charAt(i))) != -1)
      {
        rt += COEFFS[index];
      }
    }
    return rt;
  }
}
