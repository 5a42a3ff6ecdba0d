package ixvevo.ms.msms.ptmscoring.phosphors;

import java.util.Objects;

import javams.AminoAcidModification;

/**
 * A PhosphoRS modification that is equal to another with the same symbol, name, mass and sites,
 * so modifications read back from a PhosphoRS sequence find their PTM in a map.
 */
public class RsAminoAcidModification extends AminoAcidModification
{
  public RsAminoAcidModification(AminoAcidModification mod)
  {
    super(mod);
  }

  @Override
  public boolean equals(Object obj)
  {
    RsAminoAcidModification mod = (obj instanceof RsAminoAcidModification) ? (RsAminoAcidModification) obj : null;
    return mod != null && mSymbol == mod.mSymbol && mName.equals(mod.mName) && mMass == mod.mMass && mSites.equals(mod.mSites);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(mSymbol, mName, mMass, mSites);
  }
}
