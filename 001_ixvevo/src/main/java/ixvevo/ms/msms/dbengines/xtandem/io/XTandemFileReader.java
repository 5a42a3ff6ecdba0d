/*
 * Streams the X!Tandem XML with StAX and acts on start elements. A model group starts a query, and
 * protein records the label that the following domains use. A domain adds or reuses an assignment
 * and returns the list that its aa children append modifications to. Note elements supply the
 * description and the modification parameters, and values elements supply the spectrum arrays. The
 * first group end after a model start ranks the assignments and attaches them. PTM strings are
 * built only after the whole file is read, in setPtms, because they are resolved against the fixed
 * and variable PTM lists, which are complete only once every note has been read.
 */
package ixvevo.ms.msms.dbengines.xtandem.io;

import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

/**
 * Reads an X!Tandem XML result file: each "model" group is a query (numbered in file order) whose
 * label is the spectrum description, with one assignment per distinct peptide (domain) ranked by
 * hyperscore, its E-value and its proteins; the spectrum when mReadSpectra. The fixed and
 * potential modifications of the input parameters ("mass@residue") become the header PTMs, named
 * after the known PTM of that mass and site when there is one.
 */
public class XTandemFileReader extends MsMsFileReader
{
  /**
   * Maximum mass difference allowed both in findPtm and when translating a modification into a
   * known PTM.
   */
  private static final double PTM_TOLERANCE = 0.01;

  private MsMsQuery mQuery;
  /**
   * Non-null only from startQuery to the next group end, so only the first group end after a model
   * start calls endQuery.
   */
  private LinkedHashMap<String, MsMsAssignment> mAssignments;
  /** The assignments in file order and, at the same index, each one's modifications: "position mass residue" per aa element. */
  private Vector<MsMsAssignment> mModAssignments = new Vector<MsMsAssignment>();
  private Vector<Vector<String>> mMods = new Vector<Vector<String>>();
  /**
   * Built from the parameter notes. The fixed list becomes the header's fixed PTMs and also
   * excludes matching modifications from the PTM strings; the variable list is added to the header
   * first.
   */
  private Vector<PTM> mFixedPtms = new Vector<PTM>();
  private Vector<PTM> mVariablePtms = new Vector<PTM>();
  /**
   * The label of the latest protein element: its first token gives the protein id and the rest
   * gives the name.
   */
  private String mProteinLabel;
  /**
   * Start of the current domain; aa positions are stored relative to it.
   */
  private int mDomainStart;


  public XTandemFileReader(String filename, MsMsScanConfig scanConfig) throws MScanException
  {
    super(MsMsFileTools.getFileFormat(2), filename, scanConfig);
  }


  @Override
  public void readFile() throws MScanException
  {
    Vector<MsMsQuery> queries = new Vector<MsMsQuery>();
    Vector<String> domainMods = null;
    String element = null;
    String text = null;
    String label = null;
    double[] mz = null;
    XMLStreamReader parser = null;

    openFile();
    try
    {
      parser = XMLInputFactory.newInstance().createXMLStreamReader(mBuffer);
      while (parser.hasNext())
      {
        // The else branch checks getEventType, which is the same event next() just returned.
        if (parser.next() == XMLStreamConstants.START_ELEMENT)
        {
          element = parser.getLocalName();
          if (element.equals("group") && "model".equals(parser.getAttributeValue(null, "type")))
          {
            startQuery(parser, queries.size() + 1);
            queries.add(mQuery);
          }
          else if (element.equals("protein"))
          {
            mProteinLabel = parser.getAttributeValue(null, "label");
          }
          else if (element.equals("domain"))
          {
            domainMods = readDomain(parser);
          }
          else if (element.equals("aa"))
          {
            // For example, at="15", a domain start of 12, modified="15.995" and type="M" give "3
            // 15.995 M"; setPtms later uses 3 as an index into the PTM string.
            domainMods.add((Integer.parseInt(parser.getAttributeValue(null, "at")) - mDomainStart) + " "
              + parser.getAttributeValue(null, "modified") + " " + parser.getAttributeValue(null, "type"));
          }
          else if (element.equals("note"))
          {
            label = parser.getAttributeValue(null, "label");
            // getElementText consumes the element up to the note's end.
            text = parser.getElementText().trim();
            // A description seen before the first model group has no query to label and is
            // ignored.
            if ("Description".equals(label) && mQuery != null)
            {
              mQuery.setLabel(text);
            }
            else if ("residue, modification mass".equals(label))
            {
              addPtms(mFixedPtms, text);
            }
            else if ("residue, potential modification mass".equals(label) || "refine, potential modification mass".equals(label))
            {
              // Both potential-modification notes feed the same variable list.
              addPtms(mVariablePtms, text);
            }
          }
          else if (element.equals("values") && mHeader.getScanConfig().mReadSpectra && mQuery != null)
          {
            // The local mz carries the first array of a trace over to the call for the second.
            mz = readValues(parser, mz);
          }
        }
        else if (parser.getEventType() == XMLStreamConstants.END_ELEMENT && parser.getLocalName().equals("group") && mAssignments != null)
        {
          endQuery();
        }
      }
    }
    catch (XMLStreamException | RuntimeException e)
    {
      // No line number is reported, because the StAX reader takes over the buffer.
      throw new MScanException("X!Tandem file error in " + mFilename + ": " + e);
    }
    finally
    {
      closeFile();
    }
    // Runs after the whole file is read, when both PTM lists are complete.
    setPtms();
    setQueries(queries);
    updateQueries();
  }


  private void startQuery(XMLStreamReader parser, int nr)
  {
    mQuery = new MsMsQuery(nr);
    mQuery.setCharge(Integer.parseInt(parser.getAttributeValue(null, "z")));
    // mh is read as the m/z of a singly charged ion, so getMass with charge 1 gives the neutral
    // mass, from which the m/z at charge z is computed.
    mQuery.setMass(MassTools.getMass(Double.parseDouble(parser.getAttributeValue(null, "mh")), 1));
    mQuery.setMz(MassTools.getMz(mQuery.getMass(), mQuery.getCharge()));
    // An absent or empty rt attribute leaves the query's RT unset.
    if (parser.getAttributeValue(null, "rt") != null && parser.getAttributeValue(null, "rt").length() > 0)
    {
      mQuery.setRtInSec(Double.parseDouble(parser.getAttributeValue(null, "rt")));
    }
    mAssignments = new LinkedHashMap<String, MsMsAssignment>();
  }


  /**
   * The domain's peptide, within the current protein; returns the list its modifications go to.
   * One assignment stands for all domains with the same sequence and modifications, so the list
   * of a repeated peptide is read and dropped.
   */
  private Vector<String> readDomain(XMLStreamReader parser)
  {
    String sequence = parser.getAttributeValue(null, "seq");
    // Domains with equal sequence, mh and hyperscore, for instance the same peptide in several
    // proteins, share one assignment that collects several protein hits.
    String key = sequence + " " + parser.getAttributeValue(null, "mh") + " " + parser.getAttributeValue(null, "hyperscore");
    MsMsAssignment assignment = mAssignments.get(key);
    MsMsProteinHit protein = new MsMsProteinHit(parseProteinId(new StringTokenizer(mProteinLabel).nextToken()));
    String pre = parser.getAttributeValue(null, "pre");
    String post = parser.getAttributeValue(null, "post");
    Vector<String> mods = new Vector<String>();

    // Set even for a repeated domain, because its aa children are still converted relative to this
    // start.
    mDomainStart = Integer.parseInt(parser.getAttributeValue(null, "start"));
    if (assignment == null)
    {
      assignment = new MsMsAssignment(sequence, null);
      assignment.setCalcMass(MassTools.getMass(Double.parseDouble(parser.getAttributeValue(null, "mh")), 1));
      assignment.setScore(Double.parseDouble(parser.getAttributeValue(null, "hyperscore")));
      assignment.setEValue(Double.parseDouble(parser.getAttributeValue(null, "expect")));
      assignment.setMissedCleavagesCount(Integer.parseInt(parser.getAttributeValue(null, "missed_cleavages")));
      mAssignments.put(key, assignment);
      // Only new assignments enter the two parallel lists, so a repeated domain's mods list is
      // filled but never read.
      mModAssignments.add(assignment);
      mMods.add(mods);
    }
    // The name is whatever follows the first space of the label, or "" when there is no space.
    protein.setName(mProteinLabel.indexOf(' ') != -1 ? mProteinLabel.substring(mProteinLabel.indexOf(' ') + 1).trim() : "");
    parseProteinName(protein);
    // The flanking residues are the last character of pre and the first of post, and the positions
    // are the domain's start and end.
    assignment.addProteinHit(protein, new AminoAcidSequencePosition(
      new char[] {pre.charAt(pre.length() - 1), post.charAt(0)},
      new int[] {mDomainStart, Integer.parseInt(parser.getAttributeValue(null, "end"))}));
    return mods;
  }


  /**
   * Reads the m/z (first) or intensity (second) values of a trace and sets the spectrum.
   */
  private double[] readValues(XMLStreamReader parser, double[] mz) throws XMLStreamException
  {
    StringTokenizer tokens = new StringTokenizer(parser.getElementText());
    double[] values = new double[tokens.countTokens()];
    float[] intensity = null;

    for (int i = 0; i < values.length; i++)
    {
      values[i] = Double.parseDouble(tokens.nextToken());
    }
    if (mz == null)
    {
      // On the first trace of a pair there is no m/z array yet, so these values are returned as
      // m/z.
      return values;
    }
    intensity = new float[values.length];
    for (int i = 0; i < values.length; i++)
    {
      intensity[i] = (float) values[i];
    }
    mQuery.setSpectrum(new MsMsSpectrum(mz, intensity));
    // Returning null makes the next values element start a new pair as m/z again.
    return null;
  }


  /**
   * Ranks the query's assignments by score and adds them.
   */
  private void endQuery()
  {
    Vector<MsMsAssignment> assignments = new Vector<MsMsAssignment>(mAssignments.values());

    // Sorts by descending score; the sort is stable, so tied assignments keep file order.
    assignments.sort((a, b) -> Double.compare(b.getScore(), a.getScore()));
    // A query without domains gets no assignments.
    if (assignments.size() > 0)
    {
      updateScoreDelta(assignments);
      addAssignments(mQuery, assignments);
    }
    // Clearing the map keeps later group ends from running endQuery again.
    mAssignments = null;
  }


  /**
   * Adds a PTM per "mass@residue" of a comma-separated list.
   */
  private void addPtms(Vector<PTM> ptms, String text)
  {
    StringTokenizer tokens = new StringTokenizer(text, ",");
    String token = null;

    while (tokens.hasMoreTokens())
    {
      token = tokens.nextToken().trim();
      // For example, "15.995@M" gives mass 15.995 and residue "M".
      ptms.add(getPtm(Double.parseDouble(token.substring(0, token.indexOf('@'))), token.substring(token.indexOf('@') + 1)));
    }
  }


  /**
   * The known PTM of that mass and residue, or a new one named "[+mass at residue]".
   */
  private static PTM getPtm(double mass, String residue)
  {
    // The residues "[" and "]" stand for the N- and C-terminus.
    String site = residue.equals("[") ? "N-term" : residue.equals("]") ? "C-term" : residue;
    // For example, 15.995 at "M" is named "[+15.995 at M]"; a negative mass keeps its own minus
    // sign, as in "[-17.03 at N-term]".
    PTM ptm = new PTM("[" + (mass > 0 ? "+" : "") + mass + " at " + site + "]");
    PTM knownPtm = null;

    ptm.setMonoMass(mass);
    ptm.addSite(site, true);
    // The known PTM is searched in PTMMap's list within PTM_TOLERANCE; if none is found, the
    // constructed PTM is returned.
    return ((knownPtm = PTMTools.translatePTM(ptm, PTMMap.getPTMsList(true), PTM_TOLERANCE)) != null) ? knownPtm : ptm;
  }


  /**
   * Sets the header PTMs and the PTM string of each assignment from its modifications, fixed ones
   * left out.
   */
  private void setPtms()
  {
    char[] ptmString = null;
    PTM ptm = null;
    StringTokenizer tokens = null;
    int position = -1;
    double mass = 0;
    String residue = null;

    mHeader.setFixedPTMs(mFixedPtms);
    for (PTM variablePtm : mVariablePtms)
    {
      mHeader.addVariablePTM(variablePtm);
    }
    for (int i = 0; i < mModAssignments.size(); i++)
    {
      // Starts from a PTM string for the sequence, into which each non-fixed modification writes
      // its symbol at its position.
      ptmString = PTMTools.createPeptidePTMSting(mModAssignments.get(i).getSequence()).toCharArray();
      for (String mod : mMods.get(i))
      {
        tokens = new StringTokenizer(mod);
        position = Integer.parseInt(tokens.nextToken());
        mass = Double.parseDouble(tokens.nextToken());
        residue = tokens.nextToken();
        // A modification that matches a fixed PTM in mass and residue gets no symbol.
        if (findPtm(mFixedPtms, mass, residue) == null)
        {
          // A variable PTM already in the header is reused; otherwise a new one is added, so that
          // the symbol map below knows it.
          if ((ptm = findPtm(mHeader.getVariablePTMsList(), mass, residue)) == null)
          {
            mHeader.addVariablePTM(ptm = getPtm(mass, residue));
          }
          ptmString[position] = mHeader.getVariablePTMsMap().getSymbol(ptm);
        }
      }
      // The string is set only if at least one position was written.
      if (PTMTools.isPeptideModified(new String(ptmString)))
      {
        mModAssignments.get(i).setPTMsString(new String(ptmString));
      }
    }
  }


  private static PTM findPtm(Vector<PTM> ptms, double mass, String residue)
  {
    for (PTM ptm : ptms)
    {
      // The first PTM within tolerance whose sites include the residue is returned.
      if (Math.abs(ptm.getMonoMass() - mass) < PTM_TOLERANCE && ptm.getSites().contains(residue))
      {
        return ptm;
      }
    }
    return null;
  }
}
