package ixvevo.ms.msms.dbengines.xtandem;

import java.util.HashMap;
import java.util.List;

import ixvevo.math.MathFun;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.dbengines.DbEngineScoringConfig;
import ixvevo.ms.msms.spectrum.MsMsIntegerSpectrum;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessing;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;

/**
 * Static functions to perform XTandem score calculations.
 *
 */
public final class XTandemScoring {

    /**
     * Only static methods are offered, so instances are never created.
     */
    private XTandemScoring() {}

    /**
     * Compute the XTandem score of a MsMsProteinHit (returns the score already assigned to the MsMsProteinHit).
     */
    public static double computeProteinScore(MsMsProteinHit proteinHit) {
        // The stored score is returned as it is; nothing is recomputed from the peptides.
        return proteinHit.getScore();
    }

    /**
     * Compute the XTandem score of a protein from a HashMap<String, MsMsPeptideHit> containing the protein peptides (currently not implemented).
     */
    public static double computeProteinScore(HashMap<String, MsMsPeptideHit> peptidesHash) {
        return 0;
    }

    /**
     * Compute the XTandem score of a PSM.
     *
     * @param intSpectrum A MsMsIntegerSpectrum corresponding to the PSM to score.
     * @param sequence The AminoAcidSequence corresponding to the PSM to score.
     * @param charge An integer corresponding to the charge state of the parent ion.
     * @return A double containing the XTandem score of the PSM to score.
     */
    public static double computeScore(MsMsIntegerSpectrum intSpectrum, AminoAcidSequence sequence, int charge) {
        double score = 0;
        double scoreY = 0;
        double scoreB = 0;
        double[] yIonsMz = null;
        double[] bIonsMz = null;
        double[] yIonsInt = null;
        double[] bIonsInt = null;
        long[] yIonsMzLong = null;
        long[] bIonsMzLong = null;
        int bIonsNum = 0;
        int yIonsNum = 0;
        // A parent charge above 2 checks fragment charges 1 to charge-1 (charge 4 gives 1, 2 and
        // 3). Charges 1 and 2 check only charge 1.
        int checkCharges = charge > 2? charge-1: 1;
        // Holds one match-count weight per fragment charge checked.
        double[] factor = new double[checkCharges];
        float intensity;

        for (int ch = 1; ch <= checkCharges; ch++) {
            bIonsNum = 0;
            yIonsNum = 0;
            yIonsMz = getIonsMs(sequence, MsMsFragmentationTools.Y_ION, ch); /* Get a list with the y ion masses of the sequence */
            bIonsMz = getIonsMs(sequence, MsMsFragmentationTools.B_ION, ch); /* Get a list with the b ion masses of the sequence */
            // The weight arrays have one entry per cleavage site, sequence length minus one. The
            // ion arrays must have the same length, since both are read with the same index.
            yIonsInt = getYIonsIntensity(sequence.getSequence()); /* Get a list with the relative ion intensities of the sequence */
            bIonsInt = getBIonsIntensity(sequence.getSequence());

            /* Sort the ion lists by increasing mass/charge */
            int[] index = MathFun.setRange(0, yIonsMz.length);

            yIonsMz = MathFun.reorder(yIonsMz, index, true);
            yIonsInt = MathFun.reorder(yIonsInt, index, true);

            /* Scale the ion masses by normCoeff to integer values */
            bIonsMzLong = new long[bIonsMz.length];
            yIonsMzLong = new long[yIonsMz.length];
            for (int i = 0; i < bIonsMz.length; i++) {
                bIonsMzLong[i] = (long) (bIonsMz[i] * intSpectrum.getNormCoeff());
                // The y array is indexed with the b-array bound, so both series are expected to be
                // equally long.
                yIonsMzLong[i] = (long) (yIonsMz[i] * intSpectrum.getNormCoeff());
            }
            yIonsMz = null;
            bIonsMz = null;

            // scoreY and scoreB are never reset inside this loop, so they sum the matches from
            // every fragment charge.
            for (int i = 0; i < yIonsMzLong.length; i++) {
                intensity = intSpectrum.getIntensity(yIonsMzLong[i]);
                // Only peaks with a positive intensity count as matches and add to the ion count
                // used in the factorial.
                if (intensity > 0) {
                    scoreY += intensity * yIonsInt[i];
                    yIonsNum++;
                }
                intensity = intSpectrum.getIntensity(bIonsMzLong[i]);
                if (intensity > 0) {
                    scoreB += intensity * bIonsInt[i];
                    bIonsNum++;
                }
            }

            /* If charge is 2, also check the doubly charged y ions */
            if (ch == 1 && charge == 2) {
                yIonsMz = getIonsMs(sequence, MsMsFragmentationTools.Y_ION, 2);
                // Positions from index 4 on have weight 0 here. The check below keeps them out of
                // yIonsNum.
                yIonsInt = getYIonsIntensityZero(sequence.getSequence());

                /* Sort the ion lists by increasing mass/charge */
                index = MathFun.setRange(0, yIonsMz.length);

                yIonsMz = MathFun.reorder(yIonsMz, index, true);
                yIonsInt = MathFun.reorder(yIonsInt, index, true);

                /* Scale the ion masses by normCoeff to integer values */
                yIonsMzLong = new long[yIonsMz.length];
                for (int i = 0; i < yIonsMz.length; i++) {
                    yIonsMzLong[i] = (long) (yIonsMz[i] * intSpectrum.getNormCoeff());
                }
                yIonsMz = null;

                intensity = 0;
                for (int i = 0; i < yIonsMzLong.length; i++) {
                    intensity = intSpectrum.getIntensity(yIonsMzLong[i]);
                    if (intensity > 0 && yIonsInt[i] > 0) {
                        scoreY += intensity * yIonsInt[i];
                        yIonsNum++;
                    }
                }
            }

            /* Give more weight to series with more matched ions */
            factor[ch-1] = MathFun.factorial(yIonsNum)*MathFun.factorial(bIonsNum);

        }

        /* Compute the score */
        score = scoreY + scoreB;
        if(factor.length==1){
            score *= factor[0];
        }else if(factor.length==2){
            score *= factor[0]*factor[1];
        }else{
            /* Use the two largest factors */
            int index = MathFun.argmax(factor);
            score *= factor[index];
            factor[index] = 0;
            index = MathFun.argmax(factor);
            score *= factor[index];
            factor[index] = 0;
        }

        // A score of 0 stays 0. Otherwise, for example, 1000 becomes 4 * 3 = 12.
        if (score > 0)
            score = 4 * MathFun.log10(score);

        // If the factorial product overflows to infinity or gives NaN, 0 is reported instead.
        if (!Double.isFinite(score))
            score = 0;

        return score;
    }

    /**
     * Process a MsMsSpectrum into a MsMsIntegerSpectrum.
     *
     * @param spectrum The MsMsSpectrum to transform.
     * @param mz The parent ion m/z.
     * @param charge The parent ion charge.
     * @param config The MsMsSpectrumProcessingConfig to use in the processing process.
     * @return The processed MsMsIntegerSpectrum.
     */
    public static MsMsIntegerSpectrum processSpectrum(MsMsSpectrum spectrum, double mz, int charge, MsMsSpectrumProcessingConfig config) {

        // The steps run on the caller's spectrum, and no copy is made. The m/z sort comes first;
        // the intensity sort comes just before useMaxPeaks, so it sets which peaks the cap works
        // on.
        MsMsSpectrumProcessing.sortSpectrumMz(spectrum);
        MsMsSpectrumProcessing.removeIsotopes(spectrum);
        MsMsSpectrumProcessing.useParent(spectrum, mz, charge);
        MsMsSpectrumProcessing.removeLowMasses(spectrum, config.getMinFragmentMz());

        /* Normalize the spectrum's ion intensities */
        MsMsSpectrumProcessing.normalizeIntensities(spectrum, config.getNormIntensity());

        /* Clean isotopes after normalization */
        MsMsSpectrumProcessing.cleanIsotopes(spectrum);

        /* sort the ions by their intensity */
        MsMsSpectrumProcessing.sortSpectrumIntensity(spectrum);

        /* Only keep a limited number of peaks in each spectrum, specified in the config */
        MsMsSpectrumProcessing.useMaxPeaks(spectrum, config.getMaxPeaks());

        return new MsMsIntegerSpectrum(spectrum, config.getFragmentMMD(), config.getPeakBlurWidth());
    }

    /**
     * Transform a MsMsSpectrum into a MsMsIntegerSpectrum and then computes its score.
     *
     * @param spectrum The MsMsSpectrum to transform.
     * @param sequence The AminoAcidSequence corresponding to the PSM to score.
     * @param mz The parent ion m/z.
     * @param charge The parent ion charge.
     * @param config The DbEngineScoringConfig to use in the scoring process.
     * @return A double containing the XTandem score.
     */
    public static double processSpectrumAndComputeScore(MsMsSpectrum spectrum, AminoAcidSequence sequence, double mz, int charge, DbEngineScoringConfig config) {

        // Only the processing part of the scoring config is used. The charge is passed both to
        // processing and to scoring.
        return computeScore(XTandemScoring.processSpectrum(spectrum, mz, charge, config.getProcessingConfig()), sequence, charge);
    }

    /* Get a list with the relative y ion intensities in the sequence*/
    private static double[] getYIonsIntensity(String seq) {
        String sequence = null;
        int index;

        // Only the text before the first " +" is weighted.
        if ((index = seq.indexOf(" +")) != -1)
            sequence = seq.substring(0, index);
        else
            sequence = seq;

        // n residues give n-1 entries, so "PEPTIDE" gives 6. A one-residue sequence gives an empty
        // array, and an empty one throws.
        double[] intensity = new double[sequence.length()-1];

        // Weight at i is 5 if residue i+1 is 'P' (else 1), times 5 for D, 3 for E/I/L/V and 2 for
        // N/Q at residue i. Position 1 gets a further x10 if residue 1 is 'P', else x3. "ADPK" at
        // i=1: 5 * 5 * 3 = 75.
        for (int i = intensity.length - 1; i >= 0 ; i--) {
            switch (sequence.charAt(i+1)) {
                case 'P':	intensity[i] = 5; break;
                default:		intensity[i] = 1;
            }
            switch (sequence.charAt(i)) {
                case 'D':	intensity[i] *= 5; break;
                case 'E':	intensity[i] *= 3; break;
                case 'I':	intensity[i] *= 3; break;
                case 'L':	intensity[i] *= 3; break;
                case 'N':	intensity[i] *= 2; break;
                case 'Q':	intensity[i] *= 2; break;
                case 'V':	intensity[i] *= 3; break;
            }
            if (i == 1) {
                if (sequence.charAt(1) == 'P')
                    intensity[i] *= 10;
                else
                    intensity[i] *= 3;
            }
        }
        return intensity;
    }

    /* Get a list with the m/z values of a series of fragment ions */
    private static double[] getIonsMs(AminoAcidSequence sequence, int whichIon, int charge) {
        List<MsMsIonPeak> ions = null;
        double[] ionsMz = null;

        /* Get the predicted ion peaks */
        ions = MsMsFragmentationTools.getFragmentIonsList(sequence, whichIon, charge, null, false);

        // The length is the number of predicted ions. The scoring loops expect it to equal the
        // sequence length minus one.
        ionsMz = new double[ions.size()];

        for (int i = 0; i < ions.size(); i++) {
            /* y ions are stored in reverse order */
            if (whichIon == MsMsFragmentationTools.Y_ION)
                ionsMz[ions.size() - i - 1] = ions.get(i).getMz();
            else
                ionsMz[i] = ions.get(i).getMz();
        }
        return ionsMz;
    }

    /* Get a list with the relative y ion intensities in the sequence – only the first four positions are weighted, the rest stay zero */
    private static double[] getYIonsIntensityZero(String seq) {
        String sequence = null;
        int index;

        if ((index = seq.indexOf(" +")) != -1)
            sequence = seq.substring(0, index);
        else
            sequence = seq;

        // Entries from index 4 up keep Java's default 0. An 8-residue sequence has 7 entries, and
        // indices 4 to 6 stay 0.
        double[] intensity = new double[sequence.length()-1];

        for (int i = intensity.length - 1; i >= 0 ; i--) {
            // There is no extra position-1 boost here, unlike getYIonsIntensity.
            if (i < 4) {
                switch (sequence.charAt(i+1)) {
                    case 'P':	intensity[i] = 5; break;
                    default:		intensity[i] = 1;
                }
                switch (sequence.charAt(i)) {
                    case 'D':	intensity[i] *= 5; break;
                    case 'E':	intensity[i] *= 3; break;
                    case 'I':	intensity[i] *= 3; break;
                    case 'L':	intensity[i] *= 3; break;
                    case 'N':	intensity[i] *= 2; break;
                    case 'Q':	intensity[i] *= 2; break;
                    case 'V':	intensity[i] *= 3; break;
                }
            }
        }
        return intensity;
    }

    /* Get a list with the predicted relative b ion intensities */
    private static double[] getBIonsIntensity(String seq) {
        String sequence = null;
        int index;

        if ((index = seq.indexOf(" +")) != -1)
            sequence = seq.substring(0, index);
        else
            sequence = seq;

        double[] intensity = new double[sequence.length()-1];

        // The product per position matches getYIonsIntensity: residue factor, times 5 before 'P',
        // with the same position-1 rule.
        for (int i = 0; i < intensity.length; i++) {
            switch (sequence.charAt(i)) {
                case 'D':	intensity[i] = 5; break;
                case 'E':	intensity[i] = 3; break;
                case 'I':	intensity[i] = 3; break;
                case 'L':	intensity[i] = 3; break;
                case 'N':	intensity[i] = 2; break;
                case 'Q':	intensity[i] = 2; break;
                case 'V':	intensity[i] = 3; break;
                default:	intensity[i] = 1;
            }
            switch (sequence.charAt(i+1)) {
                case 'P':	intensity[i] *= 5; break;
            }
            if (i == 1) {
                if (sequence.charAt(1) == 'P')
                    intensity[i] *= 10;
                else
                    intensity[i] *= 3;
            }
        }
        return intensity;
    }
}
