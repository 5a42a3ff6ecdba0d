/*
 * Builds a GenPept text record for one protein from its sequence and a list of feature lines. Each
 * set*Features call scans the sequence for peptide occurrences or cleavage pairs and appends
 * formatted lines through addFeature. writeRecord then prints those lines between FEATURES and
 * ORIGIN. The set*Features calls therefore have to come before writeRecord, and their order is the
 * order of the features. Nothing clears the list, so repeating a call repeats its features.
 */
package ixvevo.ms.db.genbank;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.db.DbRecord;
import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;

/**
 * A GenPept flat-file record of a protein, with features for its peptides (where they occur in
 * the sequence), its coverage, the PTM sites of its peptides and enzyme cleavage sites.
 */
public class GenPeptRecord extends DbRecord
{
  private static final long serialVersionUID = -4512883217950372114L;

  /**
   * Twenty-one spaces, which matches the 5 + 16 columns that addFeature puts before a location.
   * This lines the qualifiers up under it.
   */
  private static final String QUALIFIER_INDENT = "                     ";

  /**
   * Holds finished output lines rather than feature objects. Each feature takes one key line
   * followed by one line per qualifier.
   */
  private final List<String> mFeatures = new ArrayList<String>();

  public GenPeptRecord(Protein protein)
  {
    setProtein(protein);
  }

  public void setPeptideFeatures(Vector<MsMsPeptideHit> peptides)
  {
    for (MsMsPeptideHit peptide : peptides)
    {
      for (int start : getPositions(peptide.getSequence()))
      {
        // Turns a 0-based start into a 1-based inclusive range. For example, start 4 with a
        // seven-residue peptide gives 5..11. A peptide missing from the sequence adds nothing.
        addFeature("Region", (start + 1) + ".." + (start + peptide.getSequence().length()), "/region_name=\"Peptide\"",
            "/note=\"" + peptide.getSequence() + "\"");
      }
    }
  }

  /**
   * One feature per stretch of the sequence that the peptides cover.
   */
  public void setCoverageFeatures(Vector<MsMsPeptideHit> peptides)
  {
    // The extra slot at the end stays false, so a stretch reaching the last residue is still
    // closed. With ten residues and 0-based 7–9 covered, the loop emits 8..10 at i = 10.
    boolean[] covered = new boolean[mSequence.length() + 1];
    for (MsMsPeptideHit peptide : peptides)
    {
      for (int start : getPositions(peptide.getSequence()))
      {
        for (int i = start; i < start + peptide.getSequence().length(); i++)
        {
          covered[i] = true;
        }
      }
    }
    // start is -1 outside a stretch and otherwise the 0-based first covered residue.
    for (int i = 0, start = -1; i < covered.length; i++)
    {
      if (covered[i] && start == -1)
      {
        start = i;
      }
      else if (!covered[i] && start != -1)
      {
        addFeature("Region", (start + 1) + ".." + i, "/region_name=\"Coverage\"");
        start = -1;
      }
    }
  }

  /**
   * Sites of the variable PTMs of the peptides, named by short name or name; separate: one feature
   * per PTM and site, else one per site listing its PTMs.
   */
  public void setPtmFeatures(Vector<MsMsPeptideHit> peptides, PTMSymbolsMap ptmsMap, boolean shortName, boolean separate)
  {
    TreeMap<Integer, LinkedHashSet<String>> sites = new TreeMap<Integer, LinkedHashSet<String>>();
    for (MsMsPeptideHit peptide : peptides)
    {
      String ptms = peptide.getPTMsString();
      for (int i = 0; ptms != null && i < ptms.length(); i++)
      {
        PTM ptm = ptmsMap.getPTM(ptms.charAt(i));
        if (ptm != null)
        {
          for (int start : getPositions(peptide.getSequence()))
          {
            // PTM character i is taken as residue i of the peptide. For example, start 9 with i =
            // 2 gives site 12. The TreeMap orders sites by position, and the set drops repeated
            // names while keeping them in first-seen order.
            sites.computeIfAbsent(start + i + 1, site -> new LinkedHashSet<String>())
                .add(shortName ? ptm.getShortName() : ptm.getName());
          }
        }
      }
    }
    for (Map.Entry<Integer, LinkedHashSet<String>> site : sites.entrySet())
    {
      // Without separate, the PTM names of a site are joined into one note, so each site gets a
      // single feature.
      for (String name : separate ? site.getValue() : List.of(String.join(", ", site.getValue())))
      {
        addFeature("Site", site.getKey().toString(), "/site_type=\"modified\"", "/note=\"" + name + "\"");
      }
    }
  }

  public void setCleavageFeatures(Enzyme[] enzymes)
  {
    for (Enzyme enzyme : enzymes)
    {
      // The pair is the residues at 0-based i-1 and i, which are 1-based i and i+1. For example, i
      // = 3 yields the location 3^4.
      for (int i = 1; i < mSequence.length(); i++)
      {
        if (enzyme.isCleavageSite(mSequence.charAt(i - 1), mSequence.charAt(i)))
        {
          addFeature("Site", i + "^" + (i + 1), "/site_type=\"cleavage\"", "/note=\"" + enzyme.getName() + "\"");
        }
      }
    }
  }

  /**
   * LOCUS, DEFINITION, ACCESSION, FEATURES, ORIGIN (60 residues a line, as GenPept has it) and //.
   */
  public void writeRecord(MScanTextFileWriter writer, int lineLength) throws MScanException
  {
    try
    {
      // The id is left-aligned in 16 columns and the residue count is right-aligned in 12.
      writer.writeLine(String.format("LOCUS       %-16s%12d aa            linear", mId, mSequence.length()));
      writer.writeLine("DEFINITION  " + mId + ".");
      writer.writeLine("ACCESSION   " + mId);
      writer.writeLine("FEATURES             Location/Qualifiers");
      for (String line : mFeatures)
      {
        writer.writeLine(line);
      }
      writer.writeLine("ORIGIN");
      writeSequence(writer, 60, true);
      writer.writeLine("//");
    }
    catch (IOException ioe)
    {
      throw new MScanException("Error while writing GenPept record " + mId + ".");
    }
  }

  private List<Integer> getPositions(String peptide)
  {
    List<Integer> positions = new ArrayList<Integer>();
    // The search restarts at i + 1 rather than after the match, so overlapping hits count. For
    // example, AA in AAA is found at 0 and 1.
    for (int i = mSequence.indexOf(peptide); i != -1; i = mSequence.indexOf(peptide, i + 1))
    {
      positions.add(i);
    }
    return positions;
  }

  private void addFeature(String key, String location, String... qualifiers)
  {
    mFeatures.add(String.format("     %-16s%s", key, location));
    for (String qualifier : qualifiers)
    {
      mFeatures.add(QUALIFIER_INDENT + qualifier);
    }
  }
}
