package ixvevo.ms.msms.io;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.dbengines.mascot.io.MascotDatFileReader;
import ixvevo.ms.msms.dbengines.mascot.io.MascotMgfFileReader;
import ixvevo.ms.msms.dbengines.mscandb.io.MScanDbOutFileReader;
import ixvevo.ms.msms.dbengines.xtandem.io.XTandemFileReader;

/**
 * The known result-file formats, and the reader of each.
 */
public final class MsMsFileTools
{
  private static final int MASCOT_DAT = 0;
  private static final int MASCOT_MGF = 1;
  private static final int XTANDEM_XML = 2;
  private static final int MSCANDB_OUT = 3;
  private static final int PEP_XML = 17;
  private static final int MZML = 22;

  private static final MsMsFileFormat[] FORMATS = {
    new MsMsFileFormat(MASCOT_DAT, "Mascot DAT", DbEngineScoring.DB_ENGINE_MASCOT, "dat", false, true),
    new MsMsFileFormat(MASCOT_MGF, "Mascot MGF", DbEngineScoring.DB_ENGINE_MASCOT, "mgf", false, true),
    new MsMsFileFormat(XTANDEM_XML, "X!Tandem XML", DbEngineScoring.DB_ENGINE_XTANDEM, "xml", true, true),
    new MsMsFileFormat(MSCANDB_OUT, "MScanDb OUT", DbEngineScoring.DB_ENGINE_MSCANDB, "out", false, false),
    new MsMsFileFormat(PEP_XML, "pepXML", DbEngineScoring.DB_ENGINE_OTHER, "xml", false, true),
    new MsMsFileFormat(MZML, "mzML", DbEngineScoring.DB_ENGINE_NONE, "mzML", false, true),
  };


  private MsMsFileTools()
  {
  }


  public static MsMsFileFormat getDefaultFileFormat()
  {
    return getFileFormat(MASCOT_DAT);
  }


  /**
   * Returns null for an unknown id.
   */
  public static MsMsFileFormat getFileFormat(int id)
  {
    for (MsMsFileFormat format : FORMATS)
    {
      if (format.getId() == id)
      {
        return format;
      }
    }
    return null;
  }


  /**
   * The format of the given name (MsMsFileFormat.getName), or null.
   */
  public static MsMsFileFormat getFileFormat(String name)
  {
    for (MsMsFileFormat format : FORMATS)
    {
      if (format.getName().equals(name))
      {
        return format;
      }
    }
    return null;
  }


  /**
   * The format of a search engine (by name, in any case) and a file extension.
   */
  public static MsMsFileFormat getFileFormat(String engineName, String extension) throws MScanException
  {
    int dbEngine = DbEngineScoring.getDbEngineIndex(engineName);

    for (MsMsFileFormat format : FORMATS)
    {
      if (format.getDbEngine() == dbEngine && format.getExtension().equalsIgnoreCase(extension))
      {
        return format;
      }
    }
    throw new MScanException("Unknown file format: " + engineName + " " + extension);
  }


  public static MsMsFileReader getFileReader(MsMsFileFormat format, String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    switch (format.getId())
    {
      case MASCOT_DAT:
        return new MascotDatFileReader(filename, scanConfig);
      case MASCOT_MGF:
        return new MascotMgfFileReader(filename, scanConfig);
      case XTANDEM_XML:
        return new XTandemFileReader(filename, scanConfig);
      case MSCANDB_OUT:
        return new MScanDbOutFileReader(format, filename, scanConfig);
      default:
        throw new MScanException("No reader for " + format.getName() + " files");
    }
  }
}
