package ixvevo.ms.msms.dbengines.mscandb.io;

import java.io.IOException;
import java.util.Vector;

import ixvevo.common.MScanException;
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
          default: mHeader.addParam(field[0], field[1]);
        }
      }
      while ((line = readLine(true, 1.0)) != null)
      {
        if (line.isEmpty()) continue;
        String[] field = line.split("\t", -1);
        if (field[0].equals("Query"))
        {
          if (query != null) addAssignments(query, assignments);
          query = new MsMsQuery(Integer.parseInt(field[1]));
          query.setCharge(Integer.parseInt(field[2]));
          query.setMz(Double.parseDouble(field[3]));
          query.setMass(Double.parseDouble(field[4]));
          query.setMIT(Double.parseDouble(field[5]));
          query.setCandidatesCount(Integer.parseInt(field[6]));
          String label = line.split("\t", 8)[7];
          query.setLabel(label.equals("-") ? null : label);
          queries.add(query);
          assignments = new Vector<MsMsAssignment>();
        }
        else
        {
          MsMsAssignment assignment = new MsMsAssignment(field[1], field[2].equals("-") ? null : field[2]);
          assignment.setCalcMass(Double.parseDouble(field[3]));
          assignment.setScore(parse(field[4]));
          assignment.setScoreDelta(parse(field[5]));
          assignment.setEValue(parse(field[6]));
          assignment.setQValue(parse(field[7]));
          assignment.setDecoy(Integer.parseInt(field[8]));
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
    setQueries(queries, queriesCount);
    updateQueries();
  }

  private static double parse(String value)
  {
    return value.equals("-") ? DbEngineScoring.NA : Double.parseDouble(value);
  }
}
