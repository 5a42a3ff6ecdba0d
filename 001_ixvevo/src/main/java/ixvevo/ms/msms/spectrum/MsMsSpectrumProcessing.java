package ixvevo.ms.msms.spectrum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import ixvevo.arrays.IndexedHSort;
import ixvevo.math.MathFun;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.spectrum.MsPeak;
import ixvevo.ms.spectrum.comparators.MsPeakIntComparator;

/**
 * This class contains a set of methods useful for MS/MS spectra processing.
 */
public class MsMsSpectrumProcessing
{
   /**
    * Prevents instantiation from outside the class.
    */
   private MsMsSpectrumProcessing(){}
  
   /**
    * Matches a given list of ions against the spectrum peaks, using the speed optimized
    * quick search. 
    * <p>The matched ion is filled with the most intense spectrum peak within the mass tolerance window
    * (m/z, delta m/z and intensity are updated); if no such peak is found, the ion is set to null in the list. 
    * <p>NOT resistant to unsorted lists.
    * @param spectrum The MS/MS spectrum analysed
    * @param ions A sorted list of theoretical ions
    * @param mmd The mass measurement accuracy 
    * @param mmdUnit The mass measurement accuracy unit
    */
   public static void matchPeaksFast(MsMsSpectrum spectrum, List<MsMsIonPeak> ions, 
                                                        double mmd, int mmdUnit)
   {
      MsMsIonPeak ion = null;
      int peaksCount = 0, ionsCount = 0;
      int currentPeak = 0;//peaks MZ array index
      double ionMz = 0d, ionMinMz = -1d, ionMaxMz = -1d, mmdAbs = -1d;
      double[] mz = null;
      float[] intensity = null;
      boolean isRelative = false;
      
      ionsCount = ions.size();
      peaksCount = spectrum.getPeaksCount();
      
      mz = spectrum.getMzValues();
      intensity = spectrum.getIntensityValues();
      //units 2 and 0 depend on the ion m/z
      isRelative = mmdUnit == MassTools.MMD_UNIT_PERCENT 
                   || mmdUnit == MassTools.MMD_UNIT_PPM;
      // For absolute units the tolerance does not depend on m/z, so it is computed once with m/z
      // 0. Relative units are recomputed per ion below.
      if(!isRelative)
         mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, 0d);
      
      //reset ions intensities
      for(int i = 0; i < ionsCount; i ++)
         if(ions.get(i) != null)
            ions.get(i).setIntensity(0d);
      
      for(int i = 0; i < ionsCount; i ++)
      {
         if((ion = ions.get(i)) != null)
         {
            ionMz = ion.getMz();
            
            if(isRelative)
               mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, ionMz); 
            
            ionMinMz = ionMz - mmdAbs;
            ionMaxMz = ionMz + mmdAbs;
            
            // The peak cursor is shared by all ions and never moves back, so both the ions and the
            // spectrum must be in ascending m/z. A peak already passed by one ion's window is
            // never seen by the next ion, even if the windows overlap.
            while(currentPeak < peaksCount && mz[currentPeak] < ionMinMz)
               currentPeak ++;
            
            while(currentPeak < peaksCount && mz[currentPeak] <= ionMaxMz)
            {
               // Strict comparison with a starting intensity of 0 means a zero-intensity peak
               // never counts as a match.
               if(intensity[currentPeak] > ion.getIntensity())//higher peak found
               {
                  ion.setMz(mz[currentPeak]);//THIS IS NOT THE CORRECT MASS CALCULATED FROM THE LESS INTENSE NEIGHBOURS!
                  ion.setDeltaMz(mz[currentPeak] - ionMz);
                  ion.setIntensity(intensity[currentPeak]);
               }
               currentPeak ++;
            }
            // Once the peaks run out, the remaining ions keep intensity 0 and are nulled by the
            // loop below.
            if(currentPeak == peaksCount)//we already reached last peak
               break;
         }
      }
      
      // Intensity 0 is the "unmatched" marker set by the reset loop above.
      for(int i = 0; i < ionsCount; i ++)
      {
         if(ions.get(i) != null && ions.get(i).getIntensity() == 0d)
            ions.set(i, null);//no match
      }
   }
   
   /**
    * Matches a given list of ions against the spectrum peaks.
    * <p>The most intense peak within the mass tolerance window of each ion is matched.
    * <p>The output list contains only the matched peaks.
    * @param spectrum The MS/MS spectrum analysed
    * @param ions A list of theoretical ions
    * @param mmd The mass measurement accuracy 
    * @param mmdUnit The mass measurement accuracy unit
    * @param fullInfo If true, the full theoretical ion is reported as theoretical ion info
    * @return The list of {@link MsMsIonPeak} objects that have been found in the spectrum, 
    * with the experimental mass and intensity.
    * @see MsMsIonPeak#getInfo()
    */
   public static List<MsMsIonPeak> matchPeaks(MsMsSpectrum spectrum, List<MsMsIonPeak> ions, 
                                              double mmd, int mmdUnit, boolean fullInfo)
   {
      List<MsMsIonPeak> matchedPeaksList = null;
      MsMsIonPeak matchedPeak = null, ion = null;
      int peaksCount = 0, ionsCount = 0;
      int currentPeak = 0;//peaks MZ array index
      double ionMz = 0d, ionMinMz = -1d, ionMaxMz = -1d, mmdAbs = -1d;
      double[] mz = null;
      float[] intensity = null;
      boolean isRelative = false;
      
      ionsCount = ions.size();
      matchedPeaksList = new ArrayList<MsMsIonPeak>(ionsCount);
      peaksCount = spectrum.getPeaksCount();
      
      mz = spectrum.getMzValues();
      intensity = spectrum.getIntensityValues();
      //units 2 and 0 depend on the ion m/z
      isRelative = mmdUnit == MassTools.MMD_UNIT_PERCENT 
                   || mmdUnit == MassTools.MMD_UNIT_PPM;
      if(!isRelative)
         mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, 0d);
      
      for(int i = 0; i < ionsCount; i ++)
      {
         if((ion = ions.get(i)) != null)
         {
            ionMz = ion.getMz();
            
            if(isRelative)
               mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, ionMz); 
            
            ionMinMz = ionMz - mmdAbs;
            ionMaxMz = ionMz + mmdAbs;
            
            matchedPeak = null;
            while(currentPeak < peaksCount && mz[currentPeak] < ionMinMz)
               currentPeak ++;
            
            // Uses the same one-way cursor as matchPeaksFast, so it carries the same sorted-input
            // requirement.
            while(currentPeak < peaksCount && mz[currentPeak] <= ionMaxMz)
            {
               if(matchedPeak == null)//first peak found in range
               {
                  // The peak is added to the output as soon as it is found and then updated in
                  // place. The output follows ion order, holds no nulls, and has at most one entry
                  // per ion.
                  matchedPeak = new MsMsIonPeak(mz[currentPeak], intensity[currentPeak]);
                  matchedPeaksList.add(matchedPeak);
               }
               else if(intensity[currentPeak] > matchedPeak.getIntensity())//higher peak found
               {
                  matchedPeak.setMz(mz[currentPeak]);
                  matchedPeak.setIntensity(intensity[currentPeak]);
               }
               currentPeak ++;
            }
            if(matchedPeak != null)//a peak was found
            {
               // The delta is taken only after the window is scanned, so it refers to the most
               // intense peak, not the first one.
               matchedPeak.setDeltaMz(matchedPeak.getMz() - ionMz);
               if(fullInfo)
                  matchedPeak.setInfo(ion);//info is the theoretical ion
            }
            
            if(currentPeak == peaksCount)//we already reached last peak
               break;
         }
      }
      
      return matchedPeaksList;
   }
      
   /**
    * Matches peaks and builds a list of peaks actually found in the experimental 
    * spectrum. The output list has the same size as the input list; unmatched ions are null.
    * @param spectrum The experimental spectrum
    * @param peaksList A list of theoretical ions
    * @param mzTol Mass tolerance 
    * @param mzTolUnit Mass tolerance unit
    * @param minIntensity Minimum reporter intensity, relative to BP
    * @return A list of found matches
    */
   public static List<MsMsIonPeak> matchPeaksOld(MsMsSpectrum spectrum,
                                                 List<MsMsIonPeak> peaksList, 
                                                 double mzTol, int mzTolUnit, 
                                                 double minIntensity)
   {
      List<MsMsIonPeak> matchedPeaksList = null;
      MsMsIonPeak peak = null;
      double[] mz = null, sortedMz = null;
      float[] intensity = null, intensityRange = null;
      double currentMinMz = -1, currentMaxMz = -1, currentMzTol = -1;
      int[] index = null;
      
      matchedPeaksList = new Vector<MsMsIonPeak>(peaksList.size());
      for(int i = 0; i < peaksList.size(); i ++)
        matchedPeaksList.add(null);
      
      mz = spectrum.getMzValues();
      intensity = spectrum.getIntensityValues();
      intensityRange = spectrum.getIntensityRange();
      
      //Create a sorted data array
      sortedMz = new double[mz.length];
      // index maps each sorted position back to the original position, so intensity[index[j]]
      // stays paired with sortedMz[j].
      index = new int[mz.length];//record initial index
      for(int i = 0; i < mz.length; i ++)
      {
         sortedMz[i] = mz[i];
         index[i] = i;
      }
      IndexedHSort.sort(sortedMz, index, 0, sortedMz.length - 1);
      
      //Loop on theoretical peaksList
      for(int i = 0; i < peaksList.size(); i ++)
      {
         currentMzTol = MassTools.getAbsoluteMMD(mzTol, mzTolUnit, peaksList.get(i).getMz());//current tolerance
         currentMinMz = peaksList.get(i).getMz() - currentMzTol;//current mass window
         currentMaxMz = peaksList.get(i).getMz() + currentMzTol;
         
         for(int j = 0; j < sortedMz.length; j ++)//Loop on sorted exp. mass list
         {
            if(sortedMz[j] < currentMinMz)
               continue;//masses too small
            if(sortedMz[j] > currentMaxMz)
               break;//sorted masses too large (masses sorted!)
            
            //Check if the reporter has been already added from a previous ion
            peak = matchedPeaksList.get(i);
            if(peak == null)//new exp. peak
            {
               peak = new MsMsIonPeak(peaksList.get(i));//the found theoretical peak
               peak.setMz(sortedMz[j]);//measured mass
               peak.setIntensity(intensity[index[j]]);//measured intensity
               peak.setDeltaMz(MassTools.getDelta(peak.getMz(), peaksList.get(i).getMz(), mzTolUnit));
               // The threshold is a fraction of intensityRange[1]. Example: minIntensity 0.05 with
               // intensityRange[1] = 2000 keeps peaks of intensity 100 or more. A peak below it is
               // not stored, so the next peak in the window starts again from a fresh copy.
               if(minIntensity > peak.getIntensity() / intensityRange[1])
                  continue;//below intensity threshold, skip reporter
               matchedPeaksList.set(i, peak);//set new reporter
            }
            //check if experimental peak is more intense
            if(intensity[index[j]] > peak.getIntensity())
            {
               peak.setMz(sortedMz[j]);//measured mass
               peak.setIntensity(intensity[index[j]]);//measured intensity
               peak.setDeltaMz(MassTools.getDelta(peak.getMz(), peaksList.get(i).getMz(), mzTolUnit));
               if(!(minIntensity > peak.getIntensity() / intensityRange[1]))
                  matchedPeaksList.set(i, peak);//above intensity threshold
            }
         }
      }
      
      return matchedPeaksList;
   }
   
   
   /**
    * Removes spectral peaks smaller than the given tolerance from each other.
    * There is no iteration on this set of peaks. The peak retained is the first in order of m/z.
    * The method can accept a peaks set made from matching ions (the 
    * {@link MsMsIonPeak#getMz()} is used for removal).
    * <p>The mass parameters passed to the methods can be theoretical a priori if
    * the method is used on matched theoretical ions. 
    * @param ions The set of theoretical ions
    * @param mmd The mass measurement accuracy
    * @param mmdUnit The unit of the mass measurement accuracy
    * @see MassTools
    */
   public static void removeNearPeaks(Collection<MsMsIonPeak> ions,
                                      double mmd, int mmdUnit)
   {
      Iterator<MsMsIonPeak> it = null;
      MsPeak ion, prevIon = null;
      double ionMz = 0d, mmdAbs = -1d;
      boolean isRelative = false;
      
      //units 2 and 0 depend on the ion m/z
      isRelative = mmdUnit == MassTools.MMD_UNIT_PERCENT 
                   || mmdUnit == MassTools.MMD_UNIT_PPM;
      if(!isRelative)
         mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, 0d);
      
      it = ions.iterator();
      while(it.hasNext())
      {
         ion = it.next();
         ionMz = ion.getMz();
         if(isRelative)
            mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, ionMz);
         // The distance is measured to the last retained ion, not to the last one seen. For
         // relative units the tolerance is taken at the current ion's m/z. The iteration order
         // must be ascending in m/z.
         if(prevIon != null && ionMz - prevIon.getMz() <= mmdAbs)//reject
            it.remove();
         else
            prevIon = ion;
      }
   }
   
   /**
    * Removes spectral peaks smaller than the given tolerance from each other.
    * There is no iteration on this set of peaks. The peak retained is the first in order of m/z.
    * The removed peaks are set to null in the array.
    * The method can accept a peaks set made from matching ions (the 
    * {@link MsMsIonPeak#getMz()} is used for removal).
    * <p>The mass parameters passed to the methods can be theoretical a priori if
    * the method is used on matched theoretical ions. 
    * @param ions The set of theoretical ions
    * @param mmd The mass measurement accuracy
    * @param mmdUnit The unit of the mass measurement accuracy
    * @see MassTools
    */
   public static void removeNearPeaks(MsMsIonPeak[] ions,
                                      double mmd, int mmdUnit)
   {
      MsPeak ion, prevIon = null;
      double ionMz = 0d, mmdAbs = -1d;
      boolean isRelative = false;
      
      //units 2 and 0 depend on the ion m/z
      isRelative = mmdUnit == MassTools.MMD_UNIT_PERCENT 
                   || mmdUnit == MassTools.MMD_UNIT_PPM;
      if(!isRelative)
         mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, 0d);
      
      for(int i = 0; i < ions.length; i ++)
      {
         ion = ions[i];
         ionMz = ion.getMz();
         if(isRelative)
            mmdAbs = MassTools.getAbsoluteMMD(mmd, mmdUnit, ionMz);
         // The array keeps its length, and rejected positions become null.
         if(prevIon != null && ionMz - prevIon.getMz() <= mmdAbs)//reject
            ions[i] = null;
         else
            prevIon = ion;
      }
   }
   
   /**
    * Generates a list of spectra from the original spectrum dividing them in boxes of fixed size.
    * All the peaks are associated with another spectrum. The peaks are sorted in m/z.
    * @param spectrum The input spectrum
    * @param window The size of the mass window
    * @return A list of spectra in the successive mass windows.
    */
   public static List<MsMsSpectrum> getWindowSpectra(MsMsSpectrum spectrum,
                                                               double window)
   {
      List<MsMsSpectrum> winSpectra = null;
      List<MsPeak> windowPeaks = null;
      double mzMax = 0d;
      int peaksCount = 0;//peaks count
      double[] mz = null;//spectrum peaks mz
      float[] intensity = null;//spectrum peaks in
      
      peaksCount = spectrum.getPeaksCount();
      mz = spectrum.getMzValues();
      intensity = spectrum.getIntensityValues();
      
      winSpectra = new Vector<MsMsSpectrum>();
      windowPeaks = new Vector<MsPeak>();
      // Windows are anchored at the first peak. Example: with mz[0] = 100 and window 100, peaks up
      // to 200 inclusive form the first spectrum. An empty spectrum gives an empty list.
      if(peaksCount == 0)
         return winSpectra;
      mzMax = mz[0] + window;
      for(int i = 0; i < peaksCount; i ++)//winSpectra peaks scanning
      {
         if(mz[i] > mzMax)//mz exceeds, add current spectrum
         {
            winSpectra.add(new MsMsSpectrum(windowPeaks));
            windowPeaks.clear();
            // The boundary moves past the peak, and empty windows produce no spectrum.
            while(mz[i] > mzMax) mzMax += window;
         }
         
         windowPeaks.add(new MsPeak(mz[i], intensity[i]));
      }
      // Guards the final window so no empty spectrum is added.
      if(windowPeaks.size() != 0)
         winSpectra.add(new MsMsSpectrum(windowPeaks));

      return winSpectra;
   }
   
   /**
    * Returns either the N highest peaks of the spectrum or the N highest peaks for
    * each m/z window.
    * <p>Without windowing, the output peak list is sorted in intensity order.
    * @param spectrum The input MS/MS spectrum
    * @param N The number of peaks in the output list
    * @param window Either 0 (no windowing) or the size of the m/z window
    * @return The list of peaks
    */
   public static List<MsPeak> getHighestPeaksList(MsMsSpectrum spectrum,
                                                               int N, double window)
   {
      List<MsPeak> peaksList = null, highest = null;
      double mzMax = 0d;
      int peaksCount = 0;//peaks count
      double[] mz = null;//spectrum peaks mz
      float[] intensity = null;//spectrum peaks in
      
      peaksCount = spectrum.getPeaksCount();
      mz = spectrum.getMzValues();
      intensity = spectrum.getIntensityValues();
      peaksList = new ArrayList<MsPeak>();
      highest = new ArrayList<MsPeak>();
      
      // A window of zero or less disables windowing, and the result is in comparator order.
      if(window <= 0d)//whole spectrum
      {
         highest = spectrum.getPeaks();//get peaks
         Collections.sort(highest, new MsPeakIntComparator());
         for(int j = 0; j < N && j < highest.size(); j ++)
            peaksList.add(highest.get(j));
      }
      else if(peaksCount > 0)//at least 1 spectrum
      {
         mzMax = mz[0] + window;
         for(int i = 0; i < peaksCount; i ++)//peaks scanning
         {
            if(mz[i] > mzMax)//not first spectrum
            {
               // A window with N or fewer peaks is kept whole in m/z order. Only larger windows
               // are sorted and cut to N.
               if(highest.size() > N)//chop list
               {
                  Collections.sort(highest, new MsPeakIntComparator());
                  for(int j = 0; j < N; j ++)
                     peaksList.add(highest.get(j));
               }
               else//not enough peaks, retain all
                  peaksList.addAll(highest);
               
               highest.clear();
               while(mz[i] > mzMax) mzMax += window;//next window
            }
            
            highest.add(new MsPeak(mz[i], intensity[i]));
         }

         //manage last peaks
         if(highest.size() <= N)
            peaksList.addAll(highest);
         else
         {
            Collections.sort(highest, new MsPeakIntComparator());
            for(int j = 0; j < N; j ++)
               peaksList.add(highest.get(j));
         }
      }
      
      return peaksList;
   }
   
   /**
    * Returns either the N highest peaks of the spectrum or the N highest peaks for
    * each m/z window, according to the input configuration.
    * @param spectrum The input MS/MS spectrum
    * @param config The MS/MS processing parameters
    * @return The list of peaks
    */
   public static List<MsPeak> getHighestPeaksList(MsMsSpectrum spectrum,
         MsMsSpectrumProcessingConfig config)
   {
      // Peak picking 0 maps to window 0, which means no windowing.
      return getHighestPeaksList(spectrum, 
         config.getPeakDepth(), 
         config.getPeakPicking() == MsMsSpectrumProcessingConfig.PEAK_PICKING_FULL ?
            0d : config.getWindow());
   }
   
   /**
    * Returns the highest spectrum from the input spectrum.
    * If a window is used, this is the union of the output of
    * {@link #getHighestPeaksList(MsMsSpectrum, int, double)} for each window
    * @param spectrum The input spectrum
    * @param N The number of peaks in the output list
    * @param window Either 0 (no windowing) or the size of the m/z window
    * @return The spectrum of the highest peaks
    */
   public static MsMsSpectrum getHighestSpectrum(MsMsSpectrum spectrum,
                                                               int N, double window)
   {
      List<MsPeak> highestList = getHighestPeaksList(spectrum, N, window);
      
      return new MsMsSpectrum(highestList);
   }
   
   /**
    * Returns the spectrum of the N highest peaks of the spectrum or the N highest peaks for
    * each m/z window, according to the input configuration.
    * @param spectrum The input MS/MS spectrum
    * @param config The MS/MS processing parameters
    * @return The spectrum of the highest peaks
    */
   public static MsMsSpectrum getHighestSpectrum(MsMsSpectrum spectrum,
                                                 MsMsSpectrumProcessingConfig config)
   {
      return getHighestSpectrum(spectrum, 
         config.getPeakDepth(), 
         config.getPeakPicking() == MsMsSpectrumProcessingConfig.PEAK_PICKING_FULL ?
            0d : config.getWindow());
   }
   
   
   /**
    * Sorts the peaks of a given MS/MS spectrum in mass order.
    * @param spectrum The spectrum to be sorted 
    */
   public static void sortSpectrumMz(MsMsSpectrum spectrum)
   {
      double[] mz = spectrum.getMzValues();
      float[] in = spectrum.getIntensityValues();
      int[] index = MathFun.setRange(0, mz.length);
      
      index = MathFun.setRange(0, mz.length);
      IndexedHSort.sort(mz, index, 0, mz.length - 1);
      in = MathFun.reorder(in, index, false);
      spectrum.setPeaks(mz, in);
   }
   
   /**
    * Sorts the peaks of a given MS/MS spectrum in intensity order.
    * @param spectrum The spectrum to be sorted 
    */
   public static void sortSpectrumIntensity(MsMsSpectrum spectrum)
   {
      double[] mz = spectrum.getMzValues();
      float[] in = spectrum.getIntensityValues();
      int[] index = MathFun.setRange(0, mz.length);
      
      // The same index permutation is applied to m/z below so that each peak keeps its intensity.
      IndexedHSort.sort(in, index, 0, mz.length - 1);
      mz = MathFun.reorder(mz, index, false);
      spectrum.setPeaks(mz, in);
   }
   
   /**
    * Removes the ions peaks (m/z &gt;= 200) with mass difference smaller than 0.95 Da.
    * Of two near peaks, the more intense one is retained.
    * @param spectrum The spectrum cleaned
    * @see #cleanIsotopes(MsMsSpectrum)
    */
   public static void removeIsotopes(MsMsSpectrum spectrum)
   {
      removeNearMasses(spectrum, 0.95);
   }
   
   /**
    * Removes the ions peaks (m/z &gt;= 200) with mass difference smaller than 1.5 Da.
    * Of two near peaks, the more intense one is retained.
    * @param spectrum The spectrum cleaned
    * @see #removeIsotopes(MsMsSpectrum)
    */
   public static void cleanIsotopes(MsMsSpectrum spectrum)
   {
     removeNearMasses(spectrum, 1.5);
   }
   
   /**
    * The real implementation of isotopes cleaning.
    * @param spectrum The spectrum cleaned
    * @param massDiff The mass difference 
    * @see #cleanIsotopes(MsMsSpectrum)
    */
   private static void removeNearMasses(MsMsSpectrum spectrum, double massDiff)
   {
      double[] mz = spectrum.getMzValues();
      float[] in = spectrum.getIntensityValues();
      
      int removed = 0;
      // Requires at least one peak and m/z in ascending order, since differences are taken as
      // mz[i] - mass.
      double mass = mz[0];
      for(int i = 1; i < mz.length; i ++)
      {
         // Peaks are removed only at m/z >= 200, and only when closer than massDiff to the anchor
         // of the current run. The anchor is the last m/z kept in the else branch, not the
         // previous peak. Example with massDiff 0.95: 500.0, 500.5, 501.0 gives 500.5 - 500.0 <
         // 0.95, so one is zeroed; 501.0 - 500.0 = 1.0, so 501.0 becomes the new anchor.
         if(mz[i] - mass < massDiff && mz[i] >= 200)//< massDiff and >= 200 Da
         {
            removed ++;
            if(in[i] > in[i - 1])//intensity rules
            {
               in[i-1] = 0;
               mz[i-1] = 0f;
            }
            else
            {
               // The survivor is carried forward to index i so the next comparison against in[i -
               // 1] sees the stronger of the two.
               in[i] = in[i-1];//keep the more intense peak at position i
               mz[i] = mz[i-1];
               in[i-1] = 0;
               mz[i-1] = 0f;
            }
         }
         else
            mass = mz[i];
      }
      if(removed > 0)
         setSpectrum(spectrum, mz, in, removed);
   }
   
   /**
    * Removes peaks closer than 2/charge to the parent mass.
    * @param spectrum The spectrum cleaned
    * @param parentMz The observed parent mass
    * @param parentCharge The charge of the precursor ion
    */
   public static void useParent(MsMsSpectrum spectrum, double parentMz, int parentCharge)
   {
      double[] mz = spectrum.getMzValues();
      float[] in = spectrum.getIntensityValues();
      
      int removed = 0;
      for(int i = 0; i < mz.length; i ++)
      {
         // Removes peaks within 2/charge of the parent on either side, parent m/z included.
         // Example: with charge 2 the half-width is 1.0, so 499.0 < mz < 501.0 is removed around
         // 500.0. The edges at exactly 1.0 are kept.
         if(parentMz - mz[i] >= 0 && parentMz - mz[i] < 2.0 / parentCharge)
         {
            mz[i] = 0f;
            in[i] = 0f;
            removed ++;
         }
         else if(mz[i] - parentMz > 0f && mz[i] - parentMz < 2.0 / parentCharge)
         {
            mz[i] = 0f;
            in[i] = 0f;
            removed ++;
         }
      }
      if(removed > 0)
         setSpectrum(spectrum, mz, in, removed);       
   }
   
   /**
    * Removes peaks with mz smaller than the given threshold.
    * @param spectrum The spectrum cleaned
    * @param minMz The threshold (peaks at the threshold are kept)
    */
   public static void removeLowMasses(MsMsSpectrum spectrum, double minMz)
   {
      double[] mz = spectrum.getMzValues();
      float[] in = spectrum.getIntensityValues();
      
      int removed = 0;
      for(int i = 0; i < mz.length; i ++)
      {
         // The threshold is exclusive, so a peak exactly at minMz is kept.
         if(mz[i] < minMz)
         {
            mz[i] = 0f;
            in[i] = 0f;
            removed ++;
         }
      }
      if(removed > 0)
         setSpectrum(spectrum, mz, in, removed);       
   }

   /**
    * Rescales the intensities to the given maximum. The peaks are then removed if their 
    * intensity is smaller than 1.
    * @param spectrum The spectrum cleaned
    * @param maxIntensity The intensity of the tallest peak
    */
   public static void normalizeIntensities(MsMsSpectrum spectrum, double maxIntensity)
   {
      float[] in = spectrum.getIntensityValues();
      double[] mz = spectrum.getMzValues();
      
      int removed = 0;
      // Example: maxIntensity 100 with a tallest peak of 5000 gives a coefficient of 0.02. A peak
      // of 40 then becomes 0.8 and is removed.
      double normCoeff = maxIntensity / MathFun.max(in);
      
      for(int i=0; i < in.length; i ++)
      {
         in[i] = (float)(normCoeff*in[i]);
         if(in[i] < 1)
         {
            mz[i] = 0f;
            in[i] = 0f;
            removed ++;
         }
      }
      if(removed > 0)
         setSpectrum(spectrum, mz, in, removed);
   }
   
   /**
    * Removes all peaks associated to a given neutral loss of ions from parent.
    * @param spectrum The spectrum cleaned
    * @param neutralLoss The neutral loss eliminated 
    * @param neutralLossWidth The tolerance added to the neutral loss
    * @param parentMz The parent mass
    */
   public static void removeNeutralLoss(MsMsSpectrum spectrum, double neutralLoss, 
                                        double neutralLossWidth, double parentMz)
   {
      double[] mz = spectrum.getMzValues();
      float[] in = spectrum.getIntensityValues();
      
      int removed = 0;
      for(int i = 0; i < mz.length; i ++)
      {
         if(Math.abs(Math.abs(parentMz - mz[i]) - neutralLoss) <= neutralLossWidth)
         {
            mz[i] = 0f;
            in[i] = 0f;
            removed ++;
         } 
      }
      if(removed > 0)
         setSpectrum(spectrum, mz, in, removed);
   }

   /**
    * Eliminates the first peaks of the specified spectrum (the lowest intensity ones
    * if the spectrum is sorted in ascending intensity), leaving 
    * at maximum of <code>maxPeaks</code>
    * @param spectrum The spectrum cleaned
    * @param maxPeaks The maximum number of peaks allowed
    */
   public static void useMaxPeaks(MsMsSpectrum spectrum, int maxPeaks)
   {
      double[] mz = spectrum.getMzValues();
      float[] in = spectrum.getIntensityValues();
      
      // Peaks are dropped from the start of the arrays, so which ones go depends on the current
      // order. Sort by intensity first to drop the weakest.
      if(in.length <= maxPeaks)//nothing to do
         return;
      
      int removed = 0;
      // Example: 10 peaks with maxPeaks 4 zeroes indices 5 down to 0, which is six peaks. Only
      // indices 6 to 9 are kept, leaving four.
      for(int i = in.length - 1 - maxPeaks; i >= 0; i --)
      {
         mz[i] = 0f;
         in[i] = 0f;
         removed ++;
      }
      setSpectrum(spectrum, mz, in, removed);
   }
   
   
   
   
   /**
    * Updates the current spectrum by removing all the peaks with mz equal to zero.
    * The operation is associated in various methods in this class. 
    * @param spectrum The spectrum cleaned
    * @param mz The mz array
    * @param in The intensity array
    * @param removed The number of removed peaks
    */
   private static void setSpectrum(MsMsSpectrum spectrum,
                                   double[] mz, float[] in, int removed)
   {  
      int j = 0;
      // An m/z of 0 is the removal marker used by every caller. removed must equal the number of
      // zero m/z entries, or the new arrays are sized wrongly.
      double[] newMz = new double[mz.length - removed];
      float[] newIn = new float[mz.length - removed];
      
      for(int i = 0; i < mz.length; i ++)
      {
         if(mz[i] != 0f)
         {
            newMz[j] = mz[i];
            newIn[j] = in[i];
            j ++;
         }
      }
      // The spectrum receives new, shorter arrays, so arrays fetched before this call no longer
      // reflect the spectrum.
      spectrum.setPeaks(newMz, newIn);
   }
   
   /**
    * Calibrates the whole spectrum using a linear regression a*x + b.
    * The correction a*x + b is applied to each m/z according to the given unit.
    * @param spectrum The spectrum calibrated
    * @param a The slope
    * @param b The intercept
    * @param unit The MMD unit
    */
   public static void calibrate(MsMsSpectrum spectrum, double a, double b, int unit)
   {
      int peaksCount = 0;
      double mz = 0d;
      
      if((peaksCount = spectrum.getPeaksCount()) <= 0)
         return;
      
      for(int i = 0; i < peaksCount; i ++)
      {
         mz = spectrum.getPeakMz(i);
         // The correction a*mz + b is evaluated at each peak's own uncorrected m/z and interpreted
         // in the given unit.
         spectrum.setPeakMz(i, MassTools.applyCorrection(mz, a*mz + b, unit));
      }
      // The m/z range must be refreshed after the values change, since later range queries read
      // it.
      spectrum.setMzRange();//range updated
   }
   
   /**
    * Calibrates the whole spectrum using the specified corrections.
    * Nothing is changed if the corrections array does not match the peaks count.
    * @param spectrum The spectrum calibrated
    * @param corrections The corrections array, sorted the peaks in the spectrum
    * @param unit The correction unit
    */
   public static void calibrate(MsMsSpectrum spectrum, 
                                double[] corrections, int unit)
   {
      int peaksCount = 0;
      double mz = 0d;
     
      // Corrections are applied by index, so they must have one entry per peak in the spectrum's
      // current order. An empty spectrum, null corrections or a length mismatch leaves the
      // spectrum unchanged.
      if((peaksCount = spectrum.getPeaksCount()) <= 0 
         || corrections == null || peaksCount != corrections.length)
         return;

      for(int i = 0; i < peaksCount; i ++)
      {
         mz = spectrum.getPeakMz(i);
         spectrum.setPeakMz(i, MassTools.applyCorrection(mz, corrections[i], unit));
      }
      spectrum.setMzRange();//range updated
   }

   
   
   /**
    * The spectrum is checked to have no peak above the given mass value.
    * The effective check for doubly and triply charged peaks is advised, 
    * but it is here simplified.
    * @param spectrum The spectrum to be checked
    * @param precursorMass The precursor mass
    * @param precursorCharge The charge is not used yet 
    * @return true if the maximum m/z does not exceed the precursor mass
    */
   public static boolean checkCharge(MsMsSpectrum spectrum,
                                            double precursorMass, int precursorCharge)
   {
      boolean goodCharge = false;
      
      // Only the maximum m/z is compared, and precursorCharge plays no part in the result.
      goodCharge = spectrum.getMzMax() <= precursorMass;
      
      return goodCharge;
   }
   
}
