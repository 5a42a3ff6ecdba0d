/*
 * Pulls header metadata from an mzML file into an MsFileHeader, using a StAX streaming reader.
 * readFile walks the start elements and hands three list sections to helper methods. Each helper
 * reads events from the same shared parser up to a closing tag, so the outer loop picks up just
 * after that tag. parseCvParam is shared by the instrument-name and component helpers. Errors are
 * printed rather than thrown, so call readFile before getHeader and expect a header that may be
 * only partly filled.
 */
package ixvevo.ms.msms.io.mzml;

import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import ixvevo.io.MScanXMLFileReaderStAX;
import ixvevo.ms.model.MsFileHeader;
import ixvevo.ms.model.MsParam;
import ixvevo.ms.model.MsSoftware;

public class MzmlFileReaderStAX extends MScanXMLFileReaderStAX
{

private MsFileHeader mHeader;

public MzmlFileReaderStAX(String filename) 
{
	// Only the filename is stored here; readFile opens the file later through
	// mHeader.getFilename().
	mHeader = new MsFileHeader(filename);
} // public MzmlFileReaderStAX(String filename) 

public MsFileHeader getHeader()
{
	return mHeader;
}	// public MsFileHeader getHeader()

public void readFile()
{
	FileInputStream in = null;
	XMLInputFactory factory;
	XMLStreamReader parser;
	int event;
	String name;

	try {
		in = new FileInputStream(mHeader.getFilename());
		factory = XMLInputFactory.newInstance();
		// No DTDs or external entities
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		parser = factory.createXMLStreamReader(in);

		// Scanning stops at the first run element, so spectrum data is never read. Any header
		// section placed after run is also skipped.
		while (true) {
			event = parser.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				name = parser.getLocalName();
				if (name.equals("referenceableParamGroupList")) {
					parseInstrumentName(parser);
				} else if (name.equals("softwareList")) {
					parseSoftwareList(parser);
				} else if (name.equals("instrumentConfigurationList")) {
					parseInstrumentConfigurationList(parser);
				} else if (name.equals("run")) {
					break;
				}
			} else if (event == XMLStreamConstants.END_DOCUMENT) {
				break;
			}
		}

		// XMLStreamReader.close does not close the stream underneath, so the finally block closes
		// the FileInputStream itself.
		parser.close();
	} catch (XMLStreamException ex) {
		// Failures are printed and swallowed; the caller keeps whatever the header held when the
		// error occurred.
		System.out.println(ex);
	} catch (IOException ex) {
		System.out.println(ex);
	} finally {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
				System.out.println(ex);
			}
		}
	}
}	// public void readFile()

/**
 * Only a referenceableParamGroup whose id is CommonInstrumentParams sets the instrument name,
 * taken from its first cvParam. The loop ends at the first closing referenceableParamGroup, so
 * later groups in the list are not examined here.
 */
private void parseInstrumentName(XMLStreamReader parser) throws XMLStreamException
{
	int event, listCount;

	event = 0;
	listCount = 0;

	while(true) {
		if ((event=parser.next()) == XMLStreamConstants.START_ELEMENT) {
			if (parser.getLocalName().equals("referenceableParamGroup")) {
				if (getAttribValue(parser, "id").equals("CommonInstrumentParams")) {
					MsParam msparam = parseCvParam(parser);
					mHeader.getInstrument().setName(msparam.getName());
				}
			}
		} else if (event==XMLStreamConstants.END_ELEMENT) {
			if ( parser.getLocalName().equals("referenceableParamGroup")) break;
		}
	}
}	// private void parseInstrumentName(XMLStreamReader parser) throws XMLStreamException

/**
 * Each software element adds one MsSoftware, taking its name from the id attribute and its version
 * from the version attribute. Attributes are matched by local name in any namespace. An element
 * with neither attribute is still added, with those fields unset.
 */
private void parseSoftwareList(XMLStreamReader parser) throws XMLStreamException
{
	int attrCount, event;
	QName attrName;
	MsSoftware software = null;
	event = 0;
 
	while (true) {
		if ((event=parser.next()) == XMLStreamConstants.START_ELEMENT) {
			if (parser.getLocalName().equals("software")) {
				software = new MsSoftware();
				attrCount = parser.getAttributeCount();
				for (int i=0; i<attrCount; i++) {
					attrName = parser.getAttributeName(i);
					if (attrName.getLocalPart().equals("id")) {
						software.setName(parser.getAttributeValue(attrName.getNamespaceURI(), attrName.getLocalPart()));
					} else if (attrName.getLocalPart().equals("version")) {
						software.setVersion(parser.getAttributeValue(attrName.getNamespaceURI(), attrName.getLocalPart()));
					}
				}
				mHeader.getSoftwareList().add(software);
			}
		} else if (event==XMLStreamConstants.END_ELEMENT) {
			if ( parser.getLocalName().equals("softwareList")) break;
		}
	}
}	// private void parseSoftwareList(XMLStreamReader parser) throws XMLStreamException

/**
 * Stops at the first closing componentList, so only the first configuration's components are read.
 * Each source, analyzer or detector element stores its first cvParam under that key.
 */
private void parseInstrumentConfigurationList(XMLStreamReader parser) throws XMLStreamException
{
	int event, listCount;

	event = 0;
	listCount = 0;

	while(true) {
		if ((event=parser.next()) == XMLStreamConstants.START_ELEMENT) {
			if (parser.getLocalName().equals("source")) {
				mHeader.getInstrument().addParam("source", parseCvParam(parser));
			}
			if (event == XMLStreamConstants.START_ELEMENT) {
				if (parser.getLocalName().equals("analyzer")) {
					mHeader.getInstrument().addParam("analyzer", parseCvParam(parser));
				}
			}
			if (event == XMLStreamConstants.START_ELEMENT) {
				if (parser.getLocalName().equals("detector")) {
					mHeader.getInstrument().addParam("detector", parseCvParam(parser));
				}
			}
		} else if (event==XMLStreamConstants.END_ELEMENT) {
			if ( parser.getLocalName().equals("componentList")) break;
		}
	}
}	// private void parseInstrumentConfigurationList(XMLStreamReader parser) throws XMLStreamException

/**
 * Moves forward to the first closing cvParam and returns an MsParam filled from the name and value
 * attributes. A missing attribute leaves that field unset.
 */
private MsParam parseCvParam(XMLStreamReader parser) throws XMLStreamException
{
	MsParam param = null;
	int event = 0;
	int attrCount = 0;
	QName attrName;

	while (true) {
		if ((event=parser.next()) == XMLStreamConstants.START_ELEMENT) {
			if (parser.getLocalName().equals("cvParam")) {
				param = new MsParam();
				attrCount = parser.getAttributeCount();
				for (int i=0; i<attrCount; i++) {
					attrName = parser.getAttributeName(i);
					if (attrName.getLocalPart().equals("name")) {
						param.setName(parser.getAttributeValue(attrName.getNamespaceURI(), attrName.getLocalPart()));
					} else if (attrName.getLocalPart().equals("value")) {
						param.setValue(parser.getAttributeValue(attrName.getNamespaceURI(), attrName.getLocalPart()));
					}
				}
			}
		} else if (event==XMLStreamConstants.END_ELEMENT) {
			if (parser.getLocalName().equals("cvParam")) break;
		}
	}
	return param;
}	// private MsParam parseCvParam(XMLStreamReader parser) throws XMLStreamException

/**
 * Reads the count attribute as an int. Returns 0 when the attribute is absent; a non-numeric value
 * throws NumberFormatException.
 */
private int getListCount(XMLStreamReader parser)
{
	int listCount = 0;
	String value = null;

	if ((value = getAttribValue(parser, "count")) != null) {
		listCount = Integer.parseInt(value);
	}
	return listCount;

}	// private int getListCount(XMLStreamReader parser)

/**
 * True when any attribute has the local name given in id; the namespace is ignored.
 */
private boolean isAttribId(XMLStreamReader parser, String id)
{
	boolean isId = false;
	int attrCount = 0;
	QName name;

	if ((attrCount = parser.getAttributeCount()) > 0) {
		for (int i=0; i<attrCount; i++) {
			name = parser.getAttributeName(i);
			if (name.getLocalPart().equals(id)) {
				isId = true;
				break;
			}
		}
	}
	return isId;
}	// private boolean isAttribId(XMLStreamReader parser, String id)

/**
 * Returns the first attribute whose local name matches, or null when none does. The parser must be
 * on a START_ELEMENT, because StAX's attribute accessors throw IllegalStateException on other
 * events.
 */
private String getAttribValue(XMLStreamReader parser, String id)
{
	String value = null;
	int attrCount = 0;
	QName name;

	if ((attrCount = parser.getAttributeCount()) > 0) {
		for (int i=0; i<attrCount; i++) {
			name = parser.getAttributeName(i);
			if (name.getLocalPart().equals(id)) {
				value = parser.getAttributeValue(name.getNamespaceURI(), name.getLocalPart());
				break;
			}
		}
	}
	return value;
}	// private String getAttribValue(XMLStreamReader parser, String id)

}	// public class MzmlFileReaderStAX extends MScanXMLFileReaderStAX
