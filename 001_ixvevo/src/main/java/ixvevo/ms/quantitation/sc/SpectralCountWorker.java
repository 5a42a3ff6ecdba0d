package ixvevo.ms.quantitation.sc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.filter.PeptidesFilterTools;
import ixvevo.ms.mass.InSilicoDigest;
import ixvevo.ms.mass.MassCalc;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.families.MsMsProteinFamilyTools;
import ixvevo.ms.quantitation.QuantitationWorker;
import ixvevo.ms.quantitation.sc.apex.ApexWorker;
import ixvevo.ms.quantitation.sc.dnsaf.DNsafWorker;
import ixvevo.ms.quantitation.sc.empai.EmPaiWorker;
import ixvevo.ms.quantitation.sc.empai.MascotEmPaiWorker;
import ixvevo.ms.quantitation.sc.nsaf.NsafWorker;
import ixvevo.ms.quantitation.sc.si.SiWorker;
import ixvevo.ui.MScanAppFrame;

/**
* Generates the result from the spectral count.
*/
public abstract class SpectralCountWorker extends QuantitationWorker {

  /**
  * Constructor.
  *
  * @param parent Parent application frame.
  * @param samples Array of samples.
  */
  public SpectralCountWorker(MScanAppFrame parent, Sample[] samples) {

    // Base constructor
    super(parent, samples);
  }

  /**
  * Computes the score values.
  *
  * @return Object to return.
  */
  @Override
  public Object construct() {

    // Timing is measured and printed only when running single-threaded.
    long time = 0;

    if (!getConfig().isMultiThreading()) {
      time = System.currentTimeMillis();
    }

    computeValues();

    if (!getConfig().isMultiThreading()) {
      System.out.println("Computing spectral count time: " + (System.currentTimeMillis() - time));
    }

    return "Done";
  }

  /**
  * Job ended.
  */
  @Override
  public void finished() {

    // Finish thread only if it's single executing
    if (!getConfig().isMultiThreading()) {
      // Only in single-threaded mode. With multithreading, the last sample thread to end
      // finishes the worker.
      finishThread();
    }
  }

  /**
  * Finishes this thread.
  */
  @Override
  public void finishThread() {

    updateProgress("Done...", 100D);
    // resetConfig runs before notifyFinished, so mProteinsMap is already null when listeners are
    // told.
    resetConfig();
    notifyFinished();
  }

  /**
  * Computes spectral count values for every queried protein.
  */
  @Override
  protected void computeValues() {

    // Protein total count
    int proteinsCount = 0;

    // The total spans every sample even when samples are processed separately. This keeps the
    // shared 94% protein budget correct across all calls.
    for (int i = 0; i < mSamples.length; i++) {
      proteinsCount += mSamples[i].getProteinsCount();
    }

    // With separate samples, getSamplesConfig runs once per sample, so digest config, shared
    // peptides and subset proteins come from that sample alone.
    if (getConfig().isSeparateSamples()) {

      // Process every sample independently
      for (int i = 0; i < mSamples.length; i++) {

        // Process Sample
        processSamples(new Sample[]{mSamples[i]}, proteinsCount);
      }
    } else {

      // Process every sample together
      processSamples(mSamples, proteinsCount);
    }
  }

  /**
  * Process all samples.
  *
  * @param samples Samples to process.
  * @param proteinsCount Count of all proteins(from every sample).
  */
  protected void processSamples(Sample[] samples, int proteinsCount) {

    // Local variables
    SpectralCountSampleWorker sampleWorker = null;

    // Get some global config items needed for algorithm processing
    getSamplesConfig(samples, (SpectralCountConfig)getConfig());

    // Process every sample
    for (int i = 0; i < samples.length; i++) {

        // Get sample's config items needed for algorithm processing
        getSampleConfig(samples[i], ((SpectralCountConfig)getConfig()));

        // Each sample gets its own thread. The loop waits for a thread only with separate samples.
        if (getConfig().isMultiThreading()) {

          // Create sample worker
          sampleWorker = new SpectralCountSampleWorker(samples[i], proteinsCount, this, i, mSamples.length);
          sampleWorker.start();
          // The next separate sample replaces the config items this thread reads
          if (getConfig().isSeparateSamples()) {
            try {
              sampleWorker.join();
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
            }
          }
        } else {
          processSample(samples[i], proteinsCount);
        }
    }
  }

  /**
  * Process one sample.
  *
  * @param sample Sample to process.
  * @param proteinsCount Count of all proteins(from every sample).
  */
  protected void processSample(Sample sample, int proteinsCount) {

    // Local variables
    Iterator<Map.Entry<String, MsMsProteinHit>> it = null;
    MsMsProteinHit proteinHit = null;
    // Counts only proteins whose result is non-null and not NaN.
    int processedCounter = 0;

    // Initialize sample's spectral count data
    preProcessing(sample);

    it = sample.getProteinsIterator();

    // Process every protein
    while (it.hasNext()) {

      // Get protein
      proteinHit = it.next().getValue();

      // Rejected proteins get a null result, so normalizeSample skips them.
      if (checkProtein(proteinHit, getConfig())) {

        // Process protein
        processProtein(proteinHit);

        // Count only spectral count values that are not NaN
        if (proteinHit.getSpectralCount() != null && !Double.isNaN(proteinHit.getSpectralCount().getValue())) {
          processedCounter++;
        }
      } else {
        proteinHit.setSpectralCount(null);
      }

      // Each protein in every sample adds 94/total. For example, 2 samples with 50 proteins each
      // add 0.94 per protein, and 94 in all.
      incrementProgress(94D / (double)proteinsCount);
    }

    // Normalize protein values
    normalizeSample(sample);
    // Across n samples, pre-processing, normalization and post-processing add 2/n each. Together
    // with the protein share, the total is 100.
    incrementProgress(2D / mSamples.length);

    // Finalize  processing
    postProcessing(sample);

    updateProgressArea("\nSample: " + sample.getName() + "\n  Processed proteins: " + processedCounter + " of " + sample.getProteinsCount() +  "\nDone");
  }

  /**
  * Initializes the sample's spectral count data prior to protein processing.
  * By default increments progress as if executed.
  *
  * @param sample Sample to be processed.
  */
  protected void preProcessing(Sample sample) {

    // Overrides should keep this increment, or progress ends short of 100.
    incrementProgress(2D / mSamples.length);
  }

  /**
  * Processes one protein to generate the spectral count.
  *
  * @param proteinHit Protein to be processed.
  */
  protected abstract void processProtein(MsMsProteinHit proteinHit);

  /**
  * Finishes the processing of spectral count data.
  * By default increments progress as if executed.
  *
  * @param sample Sample to be processed.
  */
  protected void postProcessing(Sample sample) {

    incrementProgress(2D / mSamples.length);
  }
  /**
  * Normalize all proteins spectral count values for a sample.
  * Values are multiplied by the configured constant (unless it is 0 or 1) and, if normalization
  * is enabled, divided by the sum of all non-NaN values of the sample (unless it is 0 or 1).
  */
  protected void normalizeSample(Sample sample) {

  // Example with mC = 2 and values 1, 3 and NaN. The sum is 4, taken before scaling, so the
  // results are 0.5, 1.5 and NaN. Non-NaN results always sum to mC unless the sum is skipped.
  Iterator<Map.Entry<String, MsMsProteinHit>> it = null;
  MsMsProteinHit proteinHit = null;
  SpectralCountResult result = null;
  boolean useNormDenumerator = false;
  boolean useNormNumerator = false;
  double value = 0D;
  double normDenumerator = 0D;
  double normNumerator = 0D;
  normNumerator = ((SpectralCountConfig)getConfig()).mC;
  useNormNumerator = ((normNumerator != 0D) && (normNumerator != 1D));
  if (((SpectralCountConfig)getConfig()).mNormalizeValues) {
   it = sample.getProteinsIterator();
   // Process every protein
   while (it.hasNext()) {
    // Get protein
    proteinHit = it.next().getValue();
    // NaN values are left out of the sum. They stay NaN after scaling.
    if ((proteinHit.getSpectralCount() != null) && (!Double.isNaN(value = proteinHit.getSpectralCount().getValue()))) {
     normDenumerator += value;
    }
   }
  }
  // A sum of 0 or 1 skips the division. A sum of 0 avoids dividing by zero. The sum stays 0 when
  // normalization is off.
  useNormDenumerator = ((normDenumerator != 0D) && (normDenumerator != 1D));
  if (useNormNumerator || useNormDenumerator) {
   it = sample.getProteinsIterator();
   // Process every protein
   while (it.hasNext()) {
    // Get protein
    proteinHit = it.next().getValue();
    if ((result = proteinHit.getSpectralCount()) != null) {
     if (useNormNumerator) {
      // Scaling happens before the division, but the sum was taken from the unscaled values.
      result.setValue(normNumerator * result.getValue());
     }
     if (useNormDenumerator) {
      result.setValue(result.getValue() / normDenumerator);
     }
    }
   }
  }
 }
  
  /**
  * Gets configuration items that remain constant during the processing of all samples.
  */
  protected void getSamplesConfig(Sample[] samples, SpectralCountConfig config) {

    // Get peptides in samples digest information
    config.mDigestConfig = InSilicoDigest.getConfig(samples);

    // Get shared peptides from the samples
    config.setSharedPeptidesHash(PeptidesFilterTools.getSharedHash(samples));
    // Proteins whose peptides are a subset of another protein's are collected across the given
    // samples.
    config.setSubsetProteinsSet(MsMsProteinFamilyTools.getPeptideSubsetProteins(samples, null, 0.0D, 0.0D));
  }

  /**
  * Gets configuration items that remain constant during the processing of one sample.
  */
  protected void getSampleConfig(Sample sample, SpectralCountConfig config) {
  }

  /**
  * Cleans all algorithm-specific structures
  */
  @Override
  protected void resetConfig() {

    // Base cleaning
    super.resetConfig();

    // Cleaning specific to this algorithm
    ((SpectralCountConfig)getConfig()).mProteinsMap = null;
  }

  /**
  * Gets the count of peptides identified for a specified protein.
  *
  * @return Number of visibly identified peptides.
  */
  protected int getObservedCount(MsMsProteinHit proteinHit, SpectralCountConfig config) {

    // Local variables
    int observedN = 0;
    MsMsPeptideHit peptideHit = null;
    Iterator<Map.Entry<String, MsMsPeptideHit>> it = null;

    it = proteinHit.getPeptidesIterator();

    // Process every peptide
    while (it.hasNext()) {

      // Get peptide
      peptideHit = it.next().getValue();

      // Scan only visible peptides
      if (checkPeptide(peptideHit, config)) {

        // Any mDoCount other than the first two, including COUNT_UNIQUE_SPECTRA, counts individual
        // queries.
        if (config.mDoCount == SpectralCountConfig.COUNT_UNIQUE_PEPTIDES) {
          observedN++;
        } else if (config.mDoCount == SpectralCountConfig.COUNT_UNIQUE_PRECURSORS) {

          // Get the number of unique precursors for this peptide
          observedN += getUniquePrecursorsCount(peptideHit, config);
        } else {

          // Get the number of queries for this peptide
          observedN += getQueriesCount(peptideHit, config);
        }
      }
    }

    return observedN;
  }

  /**
  * Gets the count of unique precursors for a peptide identified as a set of queries.
  * This method relies on the principle of a single precursor could generate two or more queries,
  * but one query can correspond to just one precursor.
  * Thus, two queries with the same charge arise from the same precursor.
  * However, two queries with different charges arise from two different precursors.
  *
  * @return Number of visibly identified precursors.
  */
  protected int getUniquePrecursorsCount(MsMsPeptideHit peptideHit, SpectralCountConfig config) {

    // Local variables
    int result = 0;
    ArrayList<Integer> charges = new ArrayList<Integer>();
    MsMsQuery peptideQuery = null;
    int charge = 0;

    for (int i = 0; i < peptideHit.getQueriesCount(); i++) {

      peptideQuery = peptideHit.getQuery(i);

      // Scan only visible queries
      if (config.getScoreMethod() == DbEngineScoring.SCORE_NONE || (config.getScoreMethod() != DbEngineScoring.SCORE_NONE && peptideQuery.isSignificant(config.getScoreMethod(), config.getScoreThreshold()))) {

        // Get the charge for this query
        charge = peptideHit.getQuery(i).getCharge();

        // Example: visible queries with charges 2, 2 and 3 give 2 precursors.
        if (!charges.contains(charge)) {
          charges.add(charge);
          result++;
        }
      }
    }

    return result;
  }

  /**
  * Gets the count of queries for a peptide identified as a set of queries.
  * This method relies on the principle a single precursor could generate two or more queries,
  * but one query can correspond to just one precursor.
  *
  * @return Number of visibly identified precursors.
  */
  protected int getQueriesCount(MsMsPeptideHit peptideHit, SpectralCountConfig config) {

    // Local variables
    int result = 0;

    // Example: visible queries with charges 2, 2 and 3 give 3, since each query is counted.
    for (int i = 0; i < peptideHit.getQueriesCount(); i++) {

      // Scan only visible queries
      if (config.getScoreMethod() == DbEngineScoring.SCORE_NONE || (config.getScoreMethod() != DbEngineScoring.SCORE_NONE && peptideHit.getQuery(i).isSignificant(config.getScoreMethod(), config.getScoreThreshold())))
      {
        result++;
      }
    }

    return result;
  }

  /**
  * Digest a protein and get the list of theorical peptides.
  *
  * @param protein Protein to digest.
  * @return Theorical peptides from the protein.
  */
  protected Vector<MsMsPeptideHit> digetsProtein(Protein protein, SpectralCountConfig config) {

    // Local variables
    HashMap<String, MsMsPeptideHit> peptidesHash = null;
    MsMsProteinHit proteinHit = null;

    // The temporary hit carries only the id and the sequence needed for digestion.
    proteinHit = new MsMsProteinHit(protein.getId());
    proteinHit.setSequence(protein.getSequence());
    peptidesHash = InSilicoDigest.digestProtein(proteinHit, config.mDigestConfig);

    if (peptidesHash != null) {
      // A null digest result gives an empty vector. The order follows the HashMap values.
      return new Vector<MsMsPeptideHit>(peptidesHash.values());
    } else {
      return new Vector<MsMsPeptideHit>();
    }
  }

  /**
  * Gets the protein mass from its sequence, 0 without one.
  *
  * @param protein - Protein to calculate the mass
  * @return protein mass
  */
  protected double getProteinMass(Protein protein) {

  	double proteinMass = 0.0D;
  	MassCalc mc = null;

  	if (protein != null && protein.hasSequence()) {

      mc = new MassCalc();
      mc.setAminoacidsSequence(protein.getSequence());
      proteinMass = mc.getMass();
    }

    return proteinMass;
  }

  /**
  * Creates the concrete spectral count worker.
  *
  * @param parent Parent frame for this worker.
  * @param samples Samples to process.
  * @param algorithm Specific quantitation algorithm.
  * @return Spectral count instance for the implementing algorithm.
  */
  public static SpectralCountWorker createWorker(MScanAppFrame parent, Sample[] samples, int algorithm) {

    // Returns null for any identifier not listed, including ALGORITHM_NONE.
    SpectralCountWorker worker = null;

    // Instantiation of algorithm specific worker
    if (algorithm == SpectralCountConfig.ALGORITHM_EMPAI) {
      worker = new EmPaiWorker(parent, samples);
    }

    if (algorithm == SpectralCountConfig.ALGORITHM_EMPAI_MASCOT) {
      worker = new MascotEmPaiWorker(parent, samples);
    }
    else if (algorithm == SpectralCountConfig.ALGORITHM_NSAF) {
      worker = new NsafWorker(parent, samples);
    }
    else if (algorithm == SpectralCountConfig.ALGORITHM_DNSAF) {
      worker = new DNsafWorker(parent, samples);
    }
    else if (algorithm == SpectralCountConfig.ALGORITHM_NSI) {
      worker = new SiWorker(parent, samples);
    }
    else if (algorithm == SpectralCountConfig.ALGORITHM_APEX) {
      worker = new ApexWorker(parent, samples);
    }

    return worker;
  }
}
