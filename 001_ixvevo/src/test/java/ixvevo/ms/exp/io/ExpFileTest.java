/*
 * Builds a complete experiment, writes it to an exp2 file through ExpFile.getFileWriter and reads
 * it back with the exp2 reader, so the writer's text and the reader's parsing are checked against
 * each other. The round trip must bring back headers, databases, PTMs, queries with positions, the
 * N/A assignment, protein values, iTRAQ settings, families and protein sequences. Writing the
 * read-back experiment must also give the same text. Further tests edit the written text to check
 * a foreign layout, a non-numeric field and an older version header.
 */
package ixvevo.ms.exp.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.common.MScanException;
import ixvevo.ms.db.DB;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.PTMMap;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.families.MsMsProteinFamily;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.isobaric.IsobaricResult;
import ixvevo.ms.quantitation.itraq.iTraqConfig;
import ixvevo.ms.quantitation.sc.nsaf.NsafResult;

public class ExpFileTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private static MsMsAssignment assignment(String sequence, String ptms, double score, String protein, int[] position)
  {
    // Every PSM gets the same e-value and calculated mass. A null position array adds the protein
    // hit without a sequence position.
    MsMsAssignment assignment = new MsMsAssignment(sequence, ptms);
    assignment.setScore(score);
    assignment.setEValue(0.001);
    assignment.setCalcMass(1000.5);
    assignment.addProteinHit(new MsMsProteinHit(protein), position == null ? null : new AminoAcidSequencePosition(new char[] {'K', 'A'}, position));
    return assignment;
  }

  /** A sample searched with the given variable PTMs: query 1 with two PSMs, no query 2, query 3 unassigned. */
  private static Sample sample(String name, String... variablePtms)
  {
    Sample sample = new Sample(name);
    MsMsFileHeader header = sample.getHeader();
    DB db = new DB(2);
    db.setDbName("SwissProt");
    db.setTargetDecoy(0);
    db.setDecoyId("REV_");
    db.setIdRegExp(">(\\S+)");
    db.setNameRegExp(" (.+)");
    header.addDB(db);
    header.setFileName("F1.dat");
    header.setSearchTitle("title");
    header.setTimeStamp(new Date(1500000000000L));
    header.setEnzymeName("Trypsin");
    header.setMissedCleavages(1);
    header.setCharges("2+");
    header.setParentMMD("10 ppm");
    // Carbamidomethyl (C) is fixed for every sample. The variable PTMs differ, so the second
    // sample's header can be told apart when read back.
    header.addFixedPTM(PTMMap.getPTM("Carbamidomethyl (C)"));
    for (String ptm : variablePtms)
    {
      header.addVariablePTM(PTMMap.getPTM(ptm));
    }
    header.addParam("version", "2.4");
    sample.setRtRange(1, 60);
    sample.setApMsBait("BAIT");

    MsMsQuery query = new MsMsQuery(1);
    query.setMass(1000.5);
    query.setMz(501.257276);
    query.setCharge(2);
    query.setRt(12.5);
    query.setScan(1234);
    query.setMIT(33.01);
    query.setSpectrum(new MsMsSpectrum(new double[] {110.5, 220.25}, new float[] {10, 20}));
    query.setITraq(new double[] {1.5, 2, 3, 4});
    query.addAssignment(assignment("PEPMIDEK", "00010000", 45.5, "P1", new int[] {10, 17}), false);
    query.addAssignment(assignment("PEPTIDEK", null, 30, "P2", new int[] {5, 12}), false);
    MsMsQuery unassigned = new MsMsQuery(3);
    // A sequence and protein of N/A with score -100001 make the unassigned query that reads back
    // with isNA true.
    unassigned.addAssignment(assignment("N/A", null, -100001, "N/A", null), false);
    // The middle slot is null, so the experiment has no query 2.
    sample.setQueries(new MsMsQuery[] {query, null, unassigned}, true);
    // P1 is filled in after setQueries, which is the call that collects the sample's proteins from
    // its assignments.
    sample.getProtein("P1").setName("Protein A");
    sample.getProtein("P1").setMass(50000);
    NsafResult nsaf = new NsafResult();
    nsaf.setValue(0.123456);
    sample.getProtein("P1").setSpectralCount(nsaf);
    IsobaricResult itraq = new IsobaricResult(2);
    itraq.setRatio(1.23456, 0);
    sample.getProtein("P1").setITraq(itraq);
    return sample;
  }

  private static Experiment experiment()
  {
    Experiment experiment = new Experiment("exp");
    experiment.setDescription("two\nlines");
    experiment.setDb(2);
    SamplesGroup group = new SamplesGroup("g1");
    group.setPhRange(0, 3);
    group.addSample(sample("s1", "Oxidation (M)"));
    group.addSample(sample("s2", "Oxidation (M)", "Phospho (ST)"));
    experiment.addGroup(group);
    iTraqConfig itraq = new iTraqConfig(4);
    // Two iTRAQ classes: A holds indices 0 and 1, B holds 2 and 3. The read-back checks the class
    // name B.
    itraq.mClassesCount = 2;
    itraq.mClassNames.addAll(Arrays.asList("A", "B"));
    itraq.mClasses.addAll(Arrays.asList(new int[] {0, 1}, new int[] {2, 3}));
    experiment.setITraqConfig(itraq);
    Protein protein = new Protein();
    protein.setId("P1");
    // PEPMIDEK sits at zero-based positions 10 to 17 of this sequence, between K at 9 and A at 18.
    // These are the positions and residues given to the first PSM.
    protein.setSequence("MKAAAAAAKKPEPMIDEKAAR");
    HashMap<String, Protein> proteins = new HashMap<String, Protein>();
    proteins.put("P1", protein);
    experiment.setProteinsInfo(proteins);
    LinkedHashMap<String, MsMsProteinFamily> families = new LinkedHashMap<String, MsMsProteinFamily>();
    families.put("F1", new MsMsProteinFamily("F1", "Protein A family"));
    // Family F1 holds P1, which only query 1 matches, so the sample's family reads back with one
    // query.
    families.get("F1").addProtein(new MsMsProteinHit("P1"));
    experiment.setFamilies(families);
    return experiment;
  }

  private String write(Experiment experiment, String name) throws Exception
  {
    File file = new File(mFolder.getRoot(), name);
    // Each call writes a new file under the given name in the temporary root, so the first test
    // can compare two writes side by side.
    ExpFile.getFileWriter(file.getPath(), 1, "test").writeFile(experiment);
    return file.getPath();
  }

  private static Experiment read(String file) throws MScanException
  {
    // readFile parses the whole file before getExperiment is read. Its failures surface as
    // MScanException, which the failure tests catch.
    ExpFileReader reader = ExpFile.getFileReader(file, ExpFile.getFileFormat("exp2"));
    reader.readFile();
    return reader.getExperiment();
  }

  @Test
  public void writtenExperimentReadsBackEqual() throws Exception
  {
    String file = write(experiment(), "e.exp2");
    Experiment experiment = read(file);
    // Sample (0, 1) is s2, the one searched with two variable PTMs.
    Sample sample = experiment.getSample(0, 1);
    DB db = sample.getHeader().getDB();

    // Writing the read-back experiment again must give the same text as the first write, so every
    // field the writer emits survives a read.
    assertEquals(Files.readString(new File(file).toPath()), Files.readString(new File(write(experiment, "f.exp2")).toPath()));
    assertEquals("exp|two\nlines|g1|3.0", experiment.getName() + "|" + experiment.getDescription() + "|" + experiment.getGroup(0).getName()
      + "|" + experiment.getGroup(0).getPhRange(0));
    assertEquals("REV_ >(\\S+)  (.+)", db.getDecoyId() + " " + db.getIdRegExp() + " " + db.getNameRegExp());
    assertEquals("Oxidation (M),Phospho (ST)", sample.getHeader().getVariablePTMsString());
    assertEquals(3, sample.getQueriesCount());
    assertEquals("PEPMIDEK 00010000", sample.getQueries()[0].getAssignment(0).getSequenceKey());
    assertEquals("10 17 K A", sample.getQueries()[0].getAssignment(0).getPositionsMap().get(new MsMsProteinHit("P1")).get(0).toString());
    assertTrue(sample.getQueries()[2].getAssignment(0).isNA());
    assertEquals("Protein A", sample.getProtein("P1").getName());
    // The values set were 0.123456 and 1.23456 and they read back as 0.12346 and 1.2346, so the
    // file keeps fewer digits. The query's iTRAQ values 1.5 to 4 come back whole.
    assertEquals("NSAF 0.12346 [1.2346] [1.5, 2.0, 3.0, 4.0] B", sample.getProtein("P1").getSpectralCount().getAlgorithmName() + " "
      + sample.getProtein("P1").getSpectralCount().getValue() + " " + Arrays.toString(sample.getProtein("P1").getITraq().getRatios()) + " "
      + Arrays.toString(sample.getQueries()[0].getITraq()) + " " + experiment.getITraqConfig().mClassNames.get(1));
    assertEquals(1, sample.getFamily(experiment.getFamilies().get("F1")).getQueriesCount());
    assertEquals("MKAAAAAAKKPEPMIDEKAAR", experiment.getProteinInfo("P1").getSequence());
  }

  @Test
  public void otherFormatFails() throws Exception
  {
    File file = mFolder.newFile("x.exp2");
    // A layout with <experiment> tags is not exp2 text, and the reader must refuse it with a
    // message starting "Not an experiment file".
    Files.writeString(file.toPath(), "<experiment>\n<header>\nName: x\n</header>\n</experiment>\n");
    try
    {
      read(file.getPath());
      fail();
    }
    catch (MScanException e)
    {
      assertTrue(e.getMessage().startsWith("Not an experiment file"));
    }
  }

  @Test
  public void brokenQueryLineFails() throws Exception
  {
    String file = write(experiment(), "b.exp2");
    // Swaps 1000.5, the mass of query 1 that follows its "1" and "0" fields, for x. The reader's
    // error message must then name NumberFormatException.
    Files.writeString(new File(file).toPath(), Files.readString(new File(file).toPath()).replace("1\t0\t1000.5\t", "1\t0\tx\t"));
    try
    {
      read(file);
      fail();
    }
    catch (MScanException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("NumberFormatException"));
    }
  }

  @Test
  public void version20ParamValueKeepsItsColons() throws Exception
  {
    String file = write(experiment(), "v20.exp2");
    // Marks the file as version 2.0 and turns the "version=2.4" parameter line into
    // "time:12:30:00". The param must keep everything after the first colon, 12:30:00.
    Files.writeString(new File(file).toPath(), Files.readString(new File(file).toPath()).replace("version: 2.1", "version: 2.0")
      .replace("version=2.4", "time:12:30:00"));
    assertEquals("12:30:00", read(file).getSample(0, 0).getHeader().getParams().get("time"));
  }
}
