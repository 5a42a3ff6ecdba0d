// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A database searched.
 */
public class SearchDatabase extends MzIdentMLObject
{
  public SearchDatabase(XmlNode node)
  {
    super(node);
  }


  public String getName()
  {
    return attribute("name");
  }


  public String getVersion()
  {
    return attribute("version");
  }


  public String getLocation()
  {
    return attribute("location");
  }


  public Param getDatabaseName()
  {
    return child("DatabaseName", Param::new);
  }


  public Long getNumDatabaseSequences()
  {
    return longAttribute("numDatabaseSequences");
  }


  public Long getNumResidues()
  {
    return longAttribute("numResidues");
  }


  public FileFormat getFileFormat()
  {
    return child("FileFormat", FileFormat::new);
  }
}
