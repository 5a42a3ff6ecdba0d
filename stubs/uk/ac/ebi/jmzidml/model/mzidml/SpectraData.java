// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A spectra file searched.
 */
public class SpectraData extends MzIdentMLObject
{
  public SpectraData(XmlNode node)
  {
    super(node);
  }


  public String getLocation()
  {
    return attribute("location");
  }
}
