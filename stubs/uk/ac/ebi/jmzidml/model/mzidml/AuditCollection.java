// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The persons and organizations of the file.
 */
public class AuditCollection extends MzIdentMLObject
{
  public AuditCollection(XmlNode node)
  {
    super(node);
  }


  public List<Person> getPerson()
  {
    return children("Person", Person::new);
  }
}
