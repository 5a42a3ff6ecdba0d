// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * One enzyme of a search protocol.
 */
public class Enzyme extends MzIdentMLObject
{
  public Enzyme(XmlNode node)
  {
    super(node);
  }


  public Integer getMissedCleavages()
  {
    return intAttribute("missedCleavages");
  }


  public ParamList getEnzymeName()
  {
    return child("EnzymeName", ParamList::new);
  }
}
