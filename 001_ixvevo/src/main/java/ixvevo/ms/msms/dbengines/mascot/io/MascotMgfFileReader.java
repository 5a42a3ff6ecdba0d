/*
 * Parses an MGF peak list line by line into numbered queries. A "BEGIN IONS" line starts a query;
 * keyword lines fill in its label, precursor m/z and intensity, charge, retention time and scan;
 * lines that start with a digit are buffered as raw peak text. At "END IONS", endQuery derives the
 * mass, falls back to the title for a missing RT or scan, and builds the spectrum before the query
 * is stored. Lines outside a block are skipped, and any parse error is rethrown with the current
 * line number.
 */
package ixvevo.ms.msms.dbengines.mascot.io;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

/**
 * Reads a Mascot generic format (MGF) peak list: one query per "BEGIN IONS" ... "END IONS" block,
 * numbered from 1, with TITLE (the query label), PEPMASS (m/z and optional intensity), CHARGE,
 * RTINSECONDS, SCANS and the "m/z intensity" peak lines (kept when mReadSpectra). The queries have
 * no assignments.
 */
public class MascotMgfFileReader extends MsMsFileReader
{
  public MascotMgfFileReader(String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    super(MsMsFileTools.getFileFormat(1), filename, scanConfig);
  }


  @Override
  public void readFile() throws MScanException
  {
    Vector<MsMsQuery> queries = new Vector<MsMsQuery>();
    Vector<String> peaks = new Vector<String>();
    MsMsQuery query = null;
    StringTokenizer tokens = null;
    String line = null;

    openFile();
    try
    {
      while ((line = readLine(true, 1.0)) != null)
      {
        // Trimming lets the exact block-marker comparisons and the leading-digit peak test ignore
        // surrounding whitespace.
        line = line.trim();
        if (line.equals("BEGIN IONS"))
        {
          // A block with no "END IONS" is never added, because the next "BEGIN IONS" replaces it;
          // clearing the buffer keeps only this block's peak lines.
          query = new MsMsQuery(queries.size() + 1);
          peaks.clear();
        }
        else if (query == null || line.length() == 0)
        {
          // A null query means the line lies outside any block, and this check also keeps the
          // keyword branches below from touching a null query.
          continue;
        }
        else if (line.equals("END IONS"))
        {
          endQuery(query, peaks);
          queries.add(query);
          query = null;
        }
        else if (line.startsWith("TITLE="))
        {
          query.setLabel(line.substring(6));
        }
        else if (line.startsWith("PEPMASS="))
        {
          // For example, "PEPMASS=512.3 1500" sets m/z 512.3 and precursor intensity 1500; the
          // intensity is optional.
          tokens = new StringTokenizer(line.substring(8));
          query.setMz(Double.parseDouble(tokens.nextToken()));
          if (tokens.hasMoreTokens())
          {
            query.setPrecursorIntensity(Double.parseDouble(tokens.nextToken()));
          }
        }
        else if (line.startsWith("CHARGE="))
        {
          // Only the first charge of a list is kept: "2+ and 3+" or "2+,3+" both give 2.
          query.setCharge(parseCharge(new StringTokenizer(line.substring(7), " ,").nextToken()));
        }
        else if (line.startsWith("RTINSECONDS="))
        {
          // Only the start of a range or list is kept: "120.5-130.0" gives 120.5.
          query.setRtInSec(Double.parseDouble(new StringTokenizer(line.substring(12), ",-").nextToken()));
        }
        else if (line.startsWith("SCANS="))
        {
          query.setScan(Integer.parseInt(new StringTokenizer(line.substring(6), ",-").nextToken()));
        }
        else if (Character.isDigit(line.charAt(0)))
        {
          // Peaks stay as text here and are parsed only in endQuery, when spectra are read; other
          // unknown keyword lines fall through unread.
          peaks.add(line);
        }
      }
    }
    catch (IOException | RuntimeException e)
    {
      throw new MScanException("MGF file error in line " + mCurrentLine + " of " + mFilename + ": " + e);
    }
    finally
    {
      closeFile();
    }
    setQueries(queries);
  }


  /**
   * "2+" gives 2, "3-" gives -3.
   */
  private static int parseCharge(String charge)
  {
    // Both signs are stripped before parsing, and the sign is then set by whether a '-' was
    // present.
    int z = Integer.parseInt(charge.replace("+", "").replace("-", ""));

    return (charge.indexOf('-') != -1) ? -z : z;
  }


  /**
   * Sets the mass from m/z and charge, the spectrum, and a missing RT or scan from the title.
   */
  private void endQuery(MsMsQuery query, Vector<String> peaks)
  {
    double[] mz = new double[peaks.size()];
    float[] intensity = new float[peaks.size()];
    StringTokenizer tokens = null;

    // The mass needs both PEPMASS and CHARGE, which may come in either order, so it is computed
    // only once the block has ended.
    query.setMass(MassTools.getMass(query.getMz(), query.getCharge()));
    if (query.getLabel() != null && (query.getRt() == 0 || query.getScan() <= 0))
    {
      // An RT of 0 or a scan of 0 or less counts as missing.
      parseScanTitle(query, query.getLabel(), false);
    }
    // When spectra are not read, the buffered peak lines are dropped.
    if (mHeader.getScanConfig().mReadSpectra)
    {
      for (int i = 0; i < peaks.size(); i++)
      {
        // Only the first two tokens of a peak line are used; a line with a single token throws.
        tokens = new StringTokenizer(peaks.get(i));
        mz[i] = Double.parseDouble(tokens.nextToken());
        intensity[i] = Float.parseFloat(tokens.nextToken());
      }
      query.setSpectrum(new MsMsSpectrum(mz, intensity));
    }
  }
}
