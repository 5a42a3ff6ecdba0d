package ixvevo.ms.msms.io;

import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileReader;
import ixvevo.math.MathFun;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

/**
 * Base of the MS/MS result-file readers: the header (carrying the scan configuration), the queries
 * (slot nr - 1 holds query nr) and the warnings, with the parsing shared by the readers.
 */
public abstract class MsMsFileReader extends MScanTextFileReader
{
  private static final Pattern UNIPROT_ID = Pattern.compile("(?:sp|tr)\\|([^|]+)\\|");
  private static final Pattern ORGANISM = Pattern.compile(" OS=(.+?)(?= [A-Z]{2}=|$)");
  private static final Pattern GENE = Pattern.compile(" GN=(\\S+)");
  private static final Pattern SCAN = Pattern.compile("(?i)scan\\w*[:=]?\\s*(\\d+)");
  private static final Pattern RT = Pattern.compile("(?i)(?:\\brt|elution from)[:=]?\\s*(\\d+\\.?\\d*)");

  protected MsMsFileHeader mHeader;
  protected MsMsQuery[] mQueries = new MsMsQuery[0];
  protected List<String> mWarnings = new Vector<String>();
  private Vector<String> mMergedNames = new Vector<String>();


  public MsMsFileReader(MsMsFileFormat format, String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    super(filename);
    createHeader(format, filename, scanConfig);
  }


  public MsMsFileReader(MsMsFileFormat format, InputStreamReader reader, String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    super(reader, filename);
    createHeader(format, filename, scanConfig);
  }


  private void createHeader(MsMsFileFormat format, String filename, MsMsScanConfig scanConfig)
  {
    mHeader = new MsMsFileHeader(format);
    mHeader.setFileName(filename);
    mHeader.setScanConfig(scanConfig);
  }


  public abstract void readFile() throws MScanException;


  /**
   * Whether the file is of the reader's format; true unless a reader checks.
   */
  protected boolean checkFormat() throws MScanException
  {
    return true;
  }


  public MsMsFileHeader getHeader()
  {
    return mHeader;
  }


  public MsMsQuery[] getQueries()
  {
    return mQueries;
  }


  protected void setQueries(Vector<MsMsQuery> queries)
  {
    int maxNr = 0;

    for (MsMsQuery query : queries)
    {
      maxNr = Math.max(maxNr, query.getNr());
    }
    setQueries(queries, maxNr);
  }


  /**
   * Puts each query in slot nr - 1 of an array of maxNr slots.
   */
  protected void setQueries(Vector<MsMsQuery> queries, int maxNr)
  {
    mQueries = new MsMsQuery[maxNr];
    for (MsMsQuery query : queries)
    {
      mQueries[query.getNr() - 1] = query;
    }
    mHeader.setQueriesCount(maxNr);
  }


  /**
   * Gives each query without assignment the N/A assignment (of the N/A protein).
   */
  protected void updateQueries()
  {
    MsMsAssignment assignment = null;

    for (MsMsQuery query : mQueries)
    {
      if (query != null && query.getAssignmentsCount() == 0)
      {
        assignment = new MsMsAssignment("N/A", null);
        assignment.addProteinHit(new MsMsProteinHit("N/A"), (AminoAcidSequencePosition) null);
        query.addAssignment(assignment, false);
      }
    }
  }


  /**
   * Makes the header a merged one when the queries came from more than one file
   * (parseMergedSample).
   */
  protected void updateMerged()
  {
    Vector<Sample> samples = new Vector<Sample>();

    if (mMergedNames.size() > 1)
    {
      for (String name : mMergedNames)
      {
        samples.add(new Sample(name));
      }
      mHeader.setMergedList(samples, MsMsFileHeader.MERGE_MASCOT);
    }
  }


  /**
   * Sets the score deltas of ranked assignments: the last gets 0, one tying with the next takes
   * its delta, the others the difference to the next (2 decimals).
   */
  protected void updateScoreDelta(Vector<MsMsAssignment> assignments)
  {
    assignments.get(assignments.size() - 1).setScoreDelta(0);
    for (int i = assignments.size() - 2; i >= 0; i--)
    {
      if (assignments.get(i).getScore() == assignments.get(i + 1).getScore())
      {
        assignments.get(i).setScoreDelta(assignments.get(i + 1).getScoreDelta());
      }
      else
      {
        assignments.get(i).setScoreDelta(MathFun.toPrecision(assignments.get(i).getScore() - assignments.get(i + 1).getScore(), 2));
      }
    }
  }


  /**
   * Adds the ranked assignments to the query; with mOnlyFirstAssignment only those tying with
   * the first.
   */
  protected void addAssignments(MsMsQuery query, Vector<MsMsAssignment> assignments)
  {
    for (MsMsAssignment assignment : assignments)
    {
      if (mHeader.getScanConfig().mOnlyFirstAssignment && assignment.getScore() < assignments.get(0).getScore())
      {
        break;
      }
      query.addAssignment(assignment, false);
    }
  }


  /**
   * The protein id: the accession of UniProt ids ("sp|P12345|NAME"), else the trimmed text.
   */
  protected String parseProteinId(String id)
  {
    Matcher matcher = UNIPROT_ID.matcher(id);

    return matcher.find() ? matcher.group(1) : id.trim();
  }


  /**
   * Splits the protein name, a database description, into name, organism and gene: UniProt
   * "name OS=organism OX=.. GN=gene ..", or NCBI "name [organism]".
   */
  protected void parseProteinName(MsMsProteinHit protein)
  {
    String text = protein.getName();
    Matcher matcher = null;
    int index = -1;

    if ((index = text.indexOf(" OS=")) != -1)
    {
      if ((matcher = ORGANISM.matcher(text)).find())
      {
        protein.setOrganism(matcher.group(1));
      }
      if ((matcher = GENE.matcher(text)).find())
      {
        protein.setGene(matcher.group(1));
      }
      protein.setName(text.substring(0, index));
    }
    else if (text.endsWith("]") && (index = text.lastIndexOf(" [")) != -1)
    {
      protein.setOrganism(text.substring(index + 2, text.length() - 1));
      protein.setName(text.substring(0, index));
    }
  }


  /**
   * Takes the scan number and the RT that the query lacks from its spectrum title (or "title="
   * line), as in "Scan 1234 (rt=12.3)", "Scan: 1234, RT: 12.3" or
   * "Elution from: 12.3"; the RT is in seconds when rtInSeconds, else in minutes.
   */
  protected void parseScanTitle(MsMsQuery query, String title, boolean rtInSeconds)
  {
    Matcher matcher = null;

    title = decodeTitle(title);
    if (query.getScan() <= 0 && (matcher = SCAN.matcher(title)).find())
    {
      query.setScan(Integer.parseInt(matcher.group(1)));
    }
    if (query.getRt() == 0 && (matcher = RT.matcher(title)).find())
    {
      if (rtInSeconds)
      {
        query.setRtInSec(Double.parseDouble(matcher.group(1)));
      }
      else
      {
        query.setRt(Double.parseDouble(matcher.group(1)));
      }
    }
  }


  /**
   * The sub-sample of a query of merged files: the index of the file named in brackets at the end
   * of its title, in the order the files are first seen; 0 without a file.
   */
  protected int parseMergedSample(String title)
  {
    String name = null;
    int index = -1;

    title = decodeTitle(title);
    if (!title.endsWith("]") || (index = title.lastIndexOf("[")) == -1)
    {
      return 0;
    }
    if (!mMergedNames.contains(name = title.substring(index + 1, title.length() - 1)))
    {
      mMergedNames.add(name);
    }
    return mMergedNames.indexOf(name);
  }


  /**
   * A "title=" line of a Mascot file holds the title URL-encoded.
   */
  private static String decodeTitle(String title)
  {
    return title.startsWith("title=") ? URLDecoder.decode(title.substring(6), StandardCharsets.UTF_8) : title;
  }


  /**
   * Fills the maps with the proteins (by id) and peptides (by sequence key) of the first-rank
   * assignments of the queries, as a scanned Sample holds them.
   */
  public void createHashes(LinkedHashMap<String, MsMsProteinHit> proteins, LinkedHashMap<String, MsMsPeptideHit> peptides) throws MScanException
  {
    Sample sample = new Sample(mHeader.getFileName());

    sample.setQueries(mQueries, true);
    proteins.putAll(sample.getProteins());
    peptides.putAll(sample.getPeptides());
  }
}
