// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The identification lists.
 */
public class AnalysisData extends MzIdentMLObject
{
  public AnalysisData(XmlNode node)
  {
    super(node);
  }


  public List<SpectrumIdentificationList> getSpectrumIdentificationList()
  {
    return children("SpectrumIdentificationList", SpectrumIdentificationList::new);
  }
}
