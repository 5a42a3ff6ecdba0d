/*
 * Describes a neutral loss as an element composition, inherited from ElementsComposition, plus a
 * symbol, name, display label and the set of residues it applies to. toString writes a five-field
 * semicolon format that parseNeutralLoss reads back. Static factories build the six standard
 * losses, and getNlMap and getPrecursorNlVariants turn the PTM losses on an AminoAcidSequence into
 * every non-empty combination of loss sites.
 */
package ixvevo.ms.mass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.StringTokenizer;

import ixvevo.plots.math.MathFun;

import org.paukov.combinatorics.Factory;
import org.paukov.combinatorics.Generator;
import org.paukov.combinatorics.ICombinatoricsVector;

public class NeutralLoss extends ElementsComposition implements MassObj, Serializable{

	private static final long serialVersionUID = -7617936063833275868L;

	/**
	 * Type codes accepted by createStandardNL; createStandardNLMap loops from NONE to CH3SOH, so
	 * the codes must stay contiguous.
	 */
	public static final int NEUTRAL_LOSS_NONE = -1;
	public static final int NEUTRAL_LOSS_H2O = 0;
	public static final int NEUTRAL_LOSS_NH3 = 1;
	public static final int NEUTRAL_LOSS_HPO3 = 2;
	public static final int NEUTRAL_LOSS_H3PO4 = 3;
	public static final int NEUTRAL_LOSS_CH3SOH = 4;

	private String mSymbol = null;
	private String mName = null;
	private String mLabel = null;

	/**
	 * Set true by createStandardNL only for the H2O and NH3 losses.
	 */
	private boolean mIsFragmentNl = false;

	/**
	 * Insertion-ordered set, so duplicates are ignored and toString lists residues in the order
	 * added.
	 */
	private LinkedHashSet<String> mResidues = null;

	/**
	 * The setters turn null strings into empty ones, so the string fields are never null after
	 * construction.
	 */
	public NeutralLoss(ElementsComposition composiotion, String symbol, String name, String label){
		super(composiotion);
		setSymbol(symbol);
		setName(name);
		setLabel(label);
		mResidues = new LinkedHashSet<String>();
	}

	public NeutralLoss(String symbol, String name, String label){
		this(null, symbol, name, label);
	}

	public NeutralLoss(){
		this(null, null, null, null);
	}

	@Override
	public String getSymbol(){
		return mSymbol;
	}

	public String getName(){
		return mName;
	}

	/**
	 * A non-empty stored label wins; otherwise getMonoMass() formatted by MathFun.toPrecision to 2
	 * digits is returned. toString writes the stored field, not this fallback.
	 */
	public String getLabel(){
		StringBuffer label = null;
		if ((mLabel != null) && (mLabel.length() > 0)){
			return mLabel;
		}
		label = new StringBuffer("");
		label.append(MathFun.toPrecision(getMonoMass(), 2));
		return label.toString();
	}

	public boolean hasResidue(String residue){
		return mResidues.contains(residue);
	}

	public boolean isFragmentNl(){
		return mIsFragmentNl;
	}

	public void setSymbol(String symbol){
		mSymbol = (symbol != null) ? symbol : "";
	}

	public void setName(String name){
		mName = (name != null) ? name : "";
	}

	public void setLabel(String label){
		mLabel = (label != null) ? label : "";
	}

	public void addResidue(String residue){
		if (residue != null){
			mResidues.add(residue);
		}
	}

	/**
	 * Replaces the whole residue set with a copy of the collection rather than adding to it; null
	 * empties it.
	 */
	public void addResidues(Collection<String> residues){
		mResidues = (residues != null) ? new LinkedHashSet<String>(residues) : new LinkedHashSet<String>();
	}

	public void setFragmentNl(boolean fragmentNl){
		mIsFragmentNl = fragmentNl;
	}

	/**
	 * Equality and hashing come from ElementsComposition, so map lookups such as those on
	 * createStandardNLMap key on that; the symbol, name, label and residues declared here are not
	 * compared.
	 */
	@Override
	public int hashCode(){
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj){
		return super.equals(obj);
	}

	/**
	 * Writes name;symbol;label;residues;composition, with residues space-separated and "-" for any
	 * empty field, e.g. "Water loss;H2O;o;S T E D;" followed by the composition text.
	 */
	@Override
	public String toString(){

		StringBuffer str = null;
		str = new StringBuffer("");

		str.append(((mName != null) && (mName.length() > 0)) ? mName : "-");
		str.append(";");
		str.append(((mSymbol != null) && (mSymbol.length() > 0)) ? mSymbol : "-");
		str.append(";");
		str.append(((mLabel != null) && (mLabel.length() > 0)) ? mLabel : "-");
		str.append(";");
		if (mResidues.size() > 0){
			Iterator<String> it = mResidues.iterator();
			while (it.hasNext()){
				str.append(it.next());
				if (it.hasNext()){
					str.append(" ");
				}
			}
		}else{
			str.append("-");
		}
		str.append(";");
		str.append((mCompositionMap.size() > 0) ? super.toString() : "-");

		return str.toString();
	}

	/**
	 * StringTokenizer skips empty fields, which is why toString writes "-" placeholders; anything
	 * other than exactly five tokens returns null, and a null str throws NullPointerException.
	 */
	public static NeutralLoss parseNeutralLoss(String str){

		NeutralLoss nl = null;

		StringTokenizer tokenizer = null;

		String token = null;

		tokenizer = new StringTokenizer(str, ";");
		if (tokenizer.countTokens() == 5){
			nl = new NeutralLoss();
			if (!(token = tokenizer.nextToken()).equals("-")){
				nl.setName(token);
			}
			if (!(token = tokenizer.nextToken()).equals("-")){
				nl.setSymbol(token);
			}
			if (!(token = tokenizer.nextToken()).equals("-")){
				nl.setLabel(token);
			}
			if (!(token = tokenizer.nextToken()).equals("-")){
				for (String residue : token.split(" ")){
					nl.addResidue(residue);
				}
			}
			if (!(token = tokenizer.nextToken()).equals("-")){
				nl.setMap(ElementsComposition.parseComposition(token));
			}
		}
		return nl;
	}

	/**
	 * Builds one standard loss with negative element counts and the residues it is listed for.
	 * NONE gets an empty composition; any code outside -1 to 4 returns null.
	 */
	public static NeutralLoss createStandardNL(int nlType){
		NeutralLoss nl = null;
		if (nlType == NeutralLoss.NEUTRAL_LOSS_NONE){
			nl = new NeutralLoss("NoL", "No loss", "-");
		}else if (nlType == NeutralLoss.NEUTRAL_LOSS_H2O){
			nl = new NeutralLoss("H2O", "Water loss", "o");
			nl.mIsFragmentNl = true;
			// H-2O-1
			nl.addToMap(ElementMap.getElement("H"), -2);
			nl.addToMap(ElementMap.getElement("O"), -1);
			// STED
			nl.addResidue("S");
			nl.addResidue("T");
			nl.addResidue("E");
			nl.addResidue("D");
		}else if (nlType == NeutralLoss.NEUTRAL_LOSS_NH3){
			nl = new NeutralLoss("NH3", "Ammonia loss", "*");
			nl.mIsFragmentNl = true;
			// N-1H-3
			nl.addToMap(ElementMap.getElement("N"), -1);
			nl.addToMap(ElementMap.getElement("H"), -3);
			// RKNQ
			nl.addResidue("R");
			nl.addResidue("K");
			nl.addResidue("N");
			nl.addResidue("Q");
		}else if (nlType == NeutralLoss.NEUTRAL_LOSS_HPO3){
			nl = new NeutralLoss("HPO3", "HPO3 loss", "^");
			nl.mIsFragmentNl = false;
			// H-1O-3P-1
			nl.addToMap(ElementMap.getElement("H"), -1);
			nl.addToMap(ElementMap.getElement("O"), -3);
			nl.addToMap(ElementMap.getElement("P"), -1);
			// ST
			nl.addResidue("S");
			nl.addResidue("T");
		}else if (nlType == NeutralLoss.NEUTRAL_LOSS_H3PO4){
			nl = new NeutralLoss("H3PO4", "Phosphoric acid loss", "'");
			nl.mIsFragmentNl = false;
			// H-3O-4P-1
			nl.addToMap(ElementMap.getElement("H"), -3);
			nl.addToMap(ElementMap.getElement("O"), -4);
			nl.addToMap(ElementMap.getElement("P"), -1);
			// ST
			nl.addResidue("S");
			nl.addResidue("T");
		}else if (nlType == NeutralLoss.NEUTRAL_LOSS_CH3SOH){
			nl = new NeutralLoss("CH3SOH", "Methane sulphenate loss", "#");
			nl.mIsFragmentNl = false;
			// C-1H-4O-1S-1
			nl.addToMap(ElementMap.getElement("C"), -1);
			nl.addToMap(ElementMap.getElement("H"), -4);
			nl.addToMap(ElementMap.getElement("O"), -1);
			nl.addToMap(ElementMap.getElement("S"), -1);
			// M
			nl.addResidue("M");
		}
		return nl;
	}

	/**
	 * Six entries, each mapped to itself, so a caller can fetch the stored instance with any loss
	 * that compares equal.
	 */
	public static HashMap<NeutralLoss, NeutralLoss> createStandardNLMap(){

		HashMap<NeutralLoss, NeutralLoss> nlMap = new HashMap<NeutralLoss, NeutralLoss>();
		NeutralLoss nl = null;

		for (int i = NeutralLoss.NEUTRAL_LOSS_NONE; i <= NeutralLoss.NEUTRAL_LOSS_CH3SOH; i++){
			nl = NeutralLoss.createStandardNL(i);
			nlMap.put(nl, nl);
		}

		return nlMap;
	}

	/**
	 * Keys are sequence positions in ascending order; at each position whose PTM has losses, only
	 * losses with nonzero mass are kept, and when several qualify the last one overwrites the
	 * earlier ones.
	 */
	public static LinkedHashMap<Integer, NeutralLoss> getNlMap(AminoAcidSequence sequence){

		LinkedHashMap<Integer, NeutralLoss> nlMap = null;
		PTM ptm = null;

		nlMap = new LinkedHashMap<Integer, NeutralLoss>();
		for (int i = 0; i < sequence.length(); i++){
			if (((ptm = sequence.getPTM(i)) != null) && (ptm.getNeutralLossesCount() > 0)){
				for (NeutralLoss nl : ptm.getNeutralLosses()){
					if (nl.getMonoMass() != 0){
						nlMap.put(i, nl);
					}
				}
			}
		}

		return nlMap;
	}

	/**
	 * Enumerates subsets of the loss sites from getNlMap: each 0/1 vector of length n from the
	 * repetition generator selects the sites whose entry is 1. The all-zero vector gives an empty
	 * map and is skipped, so n sites yield 2^n - 1 variants, e.g. sites 3 and 7 give {3}, {7} and
	 * {3, 7}. Returns null, not an empty list, when there are no sites.
	 */
	public static ArrayList<LinkedHashMap<Integer, NeutralLoss>> getPrecursorNlVariants(AminoAcidSequence sequence){

		ArrayList<LinkedHashMap<Integer, NeutralLoss>> nlVariantsList = null;
		LinkedHashMap<Integer, NeutralLoss> nlMap = null;
		LinkedHashMap<Integer, NeutralLoss> nlVariant = null;

		Generator<Integer> permGenerator = null;

		int sitesCount = 0;

		nlMap = NeutralLoss.getNlMap(sequence);
		if ((sitesCount = nlMap.size()) > 0){
			nlVariantsList = new ArrayList<LinkedHashMap<Integer, NeutralLoss>>();
			permGenerator = Factory.createPermutationWithRepetitionGenerator(Factory.createVector(new Integer[]{0, 1}), sitesCount);
			for (ICombinatoricsVector<Integer> perm : permGenerator){
				nlVariant = new LinkedHashMap<Integer, NeutralLoss>(sitesCount);
				int i = 0;
				for (Map.Entry<Integer, NeutralLoss> entry : nlMap.entrySet()){
					// i advances over every entry whether selected or not, keeping the vector
					// index aligned with the map's iteration order.
					if (perm.getValue(i++) != 0){
						nlVariant.put(entry.getKey(), entry.getValue());
					}
				}
				if (nlVariant.size() > 0){
					nlVariantsList.add(nlVariant);
				}
			}
		}

		return nlVariantsList;
	}
}
