// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.xml.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import uk.ac.ebi.jmzidml.MzIdentMLElement;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * Reads an mzIdentML 1.1 file once with StAX into a tree of XmlNodes (leaving out fragment ions,
 * protein sequences and the protein detection results, which the model here does not offer) and
 * hands out model objects of its elements.
 */
public class MzIdentMLUnmarshaller
{
  private static final Set<String> SKIPPED = Set.of("Fragmentation", "FragmentationTable", "Seq", "ProteinDetectionList");

  private XmlNode mRoot = null;


  public MzIdentMLUnmarshaller(File file)
  {
    Deque<XmlNode> open = new ArrayDeque<XmlNode>();
    XmlNode node = null;
    int skipped = 0;

    try (InputStream in = new FileInputStream(file))
    {
      XMLInputFactory factory = XMLInputFactory.newInstance();
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      XMLStreamReader reader = factory.createXMLStreamReader(in);

      while (reader.hasNext())
      {
        switch (reader.next())
        {
          case XMLStreamConstants.START_ELEMENT:
            if (skipped > 0 || SKIPPED.contains(reader.getLocalName()))
            {
              skipped++;
              break;
            }
            node = new XmlNode(reader.getLocalName());
            for (int i = 0; i < reader.getAttributeCount(); i++)
            {
              node.setAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
            }
            if (open.isEmpty())
            {
              mRoot = node;
            }
            else
            {
              open.peek().addChild(node);
            }
            open.push(node);
            break;
          case XMLStreamConstants.CHARACTERS:
          case XMLStreamConstants.CDATA:
            if (skipped == 0 && !open.isEmpty() && !reader.isWhiteSpace())
            {
              open.peek().addText(reader.getText());
            }
            break;
          case XMLStreamConstants.END_ELEMENT:
            if (skipped > 0)
            {
              skipped--;
            }
            else
            {
              open.pop();
            }
            break;
          default:
        }
      }
      reader.close();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read mzIdentML file " + file + ": " + e, e);
    }
  }


  /**
   * The first element of the kind, or null.
   */
  @SuppressWarnings("unchecked")
  public <T> T unmarshal(MzIdentMLElement element)
  {
    List<XmlNode> nodes = find(element.getXpath());

    return nodes.isEmpty() ? null : (T) element.make(nodes.get(0));
  }


  /**
   * The first element of the model class, or null.
   */
  public <T> T unmarshal(Class<T> type)
  {
    return type.cast(unmarshal(MzIdentMLElement.valueOf(type.getSimpleName())));
  }


  @SuppressWarnings("unchecked")
  public <T> Iterator<T> unmarshalCollectionFromXpath(MzIdentMLElement element)
  {
    List<T> objects = new ArrayList<T>();

    for (XmlNode node : find(element.getXpath()))
    {
      objects.add((T) element.make(node));
    }
    return objects.iterator();
  }


  public int getObjectCountForXpath(String xpath)
  {
    return find(xpath).size();
  }


  /**
   * The elements at a path of element names from the root ("/MzIdentML/..").
   */
  private List<XmlNode> find(String xpath)
  {
    String[] names = xpath.substring(1).split("/");
    List<XmlNode> nodes = new ArrayList<XmlNode>();
    List<XmlNode> next = null;

    if (mRoot != null && mRoot.getName().equals(names[0]))
    {
      nodes.add(mRoot);
    }
    for (int i = 1; i < names.length; i++)
    {
      next = new ArrayList<XmlNode>();
      for (XmlNode node : nodes)
      {
        for (XmlNode child : node.getChildren())
        {
          if (child.getName().equals(names[i]))
          {
            next.add(child);
          }
        }
      }
      nodes = next;
    }
    return nodes;
  }
}
