// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A residue substitution of a peptide.
 */
public class SubstitutionModification extends MzIdentMLObject
{
  public SubstitutionModification(XmlNode node)
  {
    super(node);
  }


  public Integer getLocation()
  {
    return intAttribute("location");
  }


  public String getReplacementResidue()
  {
    return attribute("replacementResidue");
  }
}
