// Small replacement of the JRAP library (org.systemsbiology.jrap), own code: no registry serves it.
package org.systemsbiology.jrap.stax;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads scans of an mzXML file with StAX, going straight to a scan through the file's scan index
 * when it has one, else reading from the start.
 */
public class MSXMLParser
{
  private static final Pattern INDEX_OFFSET = Pattern.compile("<indexOffset>\\s*(\\d+)\\s*</indexOffset>");

  private String mFileName;
  private Map<Integer, Long> mOffsets = null;


  public MSXMLParser(String fileName)
  {
    mFileName = fileName;
  }


  /**
   * The scan of the number (its num attribute), or null.
   */
  public Scan rap(int scanNumber)
  {
    Long offset = null;
    boolean inScan = false;
    int event = 0;

    try
    {
      if (mOffsets == null)
      {
        mOffsets = readIndex();
      }
      offset = mOffsets.get(scanNumber);
      try (FileInputStream in = new FileInputStream(mFileName))
      {
        in.getChannel().position((offset == null) ? 0 : offset);
        XMLStreamReader reader = createReader(in);
        while (reader.hasNext())
        {
          if ((event = reader.next()) == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("scan"))
          {
            inScan = String.valueOf(scanNumber).equals(reader.getAttributeValue(null, "num"));
          }
          else if (event == XMLStreamConstants.START_ELEMENT && inScan && reader.getLocalName().equals("peaks"))
          {
            return new Scan(readPeaks(reader));
          }
        }
      }
      return null;
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read scan " + scanNumber + " of mzXML file " + mFileName + ": " + e, e);
    }
  }


  private static XMLStreamReader createReader(FileInputStream in) throws Exception
  {
    XMLInputFactory factory = XMLInputFactory.newInstance();

    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    return factory.createXMLStreamReader(in);
  }


  /**
   * The byte offsets of the scans by number, from the index that the indexOffset at the end of
   * the file points at; empty without one.
   */
  private Map<Integer, Long> readIndex() throws Exception
  {
    Map<Integer, Long> offsets = new HashMap<Integer, Long>();
    byte[] tail = null;
    Matcher matcher = null;
    int event = 0;

    try (RandomAccessFile file = new RandomAccessFile(mFileName, "r"))
    {
      tail = new byte[(int) Math.min(file.length(), 4096)];
      file.seek(file.length() - tail.length);
      file.readFully(tail);
    }
    if (!(matcher = INDEX_OFFSET.matcher(new String(tail, StandardCharsets.ISO_8859_1))).find())
    {
      return offsets;
    }
    try (FileInputStream in = new FileInputStream(mFileName))
    {
      in.getChannel().position(Long.parseLong(matcher.group(1)));
      XMLStreamReader reader = createReader(in);
      while ((event = reader.next()) != XMLStreamConstants.END_ELEMENT || !reader.getLocalName().equals("index"))
      {
        if (event == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("offset"))
        {
          offsets.put(Integer.valueOf(reader.getAttributeValue(null, "id")), Long.valueOf(reader.getElementText().trim()));
        }
      }
    }
    return offsets;
  }


  /**
   * The m/z-intensity pairs of a peaks element: base64 of big-endian ("network") floats of the
   * given precision, zlib-compressed when compressionType says so.
   */
  private static double[][] readPeaks(XMLStreamReader reader) throws Exception
  {
    boolean doubles = "64".equals(reader.getAttributeValue(null, "precision"));
    boolean zlib = "zlib".equals(reader.getAttributeValue(null, "compressionType"));
    byte[] bytes = Base64.getMimeDecoder().decode(reader.getElementText().trim());
    ByteBuffer buffer = null;
    double[][] peaks = null;

    if (zlib)
    {
      bytes = new InflaterInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
    }
    buffer = ByteBuffer.wrap(bytes);
    peaks = new double[2][bytes.length / (doubles ? 16 : 8)];
    for (int i = 0; i < peaks[0].length; i++)
    {
      peaks[0][i] = doubles ? buffer.getDouble() : buffer.getFloat();
      peaks[1][i] = doubles ? buffer.getDouble() : buffer.getFloat();
    }
    return peaks;
  }
}
