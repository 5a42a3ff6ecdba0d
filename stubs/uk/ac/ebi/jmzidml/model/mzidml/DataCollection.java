// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The inputs and the analysis data.
 */
public class DataCollection extends MzIdentMLObject
{
  public DataCollection(XmlNode node)
  {
    super(node);
  }


  public Inputs getInputs()
  {
    return child("Inputs", Inputs::new);
  }


  public AnalysisData getAnalysisData()
  {
    return child("AnalysisData", AnalysisData::new);
  }
}
