// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The results of one search.
 */
public class SpectrumIdentificationList extends MzIdentMLObject
{
  public SpectrumIdentificationList(XmlNode node)
  {
    super(node);
  }


  public List<SpectrumIdentificationResult> getSpectrumIdentificationResult()
  {
    return children("SpectrumIdentificationResult", SpectrumIdentificationResult::new);
  }
}
