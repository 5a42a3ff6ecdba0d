package ixvevo.ms.db;

import java.util.HashMap;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.db.io.fasta.FastaRecord;
import ixvevo.ms.db.io.fasta.GenericFastaRecord;
import ixvevo.ms.db.ipi.IpiFastaRecord;
import ixvevo.ms.db.sgd.SgdFastaRecord;
import ixvevo.ms.db.sgd.SgdTools;
import ixvevo.ms.db.tair.TairFastaRecord;
import ixvevo.ms.db.tair.TairTools;
import ixvevo.ms.db.uniprot.UniprotFastaRecord;
import ixvevo.ms.db.uniprot.UniprotTools;
import ixvevo.system.MScanNetTools;

/**
 * Database kinds by index: 0 generic FASTA, 1 NCBI, 2 UniProt, 3 SGD, 4 TAIR, 5 IPI, -1 several
 * databases. FASTA records per kind; id mapping and record fetching through the UniProt web
 * service (UniprotTools), whose answers are UniProt FASTA records whatever the kind.
 */
public final class DbTools
{
  private static final String[] DB_NAMES = { "Generic", "NCBI", "UniProt", "SGD", "TAIR", "IPI" };
  private static final String MULTIPLE_DB_NAME = "Multiple";

  // Words that name a kind in free text or file names (Mascot DB=, FASTA files)
  private static final String[][] DB_WORDS = { {}, { "ncbi", "refseq" }, { "uniprot", "swiss", "sprot", "trembl" },
      { "sgd", "orf_trans" }, { "tair" }, { "ipi" } };

  // NCBI headers: ids "gi|number" keep the "gi|" prefix, other ids ("NP_000468.1") are the first word
  private static final String NCBI_REGEXPR_ID = ">?(gi\\|[^\\| ]*|[^ ]+)";
  private static final String NCBI_REGEXPR_NAME = "[^ ]* (.*)";

  // UniProt mapping ids of the kinds without a tools class
  private static final String NCBI_MAPPING_ID = "P_GI";
  private static final String IPI_MAPPING_ID = "P_IPI";

  private DbTools()
  {
  }

  public static String getDbName(int db)
  {
    return db == -1 ? MULTIPLE_DB_NAME : DB_NAMES[db];
  }

  /**
   * Inverse of getDbName (any case); an unknown or null name gives 0.
   */
  public static int getDbIndex(String name)
  {
    if (MULTIPLE_DB_NAME.equalsIgnoreCase(name))
    {
      return -1;
    }
    for (int i = 0; i < DB_NAMES.length; i++)
    {
      if (DB_NAMES[i].equalsIgnoreCase(name))
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * Kind named in free text such as "SwissProt" or "TAIR10_pep"; 0 when none is.
   */
  public static int getDbIndexFromString(String text)
  {
    String lowerText = text.toLowerCase();
    for (int i = 1; i < DB_WORDS.length; i++)
    {
      for (String word : DB_WORDS[i])
      {
        if (lowerText.contains(word))
        {
          return i;
        }
      }
    }
    return 0;
  }

  public static FastaRecord createFastaRecord(String line, int db)
  {
    return createFastaRecord(line, db, null, null);
  }

  /**
   * The regexps apply to the generic kind (null: GenericFastaRecord's defaults).
   */
  public static FastaRecord createFastaRecord(String line, int db, String idRegExp, String nameRegExp)
  {
    switch (db)
    {
      case 1:
        return new GenericFastaRecord(line, NCBI_REGEXPR_ID, NCBI_REGEXPR_NAME);
      case 2:
        return new UniprotFastaRecord(line);
      case 3:
        return new SgdFastaRecord(line);
      case 4:
        return new TairFastaRecord(line);
      case 5:
        return new IpiFastaRecord(line);
      default:
        return new GenericFastaRecord(line, idRegExp, nameRegExp);
    }
  }

  public static String getFastaId(int db)
  {
    switch (db)
    {
      case 2:
        return UniprotTools.getFastaId();
      case 3:
        return SgdTools.getFastaId();
      case 4:
        return TairTools.getFastaId();
      default:
        return "";
    }
  }

  /**
   * Id kind of the UniProt mapping service, null for the generic kind.
   */
  public static String getMappingId(int db)
  {
    switch (db)
    {
      case 1:
        return NCBI_MAPPING_ID;
      case 2:
        return UniprotTools.getMappingInfo()[1];
      case 3:
        return SgdTools.getMappingInfo()[1];
      case 4:
        return TairTools.getMappingInfo()[1];
      case 5:
        return IPI_MAPPING_ID;
      default:
        return null;
    }
  }

  public static int getFetchBlockSize(int db)
  {
    return db == 2 ? UniprotTools.getFastaFetchBlock() : 1;
  }

  /**
   * Ids of database toDb for the id of fromDb, null when it maps to nothing.
   */
  public static Vector<String> mapId(int fromDb, int toDb, String id) throws MScanException
  {
    return UniprotTools.getIdMapping(getMappingId(fromDb), getMappingId(toDb), id).get(id);
  }

  /**
   * Records of the ids, grouped by record id.
   */
  public static HashMap<String, Vector<FastaRecord>> retrieveFastaRecords(Vector<String> ids, int db) throws MScanException
  {
    HashMap<String, Vector<FastaRecord>> recordsHash = new HashMap<String, Vector<FastaRecord>>();
    Vector<FastaRecord> records = fetch(UniprotTools.getFastaQuery(ids));
    if (records != null)
    {
      for (FastaRecord record : records)
      {
        recordsHash.computeIfAbsent(record.getId(), key -> new Vector<FastaRecord>()).add(record);
      }
    }
    return recordsHash;
  }

  /**
   * Records of the id, null when there is none.
   */
  public static Vector<FastaRecord> retrieveFastaRecord(String id, int db) throws MScanException
  {
    return fetch(UniprotTools.getFastaQuery(id, false));
  }

  private static Vector<FastaRecord> fetch(String query) throws MScanException
  {
    if (query == null)
    {
      throw new MScanException("FASTA query error");
    }
    return FastaRecord.parseFastaRecords(MScanNetTools.httpRetrive(query), 2);
  }
}
