package ixvevo.ms.quantitation.sc;

import java.util.HashMap;

import ixvevo.common.MScanException;
import ixvevo.common.MScanParameters;
import ixvevo.ms.mass.InSilicoDigestConfig;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.quantitation.QuantitationConfig;
import ixvevo.ms.quantitation.sc.apex.ApexConfig;
import ixvevo.ms.quantitation.sc.dnsaf.DNsafConfig;
import ixvevo.ms.quantitation.sc.empai.EmPaiConfig;
import ixvevo.ms.quantitation.sc.empai.MascotEmPaiConfig;
import ixvevo.ms.quantitation.sc.nsaf.NsafConfig;
import ixvevo.ms.quantitation.sc.si.SiConfig;

/**
 * Base spectral count settings. Subclasses hold algorithm-specific fields and are built through
 * createConfig.
 */
public class SpectralCountConfig extends QuantitationConfig {

  // Serial UID
  private static final long serialVersionUID = -1460652473911155466L;

  // Resources
  // Algorithm names
  public static final String[] ALGORITHM_STR = {
    "emPAI", "emPAI (Mascot)", "NSAF", "dNSAF", "SI", "APEX"
  };

  // Algorithm identifiers
  public static final int ALGORITHM_NONE   = -1;
  /**
   * Identifiers are consecutive from 0 and index ALGORITHM_STR. ALGORITHM_NONE has no name entry.
   */
  public static final int ALGORITHM_EMPAI  = 0;
  public static final int ALGORITHM_EMPAI_MASCOT  = ALGORITHM_EMPAI + 1;
  public static final int ALGORITHM_NSAF   = ALGORITHM_EMPAI_MASCOT + 1;
  public static final int ALGORITHM_DNSAF  = ALGORITHM_NSAF + 1;
  public static final int ALGORITHM_NSI    = ALGORITHM_DNSAF + 1;
  public static final int ALGORITHM_APEX   = ALGORITHM_NSI +1;

  // Spectral count names
  public static final String[] COUNT_STR = {
    "Unique peptides", "Unique precursors", "Unique spectra"
  };

  // Spectral count identifiers
  public static final int COUNT_UNIQUE_PEPTIDES  = 0;
  /**
   * Identifiers index COUNT_STR and select the counting mode in
   * SpectralCountWorker.getObservedCount.
   */
  public static final int COUNT_UNIQUE_PRECURSORS = COUNT_UNIQUE_PEPTIDES + 1;
  public static final int COUNT_UNIQUE_SPECTRA = COUNT_UNIQUE_PRECURSORS + 1;

  // Config fields
  // Spectral count general fields
  public int mAlgorithm = ALGORITHM_EMPAI;
  /**
   * The initializer yields "emPAI". The constructor overwrites it.
   */
  public String mAlgorithmName = SpectralCountConfig.ALGORITHM_STR[mAlgorithm];
  public int mDoCount = COUNT_UNIQUE_PRECURSORS;

  // If TRUE, generated values for every sample will be normalized
  public boolean mNormalizeValues = true;
  

  /**
   * This multiplier is applied by SpectralCountWorker.normalizeSample. A value of 0 or 1 leaves
   * values unscaled.
   */
  public double mC = 1D;
  
  // In silico digest information
  public InSilicoDigestConfig mDigestConfig = null;
  
  // Proteins Hash.
  public HashMap<String, Protein> mProteinsMap = null;

  /**
  * Constructor.
  *
  * @param algorithm Algorithm to be used.
  */
  public SpectralCountConfig(int algorithm) {

    super();
    mAlgorithm = algorithm;
    // algorithm must be 0..5. ALGORITHM_NONE or any other value throws
    // ArrayIndexOutOfBoundsException.
    mAlgorithmName = ALGORITHM_STR[mAlgorithm];

    // Create Null digest config
    mDigestConfig = new InSilicoDigestConfig();
  }

  /**
  * Sets the algorithm parameters from a parameters object.
  *
  * @param parameters Parameters object to be set.
  */
  @Override
  public void setParameters(MScanParameters parameters) {
  }

  /**
  * Gets algorithm configuration from a parameters object.
  *
  * @param parameters Parameters object to be filled with algorithm parameters.
  */
  @Override
  public void getParameters(MScanParameters parameters) {
  }

  @Override
    public void checkParameters(MScanParameters parameters)
    {
    }

  @Override
    public String toString() {
    
    	StringBuffer str = new StringBuffer("");
  
    	str.append("\n  Algorithm: ");
    	str.append(mAlgorithmName);
    	str.append("\n  Counting: ");
    	// mDoCount must be 0..2, or this throws ArrayIndexOutOfBoundsException.
    	str.append(COUNT_STR[mDoCount]);
  
    	return str.toString();
    }

  /**
   * Returns null for any identifier not listed, including ALGORITHM_NONE.
   */
  public static SpectralCountConfig createConfig(int algorithm)
    throws MScanException
    {
    
    	SpectralCountConfig config = null;
      
    	{
    		// Instantiation of algorithm specific configuration
    		if (algorithm == ALGORITHM_EMPAI) {
    			config = new EmPaiConfig();
    		}
    
      if (algorithm == ALGORITHM_EMPAI_MASCOT) {
        config = new MascotEmPaiConfig();
      }
      else if (algorithm == ALGORITHM_NSAF) {
        config = new NsafConfig();
      }
      else if (algorithm == ALGORITHM_DNSAF) {
        config = new DNsafConfig();
      }
      else if (algorithm == ALGORITHM_NSI) {
        config = new SiConfig();
      }
      else if (algorithm == ALGORITHM_APEX) {
        config = new ApexConfig();
      }
  	}
  
  	return config;
  }
}
