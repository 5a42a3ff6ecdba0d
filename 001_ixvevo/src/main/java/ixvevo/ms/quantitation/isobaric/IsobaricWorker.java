/*
 * Computes isobaric protein results for every loaded sample and stores them on each protein hit.
 * computeValues fills shared-peptide and subset-protein exclusions into the config, then walks
 * samples, proteins, peptides and queries through the check methods. Each usable query contributes
 * a {ratios, tag group values} pair, and IsobaricTools.computeProteinResult turns a protein's
 * pairs into its result. While DEBUG is set, each query and protein is also recomputed through the
 * iTraq code path using iConfig, and any differences are printed. iConfig is built by checkConfig,
 * which runs first.
 */
package ixvevo.ms.quantitation.isobaric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import ixvevo.math.MathFun;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.filter.PeptidesFilterTools;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.families.MsMsProteinFamilyTools;
import ixvevo.ms.quantitation.QuantitationConfig;
import ixvevo.ms.quantitation.QuantitationWorker;
import ixvevo.ms.quantitation.itraq.iTraqConfig;
import ixvevo.ms.quantitation.itraq.iTraqResult;
import ixvevo.ms.quantitation.itraq.iTraqTools;
import ixvevo.ui.MScanAppFrame;

public class IsobaricWorker extends QuantitationWorker {

    /**
     * Assigned only through setConfig; a config that is not an IsobaricConfig fails the cast
     * there.
     */
    private IsobaricConfig mConfig = null;
    /**
     * Mirror of mConfig in iTraq form, rebuilt by checkConfig on every computeValues call and read
     * only by the debug comparisons.
     */
    private iTraqConfig iConfig = null;
    //debug 
    private int mCounter = 0;
    private int mNotZeroCounter = 0;
    @SuppressWarnings("all")
    public static final boolean DEBUG = true;

    public IsobaricWorker(MScanAppFrame parent, Sample[] samples) {
        super(parent, samples);
    }

    @Override
    public void setConfig(QuantitationConfig config) {
        mConfig = (IsobaricConfig) config;
    }

    @Override
    public QuantitationConfig getConfig() {
        return mConfig;
    }

    @Override
    protected void computeValues() {
        int proteinsCount = 0;
        // Must run before processing, since checkValues and checkResult read iConfig.
        checkConfig();
        // Sharing and subset sets are computed over all samples at once, before any sample is
        // processed.
        if (mConfig.isExcludeSharedPeptides()) {
            mConfig.setSharedPeptidesHash(PeptidesFilterTools.getSharedHash(mSamples));
        }
        if (mConfig.isExcludeSubsetProteins()) {
            mConfig.setSubsetProteinsSet(MsMsProteinFamilyTools.getPeptideSubsetProteins(mSamples, null, 0.0, 0.0));
        }
        for (Sample sample : mSamples) {
            proteinsCount += sample.getProteinsCount();
        }
        for (Sample sample : mSamples) {
            processSample(sample, proteinsCount);
        }
        if (DEBUG) {
            System.out.println(mCounter);
            System.out.println(mNotZeroCounter);
        }
    }

    protected void processSample(Sample sample, int proteinsCount) {
        for (MsMsProteinHit proteinHit : sample.getProteins().values()) {
            // A protein that fails the check gets null, replacing any earlier result.
            if (checkProtein(proteinHit, mConfig)) {
                proteinHit.setITraq(processProtein(proteinHit));
            } else {
                proteinHit.setITraq(null);
            }
        }
    }

    protected IsobaricResult processProtein(MsMsProteinHit proteinHit) {
        // Holds one {ratios, tag group values} pair per usable query across all accepted peptides.
        ArrayList<double[][]> proteinRatios = new ArrayList<>();
        for (MsMsPeptideHit peptide : proteinHit.getPeptides().values()) {
            if (checkPeptide(peptide, mConfig)) {
                proteinRatios.addAll(processPeptide(peptide));
            }
        }
        // Receives the pairs of every accepted peptide of this protein pooled together.
        IsobaricResult result = IsobaricTools.computeProteinResult(proteinRatios, mConfig);
        // checkResult writes the reference result onto proteinHit and clears it again.
        // processSample stores the returned result only after this, so that result is what
        // remains.
        if (DEBUG) {
            checkResult(proteinHit, result);
        }

        return result;
    }

    protected ArrayList<double[][]> processPeptide(MsMsPeptideHit peptide) {
        ArrayList<double[][]> peptideRatios = new ArrayList<>();
        for (MsMsQuery query : peptide.getQueriesList()) {
            if (checkQuery(query, mConfig)) {
                mCounter++;
                double[] values = query.getITraq();
                // All-zero queries add no pair; they count in mCounter only.
                if (MathFun.notZeroCount(values) != 0) {
                    mNotZeroCounter++;
                    values = MathFun.copy(values, mConfig.getPeakThreshold());
                    // Threshold first, then purity correction; ratios are computed as logs from
                    // the corrected values.
                    double[] cValues = IsobaricTools.correctValuesOld(values, mConfig);
                    double[] ratios = IsobaricTools.computeRatios(cValues, mConfig, true);
                    // Index 0 holds the ratios and index 1 the summed tag group values of the same
                    // corrected channels.
                    peptideRatios.add(new double[][]{ratios, IsobaricTools.getTagGroupsValues(cValues, mConfig)});
                    if (DEBUG) {
                        checkValues(query, values, cValues);
                    }
                }
            }
        }
        return peptideRatios;
    }

    private void checkConfig() {
        // Settings are copied field by field. Each group's tag list becomes an int array, added in
        // the same order as its name, so mClasses and mClassNames stay index-aligned with the tag
        // groups.
        iConfig = new iTraqConfig(mConfig.getMethod().getTagCount());
        iConfig.mPeakThreshold = mConfig.getPeakThreshold();
        iConfig.mClassesCount = mConfig.getTagGroupsCount();
        iConfig.mClasses = new Vector<>();
        iConfig.mClassNames = new Vector<>();
        for (IsobaricTagsGroup group : mConfig.getTagGroups()) {
            iConfig.mClasses.add(group.getTags().stream().mapToInt(i -> i).toArray());
            iConfig.mClassNames.add(group.getName());
        }
        iConfig.mReferenceClass = mConfig.getRefTagGroupIndex();
        iConfig.setScoreMethod(mConfig.getScoreMethod());
        iConfig.setScoreThreshold(mConfig.getScoreThreshold());
        iConfig.mRatio = mConfig.getRatioMethod();
        iConfig.mQueriesMinCount = mConfig.getMinQueriesCount();
        iConfig.setMinPeptidesCount(mConfig.getMinPeptidesCount());
        iConfig.mNormMethod = mConfig.getNormMethod();
    }

    private void checkValues(MsMsQuery query, double[] values, double[] cValues) {
        // The reference path filters and then, only when correction is on, applies the iTraq table
        // chosen by tag count rather than the config's purity table. Differences beyond 1e-7 are
        // printed.
        double[] cValues2 = iTraqTools.filterITraq(values, iConfig.mPeakThreshold);
        cValues2 = mConfig.getCorrectImputiry() == false ? cValues2 : iTraqTools.correctITraq(cValues2, iTraqConfig.getCorrectionTable(mConfig.getMethod().getTagCount()));
        if (MathFun.equals(cValues, cValues2, 0.0000001) == false) {
            System.out.println("Different cValues (q" + query.getNr() + "): "
                    + Arrays.toString(values) + " "
                    + Arrays.toString(cValues) + " "
                    + Arrays.toString(cValues2));
        }
        if (IsobaricTools.checkNegative(cValues)) {
            System.out.println("Negative cValues (q" + query.getNr() + "): "
                    + Arrays.toString(values) + " "
                    + Arrays.toString(cValues));
        }

        // Ratios are recomputed without logs. Non-zero entries are packed into an array one
        // shorter than tmpRatios to match the layout returned by getQueryITraqRatios.
        double[] tmpRatios = IsobaricTools.computeRatios(cValues, mConfig, false);
        double[] ratios = new double[tmpRatios.length - 1];
        int counter = 0;
        for (int i = 0; i < tmpRatios.length; i++) {
            if (tmpRatios[i] != 0) {
                ratios[counter++] = tmpRatios[i];
            }
        }
        if (IsobaricTools.checkNegative(ratios)) {
            System.out.println("Negative ratios (q" + query.getNr() + "): "
                    + Arrays.toString(ratios));
        }

        double[] ratios2 = iTraqTools.getQueryITraqRatios(query, iConfig);
        if (MathFun.equals(ratios, ratios2, 0.0000001) == false) {
            System.out.println("Different ratios: q(" + query.getNr() + "): "
                    + Arrays.toString(ratios) + " "
                    + Arrays.toString(ratios2) + " "
                    + Arrays.toString(cValues));
        }
    }

    private void checkResult(MsMsProteinHit proteinHit, IsobaricResult result) {
        // setITraq stores the reference result on the protein, and it is read back before the
        // comparisons.
        iTraqTools.setITraq(proteinHit, iConfig);
        iTraqResult result2 = proteinHit.getITraq();
        // A null on only one side is reported with the other side's ratios; equal sides are
        // compared field by field.
        if ((result == null) && (result2 != null)) {
            System.out.println("Different protein ratios (" + proteinHit.getId() + "): "
                    + null + " "
                    + Arrays.toString(result2.getRatios()));
        } else if ((result != null) && (result2 == null)) {
            System.out.println("Different protein ratios (" + proteinHit.getId() + "): "
                    + Arrays.toString(result.getRatios()) + " "
                    + null);
            System.out.println(Arrays.toString(result.getNs()) + " "
                    + null);
        } else if ((result != null) && (result2 != null)) {
            if (MathFun.equals(result.getRatios(), result2.getRatios(), 0.0000001) == false) {
                System.out.println("Different protein ratios (" + proteinHit.getId() + "): "
                        + Arrays.toString(result.getRatios()) + " "
                        + Arrays.toString(result2.getRatios()));
                System.out.println(Arrays.toString(result.getNs()) + " "
                        + Arrays.toString(result2.getNs()));
            }
            if (MathFun.equals(result.getSDs(), result2.getSDs(), 0.0000001) == false) {
                System.out.println("Different protein SD (" + proteinHit.getId() + "): "
                        + Arrays.toString(result.getSDs()) + " "
                        + Arrays.toString(result2.getSDs()));
                System.out.println(Arrays.toString(result.getNs()) + " "
                        + Arrays.toString(result2.getNs()));
            }
            if (MathFun.equals(result.getPValues(), result2.getPValues(), 0.0000001) == false) {
                System.out.println("Different protein p-value (" + proteinHit.getId() + "): "
                        + Arrays.toString(result.getPValues()) + " "
                        + Arrays.toString(result2.getPValues()));
                System.out.println(Arrays.toString(result.getNs()) + " "
                        + Arrays.toString(result2.getNs()));
            }
            if (Arrays.equals(result.getNs(), result2.getNs()) == false) {
                System.out.println("Different protein N (" + proteinHit.getId() + "): "
                        + Arrays.toString(result.getNs()) + " "
                        + Arrays.toString(result2.getNs()));
            }
        }
        // Removes the reference result so it never stays on the protein.
        proteinHit.setITraq(null);
    }
}
