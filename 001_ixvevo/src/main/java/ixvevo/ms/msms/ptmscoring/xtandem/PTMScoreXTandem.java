package ixvevo.ms.msms.ptmscoring.xtandem;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.xtandem.XTandemScoring;
import ixvevo.ms.msms.ptmscoring.PTMScore;
import ixvevo.ms.msms.ptmscoring.PTMScoreConfig;
import ixvevo.ms.msms.ptmscoring.PTMScoreResult;
import ixvevo.ms.msms.spectrum.MsMsIntegerSpectrum;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessing;

/**
 * X!Tandem PTM scoring: each placement of the variable PTMs gets the X!Tandem score of the
 * processed query spectrum and the count of its peaks that the placement's fragment ions match;
 * a unique placement yields a single default result.
 */
public final class PTMScoreXTandem extends PTMScore
{
  public PTMScoreXTandem(AminoAcidSequence sequence, MsMsQuery query, PTMScoreConfig config)
  {
    super(sequence, query, config);
    mName = "X!Tandem";
  }

  @Override
  public void computeScores()
  {
    List<AminoAcidSequence> isoforms = null;
    MsMsIntegerSpectrum spectrum = null;
    List<MsMsIonPeak> ions = null;

    mResults = new Vector<PTMScoreResult>();
    if (mSequence != null && mSpectrum != null && mPtmCounts != null)
    {
      isoforms = PTMTools.createModifiedVariants(new AminoAcidSequence(mSequence, true), mPtmCounts);
      if (isoforms.size() > 1)
      {
        // processing changes the spectrum it is given
        spectrum = XTandemScoring.processSpectrum(new MsMsSpectrum(mSpectrum), mQuery.getMz(), mQuery.getCharge(), mConfig.getProcessingConfig());
        // the processed peaks in m/z order for matching (the scoring bins stay as they are)
        MsMsSpectrumProcessing.sortSpectrumMz(spectrum);
        for (AminoAcidSequence isoform : isoforms)
        {
          ions = MsMsFragmentationTools.getIonsList(isoform, mQuery.getCharge(), mConfig.getFragmentationConfig());
          Collections.sort(ions);
          mResults.add(new PTMScoreResult(XTandemScoring.computeScore(spectrum, isoform, mQuery.getCharge()), 0.0,
              MsMsSpectrumProcessing.matchPeaks(spectrum, ions, mConfig.getProcessingConfig().getFragmentMMD(), mConfig.getProcessingConfig().getFragmentMMDUnit(), false).size(), isoform));
        }
        Collections.sort(mResults);
      }
      if (mResults.size() == 0)
      {
        mResults.add(new PTMScoreResult(100.0, 1e-10, 1, mSequence));
      }
    }
  }
}
