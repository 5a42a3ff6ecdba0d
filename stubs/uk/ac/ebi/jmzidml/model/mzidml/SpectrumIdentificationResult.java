// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The identifications of one spectrum.
 */
public class SpectrumIdentificationResult extends MzIdentMLObject
{
  public SpectrumIdentificationResult(XmlNode node)
  {
    super(node);
  }


  public String getSpectrumID()
  {
    return attribute("spectrumID");
  }


  public List<SpectrumIdentificationItem> getSpectrumIdentificationItem()
  {
    return children("SpectrumIdentificationItem", SpectrumIdentificationItem::new);
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }
}
