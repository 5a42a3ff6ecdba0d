// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A modification searched for (residues "." = any residue).
 */
public class SearchModification extends MzIdentMLObject
{
  public SearchModification(XmlNode node)
  {
    super(node);
  }


  public List<String> getResidues()
  {
    return split(attribute("residues"));
  }


  public float getMassDelta()
  {
    return Float.parseFloat(attribute("massDelta"));
  }


  public boolean isFixedMod()
  {
    return Boolean.parseBoolean(attribute("fixedMod"));
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }


  /**
   * The residues of a space-separated list.
   */
  static List<String> split(String residues)
  {
    return (residues == null || residues.isBlank()) ? Collections.<String>emptyList() : Arrays.asList(residues.trim().split("\\s+"));
  }
}
