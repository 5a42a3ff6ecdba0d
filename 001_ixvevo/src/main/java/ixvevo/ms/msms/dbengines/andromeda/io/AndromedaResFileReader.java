package ixvevo.ms.msms.dbengines.andromeda.io;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileFormat;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsScanConfig;

/**
 * Reads an Andromeda results file (.res): per query, numbered in file order, a line ">title" (the
 * title URL-encoded), then its ranked peptide matches, one a line, tab-separated: field 1 the
 * sequence, 2 the score, 5 one comma-separated code per residue ("A" unmodified, else the
 * modification, which becomes a variable PTM of the header), 7 the charge; the other fields are
 * not read.
 */
public class AndromedaResFileReader extends MsMsFileReader
{
  public AndromedaResFileReader(MsMsFileFormat format, String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    super(format, filename, scanConfig);
  }

  @Override
  public void readFile() throws MScanException
  {
    Vector<MsMsQuery> queries = new Vector<MsMsQuery>();
    Vector<MsMsAssignment> assignments = new Vector<MsMsAssignment>();
    MsMsQuery query = null;
    String line = null;

    openFile();
    try
    {
      while ((line = readLine(true, 1.0)) != null)
      {
        if (line.isEmpty()) continue;
        if (line.startsWith(">"))
        {
          if (query != null) addAssignments(query, assignments);
          query = new MsMsQuery(queries.size() + 1);
          query.setLabel(URLDecoder.decode(line.substring(1), StandardCharsets.UTF_8));
          queries.add(query);
          assignments = new Vector<MsMsAssignment>();
        }
        else
        {
          String[] field = line.split("\t", -1);
          String[] codes = field[4].split(",");
          char[] ptms = new char[codes.length];
          for (int i = 0; i < codes.length; i++)
          {
            ptms[i] = '0';
            if (!codes[i].equals("A"))
            {
              mHeader.addVariablePTM(codes[i]);
              ptms[i] = mHeader.getVariablePTMsMap().getSymbol(codes[i]);
            }
          }
          MsMsAssignment assignment = new MsMsAssignment(field[0], new String(ptms));
          assignment.setScore(Double.parseDouble(field[1]));
          query.setCharge(Integer.parseInt(field[6]));
          assignments.add(assignment);
        }
      }
      if (query != null) addAssignments(query, assignments);
    }
    catch (IOException | RuntimeException e)
    {
      throw new MScanException("Andromeda results file error in line " + mCurrentLine + " of " + mFilename + ": " + e);
    }
    finally
    {
      closeFile();
    }
    setQueries(queries);
    updateQueries();
  }
}
