package ixvevo.io;

/**
 * Base of the StAX readers; each subclass drives its own XMLStreamReader.
 */
public class MScanXMLFileReaderStAX
{
  public MScanXMLFileReaderStAX()
  {
  }
}
