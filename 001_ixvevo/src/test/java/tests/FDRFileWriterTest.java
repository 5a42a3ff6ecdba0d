/*
 * Writes a sample to a temporary file with FDRFileWriter and checks the tab-separated lines. The
 * sample holds one query with a target and a decoy assignment, a null entry, and a query whose
 * mass, charge and time were never set. The assignment helper gives every assignment the same
 * score, mass and single protein hit, so only the decoy flag and the names vary.
 */
package tests;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

public class FDRFileWriterTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private static MsMsAssignment assignment(String sequence, int decoy, String protein)
  {
    MsMsAssignment assignment = new MsMsAssignment(sequence, null);
    // Decoy 0 is expected in the output as "T", and 1 as "D".
    assignment.setDecoy(decoy);
    assignment.setScore(30);
    assignment.setCalcMass(1000);
    assignment.addProteinHit(new MsMsProteinHit(protein), (AminoAcidSequencePosition) null);
    return assignment;
  }

  @Test
  public void writesOneLinePerAssignment() throws Exception
  {
    MsMsQuery query = new MsMsQuery(1);
    query.setMass(1000.001);
    query.setCharge(2);
    query.setRtInSec(90);
    query.addAssignment(assignment("PEPTIDEK", 0, "P1"), false);
    query.addAssignment(assignment("KEDITPEP", 1, "REV_P1"), false);
    MsMsQuery unassigned = new MsMsQuery(3);
    unassigned.addAssignment(assignment("N/A", 0, "N/A"), false);
    Sample sample = new Sample("s");
    // Three lines come out: the first query's two assignments give one line each, the null entry
    // gives none, and query 3 gives one.
    sample.setQueries(new MsMsQuery[] {query, null, unassigned}, true);
    File file = new File(mFolder.getRoot(), "fdr.txt");
    new FDRFileWriter(file.getPath()).writeSample(sample);

    String[] lines = Files.readString(file.toPath()).split("\\R");
    assertEquals(3, lines.length);
    // The first five columns are the query number, the target flag, the sequence, the proteins
    // each followed by ";", and the charge.
    assertEquals("1\tT\tPEPTIDEK\tP1;\t2", String.join("\t", java.util.Arrays.copyOf(lines[0].split("\t"), 5)));
    // Column 1 holds the decoy flag, column 3 the protein, and column 8 the retention time in
    // seconds, as set by setRtInSec(90).
    assertEquals("D\tREV_P1;\t90.0", lines[1].split("\t")[1] + "\t" + lines[1].split("\t")[3] + "\t" + lines[1].split("\t")[8]);
    // A query with no mass, charge or time set shows zeros, and dashes where a field is empty.
    assertEquals("3\tT\tN/A\tN/A;\t0\t0.0\t0.0\t-\t0.0\t0.0\t-\t-\t-\t-\t-\t-", lines[2]);
  }
}
