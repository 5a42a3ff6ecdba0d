// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A protein of the searched database.
 */
public class DBSequence extends MzIdentMLObject
{
  public DBSequence(XmlNode node)
  {
    super(node);
  }


  public String getId()
  {
    return attribute("id");
  }


  public String getAccession()
  {
    return attribute("accession");
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }
}
