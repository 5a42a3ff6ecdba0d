// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A modification of a peptide (location 0 = N-terminus, length + 1 = C-terminus).
 */
public class Modification extends MzIdentMLObject
{
  public Modification(XmlNode node)
  {
    super(node);
  }


  public Integer getLocation()
  {
    return intAttribute("location");
  }


  public List<String> getResidues()
  {
    return SearchModification.split(attribute("residues"));
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }
}
