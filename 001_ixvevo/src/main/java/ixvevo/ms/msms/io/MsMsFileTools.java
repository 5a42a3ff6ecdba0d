/*
 * Matches format ids, names, and engine and extension pairs against a fixed table of
 * MsMsFileFormat entries, and builds the reader for a chosen format. Each lookup scans FORMATS in
 * order. The lookups by id and by name return null when nothing matches, while the lookup by
 * engine and extension throws MScanException. getFileReader switches on the format id. The six
 * mzIdentML ids share one reader class, which gets a copy of the scan config stamped with the
 * format's engine and id, so the caller's config is left untouched.
 */
package ixvevo.ms.msms.io;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.dbengines.andromeda.io.AndromedaResFileReader;
import ixvevo.ms.msms.dbengines.mascot.io.MascotDatFileReader;
import ixvevo.ms.msms.dbengines.mascot.io.MascotMgfFileReader;
import ixvevo.ms.msms.dbengines.mscandb.io.MScanDbOutFileReader;
import ixvevo.ms.msms.dbengines.xtandem.io.XTandemFileReader;
import ixvevo.ms.msms.io.mzidentml.MzIdentFileReader;
import ixvevo.ms.msms.io.mzml.MzmlFileReaderDOM;
import ixvevo.ms.msms.io.pepxml.PepXMLFileReader;

/**
 * The known result-file formats, and the reader of each.
 */
public final class MsMsFileTools
{
  /**
   * These ids are not contiguous. Both getFileFormat(int) and the switch in getFileReader key on
   * them, so a new id needs both a FORMATS entry and a case there.
   */
  private static final int MASCOT_DAT = 0;
  private static final int MASCOT_MGF = 1;
  private static final int XTANDEM_XML = 2;
  private static final int MSCANDB_OUT = 3;
  private static final int ANDROMEDA_RES = 4;
  private static final int MZID_MASCOT = 10;
  private static final int MZID_XTANDEM = 11;
  private static final int MZID_SEQUEST = 12;
  private static final int MZID_MSGF = 13;
  private static final int MZID_MSCANDB = 14;
  private static final int MZID_OTHER = 16;
  private static final int PEP_XML = 17;
  private static final int MZML = 22;

  /**
   * Each engine and extension pair occurs once in this table; several entries share "mzid" and
   * differ only by engine, so getFileFormat(engine, extension) finds at most one match. Only
   * X!Tandem XML declares sequences. DAT, MGF, X!Tandem XML, pepXML and mzML declare spectra.
   */
  private static final MsMsFileFormat[] FORMATS = {
    new MsMsFileFormat(MASCOT_DAT, "Mascot DAT", DbEngineScoring.DB_ENGINE_MASCOT, "dat", false, true),
    new MsMsFileFormat(MASCOT_MGF, "Mascot MGF", DbEngineScoring.DB_ENGINE_MASCOT, "mgf", false, true),
    new MsMsFileFormat(XTANDEM_XML, "X!Tandem XML", DbEngineScoring.DB_ENGINE_XTANDEM, "xml", true, true),
    new MsMsFileFormat(MSCANDB_OUT, "MScanDb OUT", DbEngineScoring.DB_ENGINE_MSCANDB, "out", false, false),
    new MsMsFileFormat(ANDROMEDA_RES, "Andromeda RES", DbEngineScoring.DB_ENGINE_ANDROMEDA, "res", false, false),
    new MsMsFileFormat(MZID_MASCOT, "Mascot mzIdentML", DbEngineScoring.DB_ENGINE_MASCOT, "mzid", false, false),
    new MsMsFileFormat(MZID_XTANDEM, "X!Tandem mzIdentML", DbEngineScoring.DB_ENGINE_XTANDEM, "mzid", false, false),
    new MsMsFileFormat(MZID_SEQUEST, "Sequest mzIdentML", DbEngineScoring.DB_ENGINE_SEQUEST, "mzid", false, false),
    new MsMsFileFormat(MZID_MSGF, "MS-GF+ mzIdentML", DbEngineScoring.DB_ENGINE_MSGF, "mzid", false, false),
    new MsMsFileFormat(MZID_MSCANDB, "MScanDb mzIdentML", DbEngineScoring.DB_ENGINE_MSCANDB, "mzid", false, false),
    new MsMsFileFormat(MZID_OTHER, "mzIdentML", DbEngineScoring.DB_ENGINE_OTHER, "mzid", false, false),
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
    // Returns the first entry with this id; ids are unique in FORMATS, so there is at most one.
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
    // The engine name becomes an index that is compared with each entry's engine. The extension is
    // compared ignoring case, so "MZML" finds the mzML entry. For example, an engine that maps to
    // DB_ENGINE_XTANDEM selects X!Tandem XML with "xml" and X!Tandem mzIdentML with "mzid".
    int dbEngine = DbEngineScoring.getDbEngineIndex(engineName);

    for (MsMsFileFormat format : FORMATS)
    {
      if (format.getDbEngine() == dbEngine && format.getExtension().equalsIgnoreCase(extension))
      {
        return format;
      }
    }
    // Unlike the other two lookups, a miss here is an error rather than null.
    throw new MScanException("Unknown file format: " + engineName + " " + extension);
  }


  /**
   * An mzIdentML reader reads with the engine and format of the given format.
   */
  public static MsMsFileReader getFileReader(MsMsFileFormat format, String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    // Set only in the mzIdentML branch below.
    MsMsScanConfig config = null;

    switch (format.getId())
    {
      case MASCOT_DAT:
        return new MascotDatFileReader(filename, scanConfig);
      case MASCOT_MGF:
        return new MascotMgfFileReader(filename, scanConfig);
      case XTANDEM_XML:
        return new XTandemFileReader(filename, scanConfig);
      case MSCANDB_OUT:
        // Only these two readers receive the format object itself.
        return new MScanDbOutFileReader(format, filename, scanConfig);
      case ANDROMEDA_RES:
        return new AndromedaResFileReader(format, filename, scanConfig);
      case MZID_MASCOT:
      case MZID_XTANDEM:
      case MZID_SEQUEST:
      case MZID_MSGF:
      case MZID_MSCANDB:
      case MZID_OTHER:
        // The copy keeps the caller's scanConfig unchanged while the engine and format id are
        // overwritten. With MZID_SEQUEST, for example, the reader sees mDbEngine DB_ENGINE_SEQUEST
        // and mDbEngineFileFormat 12.
        config = new MsMsScanConfig(scanConfig);
        config.mDbEngine = format.getDbEngine();
        config.mDbEngineFileFormat = format.getId();
        return new MzIdentFileReader(filename, config);
      case PEP_XML:
        return new PepXMLFileReader(filename, scanConfig);
      case MZML:
        return new MzmlFileReaderDOM(filename, scanConfig);
      // Every entry in FORMATS has a case above, so only a format built outside that table with
      // another id ends up here.
      default:
        throw new MScanException("No reader for " + format.getName() + " files");
    }
  }
}
