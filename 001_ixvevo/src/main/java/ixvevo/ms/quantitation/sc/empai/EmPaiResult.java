package ixvevo.ms.quantitation.sc.empai;

import java.util.StringTokenizer;

import ixvevo.ms.quantitation.sc.SpectralCountConfig;
import ixvevo.ms.quantitation.sc.SpectralCountResult;

/**
 * An emPAI value (of emPAI or Mascot emPAI). The other spectral count results are one value too
 * and extend this class.
 */
public class EmPaiResult extends SpectralCountResult
{
  private static final long serialVersionUID = 1L;

  private double mValue = 0d;


  public EmPaiResult()
  {
    this(SpectralCountConfig.ALGORITHM_EMPAI);
  }


  protected EmPaiResult(int algorithm)
  {
    super(algorithm);
  }


  @Override
  public double getValue()
  {
    return mValue;
  }


  @Override
  public void setValue(double value)
  {
    mValue = value;
  }


  /**
   * Reads "algorithm TAB value", the text of toString; the algorithm is taken from it.
   */
  @Override
  public void parseString(String spcString)
  {
    StringTokenizer tokenizer = new StringTokenizer(spcString, "\t");

    setAlgoritym(Integer.parseInt(tokenizer.nextToken()));
    setValue(Double.parseDouble(tokenizer.nextToken()));
  }
}
