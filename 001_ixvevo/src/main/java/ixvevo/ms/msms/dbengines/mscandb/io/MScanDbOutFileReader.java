/*
 * Reads the MScanDb results file in two loops over one stream. The first consumes tab-separated
 * header lines up to the first blank line, routing known keys into the header and keeping any
 * other key as a generic parameter. The second reads "Query" lines, each starting a new query, and
 * the assignment lines that follow it. Assignments are collected and attached to the preceding
 * query when the next one starts or the file ends. The header's Queries count is passed to
 * setQueries with the parsed queries.
 */
package ixvevo.ms.msms.dbengines.mscandb.io;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixvevo.common.MScanException;
import ixvevo.ms.db.DB;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.io.MsMsFileFormat;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsScanConfig;

/**
 * Reads the results file of MScanDb (.out, written by DbEngineTools.writeResults): the header
 * lines ("key TAB value") up to the first blank line, then per query a "Query" line and its ranked
 * assignments.
 */
public class MScanDbOutFileReader extends MsMsFileReader
{
  /**
   * The lazy groups stop at the first " ver." and the first ", file: ": "mydb ver.1.0 (type: T,
   * file: x.fa)" gives the groups "mydb", "1.0", "T" and "x.fa".
   */
  private static final Pattern DB_LINE = Pattern.compile("(.*?) ver\\.(.*) \\(type: (.*?), file: (.*)\\)");

  public MScanDbOutFileReader(MsMsFileFormat format, String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    super(format, filename, scanConfig);
  }

  @Override
  public void readFile() throws MScanException
  {
    Vector<MsMsQuery> queries = new Vector<MsMsQuery>();
    Vector<MsMsAssignment> assignments = new Vector<MsMsAssignment>();
    MsMsQuery query = null;
    int queriesCount = 0;
    String line = null;

    openFile();
    try
    {
      while ((line = readLine(true, 1.0)) != null && !line.isEmpty())
      {
        // A limit of 2 keeps any tabs inside the value.
        String[] field = line.split("\t", 2);
        switch (field[0])
        {
          case "MScanDb": mHeader.setAppString(field[1]); break;
          case "Input": mHeader.setMsDataFile(field[1]); break;
          case "Enzyme": mHeader.setEnzymeName(field[1]); break;
          case "Missed cleavages": mHeader.setMissedCleavages(Integer.parseInt(field[1])); break;
          case "Fixed PTMs": mHeader.setFixedPTMs(field[1]); break;
          case "Variable PTMs": mHeader.setVariablePTMs(field[1]); break;
          case "Parent MMD": mHeader.setParentMMD(field[1]); break;
          case "Fragment MMD": mHeader.setFragmentMMD(field[1]); break;
          case "Queries": queriesCount = Integer.parseInt(field[1]); break;
          case "Database":
            // as DB.toString writes it; "null" (no database) stays a parameter
            Matcher db = DB_LINE.matcher(field[1]);
            // The break sits inside the if, so a value that does not match falls through to the
            // default case and is stored as a parameter.
            if (db.matches())
            {
              DB database = new DB(DbTools.getDbIndex(db.group(3)), db.group(1), db.group(2));
              database.setDbFilename(db.group(4));
              mHeader.addDB(database);
              break;
            }
          default: mHeader.addParam(field[0], field[1]);
        }
      }
      while ((line = readLine(true, 1.0)) != null)
      {
        if (line.isEmpty()) continue;
        String[] field = line.split("\t", -1);
        if (field[0].equals("Query"))
        {
          // The previous query's assignments are attached before its buffer is replaced below.
          if (query != null) addAssignments(query, assignments);
          // Fields 1 to 6 are the number, charge, m/z, mass, MIT and candidates count.
          query = new MsMsQuery(Integer.parseInt(field[1]));
          query.setCharge(Integer.parseInt(field[2]));
          query.setMz(Double.parseDouble(field[3]));
          query.setMass(Double.parseDouble(field[4]));
          query.setMIT(Double.parseDouble(field[5]));
          query.setCandidatesCount(Integer.parseInt(field[6]));
          // RT and scan come before the title, which older files have in field 7
          int title = 7;
          if (field.length > 8)
          {
            query.setRt(Double.parseDouble(field[title++]));
            query.setScan(Integer.parseInt(field[title++]));
          }
          // Splitting again with limit title+1 keeps any tabs inside the title: with title 9, the
          // tenth piece holds the rest of the line. A "-" means no label.
          String label = line.split("\t", title + 1)[title];
          query.setLabel(label.equals("-") ? null : label);
          queries.add(query);
          assignments = new Vector<MsMsAssignment>();
        }
        else
        {
          // Field 1 is the sequence, and field 2 the PTM string, with "-" for none; fields 4 to 7
          // go through parse, so "-" becomes NA there.
          MsMsAssignment assignment = new MsMsAssignment(field[1], field[2].equals("-") ? null : field[2]);
          assignment.setCalcMass(Double.parseDouble(field[3]));
          assignment.setScore(parse(field[4]));
          assignment.setScoreDelta(parse(field[5]));
          assignment.setEValue(parse(field[6]));
          assignment.setQValue(parse(field[7]));
          assignment.setDecoy(Integer.parseInt(field[8]));
          // "".split(";") gives one empty string, so an empty protein field adds no hits.
          for (String id : field[9].split(";"))
            if (!id.isEmpty()) assignment.addProteinHit(new MsMsProteinHit(id), null, null);
          assignments.add(assignment);
        }
      }
      if (query != null) addAssignments(query, assignments);
    }
    catch (IOException | RuntimeException e)
    {
      throw new MScanException("MScanDb results file error in line " + mCurrentLine + " of " + mFilename + ": " + e);
    }
    finally
    {
      closeFile();
    }
    // queriesCount stays 0 when the header has no Queries line.
    setQueries(queries, queriesCount);
    updateQueries();
  }

  private static double parse(String value)
  {
    // A "-" marks a missing value and maps to DbEngineScoring.NA.
    return value.equals("-") ? DbEngineScoring.NA : Double.parseDouble(value);
  }
}
