/*
 * Writes one MGF block for each writeQuery call, emitting only the fields the query has, so that
 * MascotMgfFileReader reads back the same label, precursor, charge, RT, scan and peaks.
 */
package ixvevo.ms.msms.dbengines.mascot.io;

import java.io.IOException;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.QueriesFileWriterConfig;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

/**
 * Writes queries as a Mascot generic format (MGF) peak list, one "BEGIN IONS" ... "END IONS" block
 * each, as MascotMgfFileReader reads them.
 */
public class MascotMgfFileWriter extends MScanTextFileWriter
{
  private QueriesFileWriterConfig mConfig;


  public MascotMgfFileWriter(String filename, QueriesFileWriterConfig config) throws MScanException
  {
    super(filename);
    mConfig = config;
  }


  public void writeQuery(MsMsQuery query) throws MScanException
  {
    MsMsSpectrum spectrum = query.getSpectrum();
    String label = query.getLabel();

    try
    {
      writeLine("BEGIN IONS");
      if (label != null)
      {
        // Unless mWriteFullLabel is set, only the first whitespace-delimited word is written:
        // "scan1 extra info" gives "TITLE=scan1".
        writeLine("TITLE=" + (mConfig.mWriteFullLabel ? label : label.split("\\s", 2)[0]));
      }
      // The intensity is appended only when it is non-zero, matching the reader's optional second
      // PEPMASS token.
      writeLine("PEPMASS=" + query.getMz() + (query.getPrecursorIntensity() != 0 ? " " + query.getPrecursorIntensity() : ""));
      if (query.getCharge() != 0)
      {
        // The magnitude comes first, then the sign: -2 is written as "2-", the form parseCharge
        // reverses. A charge of 0 writes no CHARGE line.
        writeLine("CHARGE=" + Math.abs(query.getCharge()) + (query.getCharge() > 0 ? "+" : "-"));
      }
      if (query.getRt() > 0)
      {
        writeLine("RTINSECONDS=" + query.getRtInSec());
      }
      if (query.getScan() > 0)
      {
        writeLine("SCANS=" + query.getScan());
      }
      for (int i = 0; spectrum != null && i < spectrum.getPeaksCount(); i++)
      {
        writeLine(spectrum.getPeakMz(i) + " " + spectrum.getPeakIntensity(i));
      }
      writeLine("END IONS");
      // The blank line separates blocks; the reader skips blank lines.
      writeLine("");
    }
    catch (IOException e)
    {
      // The IOException's own message is not included; only the query number and the file name are
      // reported.
      throw new MScanException("Error while writing query " + query.getNr() + " to " + mFilename);
    }
  }
}
