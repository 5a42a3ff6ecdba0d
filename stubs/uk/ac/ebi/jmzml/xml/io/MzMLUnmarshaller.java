// Small replacement of the jmzML library (uk.ac.ebi.jmzml), own code: no registry serves it.
package uk.ac.ebi.jmzml.xml.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import uk.ac.ebi.jmzml.model.mzml.ReferenceableParamGroupList;

/**
 * Reads one element of an mzML file with StAX. Only the referenceableParamGroupList is offered.
 */
public class MzMLUnmarshaller
{
  private File mFile;


  public MzMLUnmarshaller(File file)
  {
    mFile = file;
  }


  /**
   * The first element named by the last step of the path, or null when the file has none.
   */
  public <T> T unmarshalFromXpath(String xpath, Class<T> type)
  {
    String name = xpath.substring(xpath.lastIndexOf('/') + 1);

    try (InputStream in = new FileInputStream(mFile))
    {
      XMLInputFactory factory = XMLInputFactory.newInstance();
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      XMLStreamReader reader = factory.createXMLStreamReader(in);

      while (reader.hasNext())
      {
        if (reader.next() == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals(name))
        {
          return type.cast(new ReferenceableParamGroupList(reader));
        }
      }
      return null;
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read mzML file " + mFile + ": " + e, e);
    }
  }
}
