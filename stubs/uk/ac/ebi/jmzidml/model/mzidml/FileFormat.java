// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The FileFormat element of a search database.
 */
public class FileFormat extends MzIdentMLObject
{
  public FileFormat(XmlNode node)
  {
    super(node);
  }


  public CvParam getCvParam()
  {
    return child("cvParam", CvParam::new);
  }
}
