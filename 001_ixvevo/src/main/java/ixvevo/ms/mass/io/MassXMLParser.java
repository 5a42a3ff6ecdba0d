package ixvevo.ms.mass.io;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import ixvevo.common.MScanException;
import ixvevo.io.MScanXMLFileReaderSAX;
import ixvevo.system.MScanSystemTools;

/**
 * SAX reader of the reference tables (elements, amino acids, PTMs, enzymes), from a file or from
 * a resource of the library.
 */
public abstract class MassXMLParser extends MScanXMLFileReaderSAX
{
	private boolean	mFromJar	= false;

	public MassXMLParser(String filename, boolean fromJar)
	{
		super(filename, false);
		mFromJar = fromJar;
	}

	@Override
	public void readFile(String label) throws MScanException
	{
		try(InputStream in = MScanSystemTools.getInputStream(mFilename, mFromJar))
		{
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		}
		catch(Exception e)
		{
			throw new MScanException("Error while reading " + label + "file " + mFilename + ": " + e.getMessage());
		}
	}
}
