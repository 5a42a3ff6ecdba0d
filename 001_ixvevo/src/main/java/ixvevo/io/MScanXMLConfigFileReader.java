package ixvevo.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import ixvevo.common.MScanException;
import ixvevo.common.MScanParameters;

/**
 * Reads an XML config file into MScanParameters with flat dotted keys. The root element (any name)
 * only wraps the file; below it the names of the nested elements, joined with dots, make the key,
 * and the trimmed text of an element is the value. For example
 * <pre>
 * &lt;config&gt;
 *   &lt;mass&gt;&lt;parent&gt;10&lt;/parent&gt;&lt;parent_unit&gt;ppm&lt;/parent_unit&gt;&lt;/mass&gt;
 *   &lt;db&gt;&lt;file&gt;~/db/uniprot.fasta&lt;/file&gt;&lt;/db&gt;
 * &lt;/config&gt;
 * </pre>
 * gives mass.parent = 10, mass.parent_unit = ppm and db.file = ~/db/uniprot.fasta. Attributes are
 * not read, elements with no text give no key, and a key given twice keeps the last value.
 */
public class MScanXMLConfigFileReader extends MScanXMLFileReaderSAX
{
  private MScanParameters mParameters = null;
  private List<String> mPath = null;
  private StringBuilder mText = null;

  public MScanXMLConfigFileReader(String filename)
  {
    super(filename, false);
  }

  public void parse() throws MScanException
  {
    mParameters = new MScanParameters();
    mPath = new ArrayList<String>();
    readFile("config");
  }

  public MScanParameters getParameters()
  {
    return mParameters;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    mPath.add(qName);
    mText = new StringBuilder();
  }

  @Override
  public void characters(char[] ch, int start, int length)
  {
    if (mText != null) mText.append(ch, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String qName)
  {
    if (mText != null && mPath.size() > 1 && mText.toString().trim().length() > 0)
      mParameters.setValue(String.join(".", mPath.subList(1, mPath.size())), mText.toString());
    // Text after a child element belongs to no key.
    mText = null;
    mPath.remove(mPath.size() - 1);
  }
}
