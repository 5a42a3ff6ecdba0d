package javams;

import java.util.ArrayList;
import java.util.List;

import javaex.Pair;

/**
 * Small replacement of javams.AminoAcidSequence (javams, a PhosphoRS-style site-localization
 * library, is served by no registry): residues with a modification (or none) per residue.
 */
public class AminoAcidSequence
{
  private String mResidues;
  private AminoAcidModification[] mMods;

  private AminoAcidSequence(String residues)
  {
    mResidues = residues;
    mMods = new AminoAcidModification[residues.length()];
  }

  /**
   * The modifications text is "N.residues.C": one char per residue between the dots, '0' for
   * none or the symbol of one of the known modifications (the terminal parts are not read).
   */
  public static AminoAcidSequence create(String residues, List<? extends AminoAcidModification> knownMods, String mods)
  {
    AminoAcidSequence sequence = new AminoAcidSequence(residues);
    String perResidue = mods.substring(mods.indexOf('.') + 1, mods.lastIndexOf('.'));

    for (int i = 0; i < perResidue.length(); i++)
    {
      for (AminoAcidModification mod : knownMods)
      {
        if (mod.getSymbol() == perResidue.charAt(i))
          sequence.mMods[i] = mod;
      }
    }
    return sequence;
  }

  public String getResidues()
  {
    return mResidues;
  }

  /**
   * The modification of a residue (0-based), null if none.
   */
  public AminoAcidModification getModification(int position)
  {
    return mMods[position];
  }

  /**
   * Each modification with its residue position (0-based), in sequence order.
   */
  public List<Pair<AminoAcidModification, Integer>> getModificationAASeqPosPairs()
  {
    List<Pair<AminoAcidModification, Integer>> pairs = new ArrayList<Pair<AminoAcidModification, Integer>>();

    for (int i = 0; i < mMods.length; i++)
    {
      if (mMods[i] != null)
        pairs.add(new Pair<AminoAcidModification, Integer>(mMods[i], i));
    }
    return pairs;
  }
}
