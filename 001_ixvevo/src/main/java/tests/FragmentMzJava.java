/*
 * Parses the peptide PEPTIDE, prints its molecular mass, then builds mzJava peak generators for
 * backbone b and y ions plus water and ammonia neutral losses. A PeptideFragmenter combines these
 * generators and fragments the peptide as a 2+ precursor. Each resulting peak is printed with its
 * annotations (ion type, fragment length, charge, neutral loss, fragment sequence) followed by its
 * m/z.
 */
package tests;

import com.google.common.collect.Lists;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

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
 * Test of mzJava peptide fragment generator
 *
 */
public class FragmentMzJava {

	public FragmentMzJava() {
		Peptide peptide = Peptide.parse("PEPTIDE");
		System.out.println(peptide.getMolecularMass());
		
		List<PeptidePeakGenerator<PepFragAnnotation>> peakGenerators = Lists.newArrayList();
		
		// The same ion-type set is shared by the backbone generator and both neutral-loss
		// generators, so losses are produced only on b and y fragments.
		Set<IonType> ionTypes = EnumSet.of(IonType.b, IonType.y);
		peakGenerators.add(new BackbonePeakGenerator(ionTypes, 1.0));
		
		// Negative element counts make this composition a mass to subtract: two H and one O
		// removed, i.e. loss of water, applied to fragments containing S, T, D or E.
		Mass waterLoss = Composition.parseComposition("H-2O-1");
		peakGenerators.add(new PeptideNeutralLossPeakGenerator(
				waterLoss,
				EnumSet.of(AminoAcid.S, AminoAcid.T, AminoAcid.D, AminoAcid.E),
				ionTypes, 
				1.0));
		
		// Loss of one N and three H (ammonia), applied to fragments containing Q, K, R or N.
		Mass ammoniumLoss = Composition.parseComposition("H-3N-1");
		peakGenerators.add(new PeptideNeutralLossPeakGenerator(
				ammoniumLoss,
				EnumSet.of(AminoAcid.Q, AminoAcid.K, AminoAcid.R, AminoAcid.N),
				ionTypes, 
				1.0));
		
		PeptideFragmenter fragmenter = new PeptideFragmenter(peakGenerators, PeakList.Precision.DOUBLE);
		
		// The second argument is the precursor charge, which bounds the fragment charges the
		// generators emit.
		PeptideSpectrum peptideSpectrum = fragmenter.fragment(peptide, 2);
		
		System.out.println("Number of ions:"+peptideSpectrum.size()+"\n");
		
		// One peak can carry several annotations when different fragments fall on the same m/z, so
		// the m/z is printed once after all of its annotations.
		for(int i=0; i<peptideSpectrum.size(); i++)	{
			List<PepFragAnnotation> list = peptideSpectrum.getAnnotations(i);
			for(int j=0; j<list.size(); j++) {
				PepFragAnnotation ann = list.get(j);
				System.out.println("ion type: "+ann.getIonType()+ann.getFragment().size()+" +"+ann.getCharge()+" "+ann.getNeutralLoss());
				System.out.println("sequence: "+ann.getFragment());
			}
			System.out.println("m/z: "+peptideSpectrum.getMz(i)+"\n");
		}
	}
	
	public static void main(String[] args) {
		new FragmentMzJava();
	}
}
