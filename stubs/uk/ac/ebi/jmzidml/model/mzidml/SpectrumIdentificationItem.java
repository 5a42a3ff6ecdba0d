// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * One peptide-spectrum match, with its scores in cvParams.
 */
public class SpectrumIdentificationItem extends MzIdentMLObject
{
  public SpectrumIdentificationItem(XmlNode node)
  {
    super(node);
  }


  public double getExperimentalMassToCharge()
  {
    return Double.parseDouble(attribute("experimentalMassToCharge"));
  }


  public Double getCalculatedMassToCharge()
  {
    String value = attribute("calculatedMassToCharge");

    return (value == null) ? null : Double.valueOf(value);
  }


  public int getChargeState()
  {
    return intAttribute("chargeState");
  }


  public String getPeptideRef()
  {
    return attribute("peptide_ref");
  }


  public List<PeptideEvidenceRef> getPeptideEvidenceRef()
  {
    return children("PeptideEvidenceRef", PeptideEvidenceRef::new);
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }
}
