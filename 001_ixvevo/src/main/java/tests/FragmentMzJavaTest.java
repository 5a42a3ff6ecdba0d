/*
 * Fragments PEPTIDE as a 2+ precursor twice, once with the MScan tools and once with mzJava
 * generators for a, b and y ions with water and ammonia losses, then prints the two ion lists side
 * by side. The MScan list is sorted and walked in step with the mzJava peaks, one MScan ion per
 * mzJava annotation. Each pair's m/z difference is printed and flagged when it exceeds 0.0001.
 */
package tests;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.msms.MsMsFragmentationConfig;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;

import org.expasy.mzjava.core.mol.Composition;
import org.expasy.mzjava.core.mol.Mass;
import org.expasy.mzjava.core.ms.peaklist.PeakList;
import org.expasy.mzjava.core.ms.spectrum.IonType;
import org.expasy.mzjava.proteomics.mol.AminoAcid;
import org.expasy.mzjava.proteomics.mol.Peptide;
import org.expasy.mzjava.proteomics.ms.fragment.BackbonePeakGenerator;
import org.expasy.mzjava.proteomics.ms.fragment.PeptideFragmenter;
import org.expasy.mzjava.proteomics.ms.fragment.PeptideNeutralLossPeakGenerator;
import org.expasy.mzjava.proteomics.ms.fragment.PeptidePeakGenerator;
import org.expasy.mzjava.proteomics.ms.spectrum.PepFragAnnotation;
import org.expasy.mzjava.proteomics.ms.spectrum.PeptideSpectrum;

/**
 * A test of mzJava peptide fragment generator
 * 
 */
public class FragmentMzJavaTest {

	public FragmentMzJavaTest() {
		String sequence = "PEPTIDE";

		// MScan amino acid sequence
		AminoAcidSequence aaSequence = new AminoAcidSequence(sequence);
		int parentCharge = 2;

		// Configure fragment generation (MScan ion series and neutral loss codes)
		MsMsFragmentationConfig fragConfig = new MsMsFragmentationConfig();
		// The numeric ion series, charge and neutral-loss codes are MScan settings; the mzJava
		// setup below is meant to request the same ions, otherwise the positional pairing in
		// compareIons drifts.
		fragConfig.addIonTypes(4, 1, 0);		
		fragConfig.addCharges(1, 2);
		fragConfig.addFragmentNL(0, 4);
		fragConfig.addFragmentNL(0, 1);
		fragConfig.addFragmentNL(0, 0);
		fragConfig.addFragmentNL(1, 4);
		fragConfig.addFragmentNL(1, 1);
		fragConfig.addFragmentNL(1, 0);
		// Full peak information is requested so that each MScan ion has the label and fragment
		// printed during the comparison.
		fragConfig.setFullPeaksInfo(true);

		// MScan fragmentation for 2+ precursor
		List<MsMsIonPeak> msIons = MsMsFragmentationTools.getIonsList(aaSequence, parentCharge, fragConfig);
		// compareIons pairs ions purely by position, so this ordering must match the peak order of
		// the mzJava spectrum for the deltas to mean anything.
		Collections.sort(msIons);
		
		
		//----------------------------------------------------------		
		
		// Mzjava peptide sequence
		Peptide peptide = Peptide.parse(sequence);

		// mzJava types of ions to generate
		Set<IonType> ionTypes = EnumSet.of(IonType.a, IonType.b, IonType.y);

		Mass waterLoss = Composition.parseComposition("H-2O-1");
		Mass ammoniumLoss = Composition.parseComposition("H-3N-1");

		List<PeptidePeakGenerator<PepFragAnnotation>> peakGenerators = Lists.newArrayList();
		peakGenerators.add(new BackbonePeakGenerator(ionTypes, 1.0));
		peakGenerators.add(new PeptideNeutralLossPeakGenerator(waterLoss,
				EnumSet.of(AminoAcid.S, AminoAcid.T, AminoAcid.D, AminoAcid.E), ionTypes, 1.0));
		peakGenerators.add(new PeptideNeutralLossPeakGenerator(ammoniumLoss,
				EnumSet.of(AminoAcid.Q, AminoAcid.K, AminoAcid.R, AminoAcid.N), ionTypes, 1.0));

		PeptideFragmenter fragmenter = new PeptideFragmenter(peakGenerators, PeakList.Precision.DOUBLE);
		
		// mzJava fragmentation for 2+ precursor
		PeptideSpectrum peptideSpectrum = fragmenter.fragment(peptide, 2);

		compareIons(peptideSpectrum, msIons);
	}

	/**
	 * Walks every annotation of every mzJava peak and compares it with the next MScan ion by
	 * index. If a peak has two annotations, both are compared against that one peak m/z and
	 * consume two MScan ions. msIons.get throws IndexOutOfBoundsException once mzJava yields more
	 * annotations than MScan yielded ions; surplus MScan ions are never printed.
	 */
	private void compareIons(PeptideSpectrum peptideSpectrum, List<MsMsIonPeak> msIons) {
		
		double mzDelta = 0.0;
		List<PepFragAnnotation> list = null;
		PepFragAnnotation annot = null;
		
		System.out.println("mzJava ions:" + peptideSpectrum.size());
		System.out.println("MScan ions:" + msIons.size());

		int msCounter = 0;
		int i = 0;
		// j is declared here but reset for each peak in the inner loop.
		for (int j; i<peptideSpectrum.size(); i++) {
			list = peptideSpectrum.getAnnotations(i);
			if(list.size()>1) System.out.println("DOUBLE PEAK: "+list.size());
			for(j=0; j<list.size(); j++) {
				annot = list.get(j);
				System.out.println(annot.getIonType() + " " + annot.getFragment() + " " + peptideSpectrum.getMz(i) + " " + annot.getCharge() + " "
						+ annot.getNeutralLoss());
				System.out.println(msIons.get(msCounter).getLabel() + " " + msIons.get(msCounter).getFragment() + " " + msIons.get(msCounter).getMz());
				mzDelta = peptideSpectrum.getMz(i) - msIons.get(msCounter).getMz();
				System.out.print("Delta: " + mzDelta);
				// Tolerance of 0.0001 in m/z; for example, a delta of 0.00005 prints no ERROR,
				// while 0.0002 does.
				if(Math.abs(mzDelta)>0.0001) {
					System.out.print(" ERROR");
				}
				System.out.println("\n");
				msCounter++;
			}
		}
	}
	
	public static void main(String[] args) {
		new FragmentMzJavaTest();
	}
}
