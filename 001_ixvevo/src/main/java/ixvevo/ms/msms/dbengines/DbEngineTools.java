/*
 * Static helpers for a search run. They read queries from an MGF file and proteins from a FASTA
 * file, bound and check candidate peptide masses against the parent mass tolerance, and turn
 * scored candidates into ranked assignments on a query. They also write the tab-separated results
 * file. Null queries and queries numbered zero or below are skipped both when the mass range is
 * built and when results are written. The tolerance comes from the config's scoring settings and
 * is made absolute for each query's mass through MassTools.getAbsoluteMMD.
 */
package ixvevo.ms.msms.dbengines;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import ixvevo.common.MScanException;
import ixvevo.ms.db.io.fasta.FastaFileReader2;
import ixvevo.ms.db.io.fasta.FastaFileReaderConfig;
import ixvevo.ms.db.io.fasta.FastaRecord;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.mascot.io.MascotMgfFileReader;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

/**
 * Input, candidates, assignments and output of the database search engines (DbEngine).
 */
public class DbEngineTools
{
  /**
   * Queries with spectra of an MGF file.
   */
  public static MsMsQuery[] readQueries(String filename) throws MScanException
  {
    MsMsScanConfig scanConfig = new MsMsScanConfig();
    // Spectra are read as well, so each returned query carries its spectrum for scoring.
    scanConfig.mReadSpectra = true;
    MascotMgfFileReader reader = new MascotMgfFileReader(filename, scanConfig);
    reader.readFile();
    return reader.getQueries();
  }

  /**
   * Proteins of a FASTA file, in file order, each with the first word of its header as id: so
   * "sp|P1|A_HUMAN" and its decoy "REV_sp|P1|A_HUMAN" stay apart, whatever the database.
   */
  public static LinkedHashSet<Protein> readProteins(String filename) throws MScanException
  {
    // A LinkedHashSet keeps file order and drops any protein equal to one already read, as
    // Protein's equals decides.
    LinkedHashSet<Protein> proteins = new LinkedHashSet<Protein>();
    FastaFileReaderConfig config = new FastaFileReaderConfig();
    config.setIdRegExp(">([^ ]*)");
    FastaFileReader2 reader = new FastaFileReader2(filename, config);
    try
    {
      while (reader.hasNext())
      {
        FastaRecord record = reader.readRecord();
        // Null records are skipped rather than added.
        if (record != null) proteins.add(record.getProtein());
      }
    }
    finally
    {
      // The file is closed even when reading throws.
      reader.closeFile();
    }
    return proteins;
  }

  /**
   * Range of the peptide masses that can match a query: {min, max}.
   */
  public static double[] getQueriesMassRange(MsMsQuery[] queries, DbEngineSearchConfig config)
  {
    // Starts inverted, so with no usable queries the result stays {+infinity, -infinity}. Its
    // minimum then exceeds its maximum, and no mass falls inside it.
    double[] range = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
    for (MsMsQuery query : queries)
    {
      if (query == null || query.getNr() <= 0) continue;
      // For example, a query of mass 1000 with an absolute tolerance of 0.5 widens the range to
      // cover 999.5 to 1000.5.
      double mmd = MassTools.getAbsoluteMMD(config.getParentMMD(), config.getParentMMDUnit(), query.getMass());
      range[0] = Math.min(range[0], query.getMass() - mmd);
      range[1] = Math.max(range[1], query.getMass() + mmd);
    }
    return range;
  }

  /**
   * True if the peptide's mass is within the parent mass tolerance of the query's.
   */
  public static boolean checkCandidateMMD(AminoAcidSequence peptide, MsMsQuery query, DbEngineSearchConfig config)
  {
    // The bound is inclusive: a difference exactly equal to the tolerance counts as a match.
    return Math.abs(peptide.getMonoMass() - query.getMass())
        <= MassTools.getAbsoluteMMD(config.getParentMMD(), config.getParentMMDUnit(), query.getMass());
  }

  public static MsMsAssignment createAssigment(DbEngineCandidate candidate, double score, PTMSymbolsMap symbolsMap)
  {
    AminoAcidSequence sequence = candidate.getSequence();
    // The PTM string is rendered with the given symbols map, so the same candidate can yield
    // different strings under different maps.
    MsMsAssignment assignment = new MsMsAssignment(sequence.getSequence(), sequence.getPTMsString(symbolsMap));
    assignment.setCalcMass(sequence.getMonoMass());
    assignment.setScore(score);
    for (Protein protein : candidate.getProteins())
      assignment.addProteinHit(new MsMsProteinHit(protein.getId()), null, null);
    return assignment;
  }

  /**
   * Replaces the query's assignments by the best maxRank of the list, each with its score delta
   * to the next lower score.
   */
  public static void addAssignments(MsMsQuery query, List<MsMsAssignment> assignments, int maxRank)
  {
    // The caller's list is sorted in place by MsMsAssignment's natural order, and that order
    // becomes the written rank order.
    Collections.sort(assignments);
    // Emptying the query first makes this a replacement, not an append.
    while (query.getAssignmentsCount() > 0)
      query.removeAssignment(0);
    for (int i = 0; i < assignments.size() && i < maxRank; i++)
    {
      MsMsAssignment assignment = assignments.get(i);
      double delta = 0;
      // The loop skips tied scores and stops at the first strictly lower one, and it looks past
      // maxRank. Scores 50, 50, 42 give deltas 8, 8 and 0; the last is 0 because nothing lower
      // follows.
      for (int j = i + 1; j < assignments.size(); j++)
      {
        if (assignments.get(j).getScore() < assignment.getScore())
        {
          delta = assignment.getScore() - assignments.get(j).getScore();
          break;
        }
      }
      assignment.setScoreDelta(delta);
      // The list is already sorted, so plain appending keeps the order without ranked insertion.
      query.addAssignment(assignment, false);
    }
  }

  /**
   * Header of the results of a search: input file, databases, enzyme, PTMs and mass tolerances.
   */
  public static MsMsFileHeader createSampleHeader(DbEngineSearchConfig config)
  {
    MsMsFileHeader header = new MsMsFileHeader(MsMsFileTools.getFileFormat("MScanDb OUT"));
    DbEngineScoringConfig scoring = config.getScoringConfig();
    header.setAppString(config.getAppName() + " " + config.getAppVersion());
    header.setMsDataFile(config.getInputFilename());
    header.setDBs(config.getDBs());
    header.setEnzyme(config.getDigestConfig().mEnzyme);
    header.setMissedCleavages(config.getDigestConfig().mMissedCleavages);
    header.setFixedPTMs(config.getDigestConfig().mFixedPTMs);
    header.setVariablePTMs(config.getDigestConfig().mVariablePTMs);
    header.setParentMMD(scoring.getParentMMD());
    header.setParentMMDUnit(scoring.getParentMMDUnit());
    header.setFragmentMMD(scoring.getFragmentMMD());
    header.setFragmentMMDUnit(scoring.getFragmentMMDUnit());
    return header;
  }

  /**
   * Writes the results file: header lines, a blank line, then per query a line "Query nr charge
   * m/z mass MIT candidates RT(min) scan title" and one line per assignment "rank sequence PTMs mass
   * score delta E-value q-value decoy proteins" (tab-separated, "-" where not available).
   */
  public static void writeResults(String filename, MsMsQuery[] queries, DbEngineSearchConfig config) throws MScanException
  {
    MsMsFileHeader header = createSampleHeader(config);
    // try-with-resources closes the writer on every path. FileWriter replaces any existing file.
    try (PrintWriter writer = new PrintWriter(new FileWriter(filename)))
    {
      writer.println("MScanDb\t" + header.getAppString());
      writer.println("Input\t" + header.getMsDataFile());
      writer.println("Database\t" + header.getDB());
      writer.println("Enzyme\t" + header.getEnzymeName());
      writer.println("Missed cleavages\t" + header.getMissedCleavages());
      writer.println("Fixed PTMs\t" + header.getFixedPTMsString());
      writer.println("Variable PTMs\t" + header.getVariablePTMsString());
      writer.println("Parent MMD\t" + header.getParentMMD() + " " + header.getParentMMDUnitName());
      writer.println("Fragment MMD\t" + header.getFragmentMMD() + " " + header.getFragmentMMDUnitName());
      // This writes the array length, which also counts the null and filtered queries skipped
      // below.
      writer.println("Queries\t" + queries.length);
      for (MsMsQuery query : queries)
      {
        if (query == null || query.getNr() <= 0) continue;
        writer.println();
        // The identity threshold is written raw, so a missing threshold appears as its marker
        // value rather than "-".
        writer.println("Query\t" + query.getNr() + "\t" + query.getCharge() + "\t" + query.getMz() + "\t" + query.getMass()
            + "\t" + query.getMIT() + "\t" + query.getCandidatesCount() + "\t" + query.getRt() + "\t" + query.getScan()
            + "\t" + format(query.getLabel()));
        for (int i = 0; i < query.getAssignmentsCount(); i++)
        {
          MsMsAssignment assignment = query.getAssignment(i);
          StringBuilder line = new StringBuilder();
          // Ranks are written from 1 although list indexes start at 0.
          line.append(i + 1).append("\t").append(assignment.getSequence());
          line.append("\t").append(format(assignment.getPTMsString()));
          line.append("\t").append(assignment.getCalcMass());
          line.append("\t").append(format(assignment.getScore()));
          line.append("\t").append(format(assignment.getScoreDelta()));
          line.append("\t").append(format(assignment.getEValue()));
          line.append("\t").append(format(assignment.getQValue()));
          line.append("\t").append(assignment.getDecoy()).append("\t");
          // Every id is followed by ";", the last one included, as in "P1;P2;".
          for (MsMsProteinHit protein : assignment.getProteinHits())
            line.append(protein.getId()).append(";");
          writer.println(line);
        }
      }
    }
    catch (IOException ioe)
    {
      // The IOException is turned into an MScanException carrying only the file name.
      throw new MScanException("Error while writing results file: " + filename);
    }
  }

  private static String format(double value)
  {
    // NA is matched by exact equality, and any other value is written in full.
    return value == DbEngineScoring.NA ? "-" : String.valueOf(value);
  }

  private static String format(String value)
  {
    // Both null and empty strings are written as "-".
    return (value == null || value.isEmpty()) ? "-" : value;
  }
}
