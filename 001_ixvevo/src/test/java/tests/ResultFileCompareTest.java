/*
 * Builds MScanDb .out result files in a temporary folder from short text descriptions of
 * assignments, then runs the ResultFileCompare and ResultFileCompare2 mains on pairs of files and
 * checks what they print. Output is captured by swapping System.out, and the per-file "Reading
 * file" lines are dropped so the expectations don't depend on temporary paths.
 */
package tests;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.common.MScanParameters;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineSearchConfig;
import ixvevo.ms.msms.dbengines.DbEngineTools;

public class ResultFileCompareTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /** An MScanDb .out file of one query per "sequence PTMs score [q-value]". */
  private String outFile(String name, String... assignments) throws Exception
  {
    MsMsQuery[] queries = new MsMsQuery[assignments.length];
    DbEngineSearchConfig config = new DbEngineSearchConfig();
    File file = mFolder.newFile(name);

    for (int i = 0; i < queries.length; i++)
    {
      // Fields are split on single spaces: sequence, PTM string, score, then an optional q-value,
      // so "PEPTIDEK 00000000 40 0.01" sets a q-value of 0.01 while a three-field entry sets none.
      String[] field = assignments[i].split(" ");
      MsMsAssignment assignment = new MsMsAssignment(field[0], field[1]);
      assignment.setScore(Double.parseDouble(field[2]));
      if (field.length > 3) assignment.setQValue(Double.parseDouble(field[3]));
      assignment.addProteinHit(new MsMsProteinHit("P1"), (AminoAcidSequencePosition) null);
      // Queries are numbered from 1, which is the number the compare messages report, e.g. "query
      // 2" for the second entry.
      queries[i] = new MsMsQuery(i + 1);
      queries[i].addAssignment(assignment, false);
    }
    // writeResults is given a config holding a default MScanParameters.
    config.setParameters(new MScanParameters());
    DbEngineTools.writeResults(file.getPath(), queries, config);
    return file.getPath();
  }

  /** What the main prints after reading the two files. */
  private static String run(Consumer<String[]> main, String file1, String file2)
  {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // Autoflush is on so each println reaches the buffer before it is read.
    System.setOut(new PrintStream(out, true));
    try
    {
      main.accept(new String[] {file1, file2});
    }
    finally
    {
      // Restored in finally so a main that throws does not leave later tests printing into this
      // buffer.
      System.setOut(stdout);
    }
    // Carriage returns are stripped first so the regex, which needs "\n" after each reading line,
    // also matches Windows line ends.
    return out.toString().replace("\r", "").replaceAll("Reading file .*\n", "");
  }

  @Test
  public void sameSearchesAgreeAndAChangedScoreIsReported() throws Exception
  {
    String a = outFile("a.out", "PEPTIDEK 00000000 40", "PEPMIDEK 00010000 35");
    String changed = outFile("b.out", "PEPTIDEK 00000000 40", "PEPMIDEK 00010000 36");

    // Comparing a file with itself prints only a blank line and Done.
    assertEquals("\nDone\n", run(ResultFileCompare::main, a, a));
    assertEquals("\nERROR: query 2 (different scores in assignment PEPMIDEK 00010000)\n\nDone\n", run(ResultFileCompare::main, a, changed));
  }

  @Test
  public void aChangedQValueIsReported() throws Exception
  {
    String a = outFile("a.out", "PEPTIDEK 00000000 40 0.01");
    String changed = outFile("b.out", "PEPTIDEK 00000000 40 0.5");

    // A q-value difference names only the sequence, while a score difference also names the PTM
    // string.
    assertEquals("\nERROR: query 1 (different q-values in assignment PEPTIDEK)\n\nDone\n", run(ResultFileCompare::main, a, changed));
  }

  @Test
  public void andromedaFirstMatchesAgreeingWithTheOutFile() throws Exception
  {
    String out = outFile("a.out", "PEPMIDEK 00010000 35", "PEPTIDEK 00000000 40");
    File res = mFolder.newFile("a.res");
    // Scan 1 lists PEPMIDEK first, as query 1 of the out file does; scan 2's first match SAMPLER
    // differs from PEPTIDEK, so only PEPMIDEK is expected, with the out score 35.0 and the .res
    // score 33.5.
    Files.writeString(res.toPath(), ">Scan%201\nPEPMIDEK\t33.5\tx\tx\tA,A,A,Oxidation (M),A,A,A,A\tx\t2\nPEPTIDEK\t20\tx\tx\tA,A,A,A,A,A,A,A\tx\t2\n"
      + ">Scan%202\nSAMPLER\t30\tx\tx\tA,A,A,A,A,A,A\tx\t2\n");

    assertEquals("PEPMIDEK\n35.0 33.5\n\nDone\n", run(ResultFileCompare2::main, out, res.getPath()));
  }
}
