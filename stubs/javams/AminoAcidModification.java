package javams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small replacement of javams.AminoAcidModification (javams, a PhosphoRS-style site-localization
 * library, is served by no registry): a residue modification with its one-char symbol, names,
 * monoisotopic mass, neutral loss mass (0 for none) and site residues.
 */
public class AminoAcidModification
{
  protected char mSymbol;
  protected String mName;
  protected double mMass;
  protected double mLossMass;
  protected String mSites;

  protected AminoAcidModification(AminoAcidModification mod)
  {
    mSymbol = mod.mSymbol;
    mName = mod.mName;
    mMass = mod.mMass;
    mLossMass = mod.mLossMass;
    mSites = mod.mSites;
  }

  private AminoAcidModification(String line)
  {
    String[] fields = line.split(":", -1);
    int n = fields.length;

    mSymbol = fields[0].charAt(0);
    mName = String.join(":", Arrays.copyOfRange(fields, 1, n - 4));
    mMass = Double.parseDouble(fields[n - 4]);
    mLossMass = Double.parseDouble(fields[n - 2]);
    mSites = fields[n - 1];
  }

  /**
   * Reads one modification from "symbol:shortName:name:monoMass:lossName:lossMass:sites", e.g.
   * "1:Phospho:Phospho (ST):79.966331:PhosphoLoss:97.976896:ST". The names may hold ':' (as in
   * "Label:13C(6) (K)"), so the last four fields are read from the end and the names are kept
   * together.
   */
  public static List<AminoAcidModification> parseAAMods(String line)
  {
    List<AminoAcidModification> mods = new ArrayList<AminoAcidModification>();

    mods.add(new AminoAcidModification(line));
    return mods;
  }

  public char getSymbol()
  {
    return mSymbol;
  }

  public double getMass()
  {
    return mMass;
  }

  public double getLossMass()
  {
    return mLossMass;
  }

  /**
   * True if the modification may sit on the residue.
   */
  public boolean isSite(char residue)
  {
    return mSites.indexOf(residue) >= 0;
  }
}
