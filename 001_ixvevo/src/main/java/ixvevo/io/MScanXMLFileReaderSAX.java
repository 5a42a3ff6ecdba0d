package ixvevo.io;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import ixvevo.common.MScanException;

/**
 * Base of the SAX readers: readFile parses the file with this object as the handler, so a subclass
 * overrides the DefaultHandler methods it needs.
 */
public class MScanXMLFileReaderSAX extends DefaultHandler
{
  protected String mFilename = null;
  private boolean mValidate = false;

  public MScanXMLFileReaderSAX(String filename, boolean validate)
  {
    mFilename = filename;
    mValidate = validate;
  }

  /**
   * kind names the file in the error message, e.g. "pep XML".
   */
  public void readFile(String kind) throws MScanException
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setValidating(mValidate);
      factory.newSAXParser().parse(new File(mFilename), this);
    }
    catch (Exception e)
    {
      throw new MScanException("Error while reading " + kind + " file: " + mFilename + " (" + e.getMessage() + ")");
    }
  }
}
