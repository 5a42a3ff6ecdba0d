/*
 * Tests reading mzIdentML 1.1 search results. Each test writes a file from the mzid template into
 * a temporary folder and picks a reader through MsMsFileTools by engine name and the mzid
 * extension. It then reads the file and checks the header and the queries. Small builders produce
 * cvParams, spectrum identification items and search modifications, which fill the template's
 * placeholders. The cases cover full engine-specific output, a generic engine, a score delta read
 * from the file, and files without the optional Enzymes or AdditionalSearchParams elements.
 */
package ixvevo.ms.msms.io.mzidentml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

public class MzIdentFileReaderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @BeforeClass
  public static void initMaps() throws Exception
  {
    // Runs once before all tests, so MassTools' maps are set up before any file is read or any
    // mass is computed in an assertion.
    MassTools.initMaps();
  }

  private static String cv(String name, String value)
  {
    // A null value drops the value attribute, giving flag-style params such as "parent mass type
    // mono".
    return "<cvParam cvRef=\"PSI-MS\" name=\"" + name + "\"" + (value == null ? "" : " value=\"" + value + "\"") + "/>";
  }

  private static String sii(String id, int charge, String mz, String peptide, String evidence, String scores)
  {
    // Every item is rank 1 and passes threshold, with experimental and calculated m/z set to the
    // same value. The peptide and evidence references must match ids declared in the peptides
    // block and the template.
    return "<SpectrumIdentificationItem id=\"" + id + "\" rank=\"1\" chargeState=\"" + charge + "\" experimentalMassToCharge=\"" + mz
      + "\" calculatedMassToCharge=\"" + mz + "\" peptide_ref=\"" + peptide + "\" passThreshold=\"true\">"
      + "<PeptideEvidenceRef peptideEvidence_ref=\"" + evidence + "\"/>" + scores + "</SpectrumIdentificationItem>";
  }

  /** An mzIdentML 1.1 file with the given ModificationParams, protocol params, results and peptides. */
  static String mzid(String modifications, String protocol, String results, String peptides)
  {
    // formatted fills the four %s in document order, so the arguments go peptides, protocol,
    // modifications, results, unlike the parameter order. The Enzymes element sits on one line so
    // the regex in searchWithoutEnzymesLoads can strip it, since . does not match line breaks.
    return """
      <?xml version="1.0" encoding="UTF-8"?>
      <MzIdentML id="test" version="1.1.0" xmlns="http://psidev.info/psi/pi/mzIdentML/1.1">
      <AuditCollection><Person id="PERSON_DOC_OWNER" name="Tester"><cvParam name="contact email" value="t@x.org"/></Person></AuditCollection>
      <SequenceCollection>
      <DBSequence id="DBSeq_1" accession="ALBU_HUMAN" searchDatabase_ref="SDB"><Seq>MKWVTFISLLK</Seq>
      <cvParam name="protein description" value="Serum albumin OS=Homo sapiens OX=9606 GN=ALB PE=1"/></DBSequence>
      <DBSequence id="DBSeq_2" accession="P99999" searchDatabase_ref="SDB"/>
      %s
      <PeptideEvidence id="PE_1" peptide_ref="PEP_1" dBSequence_ref="DBSeq_1" start="10" end="16" pre="K" post="A"/>
      <PeptideEvidence id="PE_2" peptide_ref="PEP_2" dBSequence_ref="DBSeq_2"/>
      </SequenceCollection>
      <AnalysisProtocolCollection><SpectrumIdentificationProtocol id="SIP">
      <SearchType><cvParam name="ms-ms search"/></SearchType>
      %s
      %s
      <Enzymes><Enzyme id="ENZ" missedCleavages="1"><EnzymeName><cvParam name="Trypsin"/></EnzymeName></Enzyme></Enzymes>
      <FragmentTolerance><cvParam name="search tolerance plus value" value="0.5" unitName="dalton"/>
      <cvParam name="search tolerance minus value" value="0.5" unitName="dalton"/></FragmentTolerance>
      <ParentTolerance><cvParam name="search tolerance plus value" value="10" unitName="parts per million"/>
      <cvParam name="search tolerance minus value" value="10" unitName="parts per million"/></ParentTolerance>
      </SpectrumIdentificationProtocol></AnalysisProtocolCollection>
      <DataCollection><Inputs>
      <SourceFile id="SF" location="F001.dat"/>
      <SearchDatabase id="SDB" location="sp.fasta" version="SwissProt_2017" numDatabaseSequences="1000">
      <FileFormat><cvParam name="FASTA format"/></FileFormat><DatabaseName><userParam name="SwissProt"/></DatabaseName></SearchDatabase>
      <SpectraData id="SD" location="run.mgf"/>
      </Inputs><AnalysisData><SpectrumIdentificationList id="SIL">%s</SpectrumIdentificationList></AnalysisData></DataCollection>
      </MzIdentML>
      """.formatted(peptides, protocol, modifications, results);
  }

  private static String searchMod(boolean fixed, String mass, String residues, String name)
  {
    return "<SearchModification fixedMod=\"" + fixed + "\" massDelta=\"" + mass + "\" residues=\"" + residues + "\">" + cv(name, null) + "</SearchModification>";
  }

  /**
   * One fixed and three variable modifications; only the fixed one is expected in
   * getFixedPTMsString.
   */
  private static final String MODS = "<ModificationParams>" + searchMod(true, "57.021464", "C", "Carbamidomethyl") + searchMod(false, "15.994915", "M", "Oxidation")
    + searchMod(false, "79.966331", "S T", "Phospho") + searchMod(false, "42.010565", ".", "Acetyl") + "</ModificationParams>";

  /**
   * PEP_1 carries modifications at locations 0, 4 and 6; PEP_2 has a phospho at 5 and an Acetyl at
   * 0 declared with residues ".", as in its search modification.
   */
  private static final String PEPTIDES = """
    <Peptide id="PEP_1"><PeptideSequence>PEPMSCK</PeptideSequence><Modification location="0"><cvParam name="Acetyl"/></Modification>
    <Modification location="4" residues="M"><cvParam name="Oxidation"/></Modification>
    <Modification location="6" residues="C"><cvParam name="Carbamidomethyl"/></Modification></Peptide>
    <Peptide id="PEP_2"><PeptideSequence>KPEPSTR</PeptideSequence>
    <Modification location="5" residues="S"><cvParam name="Phospho"/></Modification>
    <Modification location="0" residues="."><cvParam name="Acetyl"/></Modification></Peptide>
    """;

  private MsMsFileReader read(String engine, String text) throws Exception
  {
    // TemporaryFolder.newFile fails if the name already exists, so each test can call read only
    // once.
    File file = mFolder.newFile("F001.mzid");
    Files.writeString(file.toPath(), text);
    // The engine string together with the extension selects the file format, and through it the
    // reader.
    MsMsFileReader reader = MsMsFileTools.getFileReader(MsMsFileTools.getFileFormat(engine, "mzid"), file.getPath(), new MsMsScanConfig());
    reader.readFile();
    return reader;
  }

  /** As Mascot writes it: the first spectrum (index=0) has no match, so its query stays empty. */
  @Test
  public void readsMascotFile() throws Exception
  {
    String protocol = "<AdditionalSearchParams>" + cv("parent mass type mono", null) + "<userParam name=\"Mascot User Comment\" value=\"Test search\"/>"
      + "<userParam name=\"Mascot Instrument Name\" value=\"ESI-TRAP\"/></AdditionalSearchParams>"
      + "<Threshold>" + cv("Mascot:SigThreshold", "0.05") + cv("Mascot:SigThresholdType", "homology") + "</Threshold>";
    // SIR_1 holds two items for index=1, so that query gets two assignments; SIR_2 at index=2
    // gives a third query. The retention time here is given in seconds.
    String results = "<SpectrumIdentificationResult id=\"SIR_1\" spectrumID=\"index=1\" spectraData_ref=\"SD\">"
      + sii("SII_1", 2, "400.2", "PEP_1", "PE_1", cv("Mascot:score", "55.2") + cv("Mascot:expectation value", "0.000123456789"))
      + sii("SII_2", 2, "400.2", "PEP_2", "PE_2", cv("Mascot:score", "40.1"))
      + cv("Mascot:identity threshold", "35") + cv("Mascot:homology threshold", "20") + cv("spectrum title", "Scan 100")
      + "<cvParam name=\"retention time(s)\" value=\"750.5\" unitName=\"second\"/></SpectrumIdentificationResult>"
      + "<SpectrumIdentificationResult id=\"SIR_2\" spectrumID=\"index=2\" spectraData_ref=\"SD\">"
      + sii("SII_3", 1, "800.4", "PEP_2", "PE_2", cv("Mascot:score", "20")) + "</SpectrumIdentificationResult>";
    MsMsFileReader reader = read("Mascot", mzid(MODS, protocol, results, PEPTIDES));
    MsMsFileHeader header = reader.getHeader();
    MsMsQuery[] queries = reader.getQueries();

    // The values come from the userParams, the enzyme and its missedCleavages, the search type,
    // the threshold type, the document owner's name and contact cvParam, and the SpectraData
    // location.
    assertEquals("Test search|ESI-TRAP|Trypsin|1|MIS|Monoisotopic|homology|Tester|t@x.org|run.mgf",
      String.join("|", header.getSearchTitle(), header.getInstrumentName(), header.getEnzymeName(), "" + header.getMissedCleavages(),
        header.getTypeOfSearch(), header.getFragmentMassValues(), header.getSigThresholdType(), header.getUser(), header.getUserMail(), header.getMsDataFile()));
    // Tolerances are expected as plus then minus value, with unitName turned into ppm or Da.
    assertEquals("10.0 10.0 ppm|0.5 0.5 Da", header.getParentMMDString() + "|" + header.getFragmentMMDString());
    assertEquals("Carbamidomethyl (C)", header.getFixedPTMsString());
    // Database name, version, sequence count and file format all come from the SearchDatabase
    // element.
    assertEquals("SwissProt|SwissProt_2017|1000|FASTA format", header.getDB().getDbName() + "|" + header.getDB().getDbVersion() + "|"
      + header.getDB().getSequencesCount() + "|" + header.getDB().getDbFileFormat());

    // A query's number is its spectrum index + 1. Index 1 becomes query 2 in slot 1 and index 2
    // becomes query 3 in slot 2. Slot 0 stays null because the file has no result for index 0.
    assertEquals(3, queries.length);
    assertNull(queries[0]);
    assertEquals(2, queries[1].getNr());
    // The query mass is derived from the experimental m/z 400.2 at charge 2.
    assertEquals(MassTools.getMass(400.2, 2), queries[1].getMass(), 1e-6);
    // The retention time of 750.5 s becomes 750.5 / 60 = 12.508 min, expected as 12.51. MIT and
    // MHT are the result's identity and homology thresholds, and the label is its spectrum title.
    assertEquals("35.0 20.0 12.51 Scan 100", queries[1].getMIT() + " " + queries[1].getMHT() + " " + queries[1].getRt() + " " + queries[1].getLabel());
    MsMsAssignment first = queries[1].getAssignment(0);
    assertEquals("PEPMSCK 3001000", first.getSequenceKey());
    assertEquals(55.2, first.getScore(), 0);
    // The delta is the first score minus the second, 55.2 − 40.1 = 15.1; the expectation value
    // 0.000123456789 is expected rounded to 0.00012346.
    assertEquals(15.1, first.getScoreDelta(), 1e-9);
    assertEquals(0.00012346, first.getEValue(), 0);
    MsMsProteinHit protein = first.getProteinHits().get(0);
    // The accession becomes the id; name, organism and gene are split out of the protein
    // description at its OS= and GN= fields.
    assertEquals("ALBU_HUMAN|Serum albumin|Homo sapiens|ALB", protein.getId() + "|" + protein.getName() + "|" + protein.getOrganism() + "|" + protein.getGene());
    // Start, end, pre and post come from PeptideEvidence PE_1.
    assertEquals("10 16 K A", first.getPositionsMap().get(protein).get(0).toString());
    assertEquals("KPEPSTR 3000200", queries[1].getAssignment(1).getSequenceKey());
    assertEquals(3, queries[2].getNr());
    // DBSeq_2 has only an accession, so the hit id is P99999.
    assertEquals("P99999", queries[2].getAssignment().getProteinHits().get(0).getId());
  }

  private static final String PLAIN_PEPTIDES = "<Peptide id=\"PEP_1\"><PeptideSequence>PEPMSCK</PeptideSequence></Peptide>"
    + "<Peptide id=\"PEP_2\"><PeptideSequence>KPEPSTR</PeptideSequence></Peptide>";

  private static String result(String scores1, String scores2)
  {
    // Both items share spectrum index 0 and therefore land in query 1.
    return "<SpectrumIdentificationResult id=\"SIR_1\" spectrumID=\"index=0\" spectraData_ref=\"SD\">"
      + sii("SII_1", 2, "400.2", "PEP_1", "PE_1", scores1) + sii("SII_2", 2, "400.2", "PEP_2", "PE_2", scores2) + "</SpectrumIdentificationResult>";
  }

  /** Another engine's file, of a search without modifications (no ModificationParams). */
  @Test
  public void readsGenericFile() throws Exception
  {
    String protocol = "<AdditionalSearchParams>" + cv("parent mass type mono", null) + cv("fragment mass type average", null)
      + "</AdditionalSearchParams><Threshold>" + cv("no threshold", null) + "</Threshold>";
    // An empty modifications argument leaves out ModificationParams, which the header reports as
    // zero variable PTMs.
    MsMsFileReader reader = read("Other", mzid("", protocol, result(cv("search engine specific score", "30.5"), cv("search engine specific score", "12")), PLAIN_PEPTIDES));
    MsMsFileHeader header = reader.getHeader();
    MsMsQuery query = reader.getQueries()[0];

    assertEquals("MIS|Monoisotopic|Average|no threshold|0", String.join("|", header.getTypeOfSearch(), header.getParentMassValues(),
      header.getFragmentMassValues(), header.getSigThresholdType(), "" + header.getVariablePTMsCount()));
    assertEquals(1, query.getNr());
    // For this engine the delta is again a score difference, 30.5 − 12 = 18.5.
    assertEquals("PEPMSCK 30.5 18.5", query.getAssignment(0).getSequenceKey() + " " + query.getAssignment(0).getScore() + " " + query.getAssignment(0).getScoreDelta());
    assertEquals("KPEPSTR", query.getAssignment(1).getSequenceKey());
  }

  /** Sequest deltas are the file's DeltaCn, not score differences. */
  @Test
  public void sequestScoreDeltaIsDeltaCn() throws Exception
  {
    String protocol = "<AdditionalSearchParams>" + cv("parent mass type mono", null) + "</AdditionalSearchParams><Threshold>" + cv("no threshold", null) + "</Threshold>";
    MsMsFileReader reader = read("Sequest", mzid(MODS, protocol, result(cv("SEQUEST:xcorr", "3.5") + cv("SEQUEST:deltacn", "0.4"),
      cv("SEQUEST:xcorr", "2.1") + cv("SEQUEST:deltacn", "0")), PLAIN_PEPTIDES));
    MsMsAssignment first = reader.getQueries()[0].getAssignment(0);

    // The delta is the first item's deltacn, 0.4, not 3.5 − 2.1.
    assertEquals("3.5 0.4", first.getScore() + " " + first.getScoreDelta());
  }

  /** Enzymes is optional in mzIdentML, e.g. for a no-enzyme search. */
  @Test
  public void searchWithoutEnzymesLoads() throws Exception
  {
    String protocol = "<AdditionalSearchParams>" + cv("parent mass type mono", null) + "</AdditionalSearchParams><Threshold>" + cv("no threshold", null) + "</Threshold>";
    // The file is first built with Enzymes and then stripped of that element.
    MsMsFileReader reader = read("Other", mzid("", protocol, result(cv("search engine specific score", "30.5"), cv("search engine specific score", "12")), PLAIN_PEPTIDES)
      .replaceAll("<Enzymes>.*</Enzymes>", ""));
    assertEquals("PEPMSCK", reader.getQueries()[0].getAssignment(0).getSequenceKey());
  }

  /** AdditionalSearchParams is optional in mzIdentML; the Mascot parser goes on to the generic one. */
  @Test
  public void searchWithoutAdditionalSearchParamsLoads() throws Exception
  {
    String protocol = "<Threshold>" + cv("Mascot:SigThreshold", "0.05") + "</Threshold>";
    MsMsFileReader reader = read("Mascot", mzid("", protocol, result(cv("Mascot:score", "30.5"), cv("Mascot:score", "12")), PLAIN_PEPTIDES));
    // The threshold still comes through, and the peptides still load, when AdditionalSearchParams
    // is absent.
    assertEquals("0.05 PEPMSCK", reader.getHeader().getSigThreshold() + " " + reader.getQueries()[0].getAssignment(0).getSequenceKey());
  }

  @Test
  public void mascotRetentionTimeInMinutes() throws Exception
  {
    String protocol = "<AdditionalSearchParams>" + cv("parent mass type mono", null) + "</AdditionalSearchParams><Threshold>" + cv("Mascot:SigThreshold", "0.05") + "</Threshold>";
    String results = "<SpectrumIdentificationResult id=\"SIR_1\" spectrumID=\"index=0\" spectraData_ref=\"SD\">" + sii("SII_1", 2, "400.2", "PEP_1", "PE_1", cv("Mascot:score", "55.2"))
      + "<cvParam name=\"retention time\" value=\"12.5\" unitName=\"minute\"/></SpectrumIdentificationResult>";
    // A retention time named "retention time" with unitName minute is kept as 12.5, with no
    // conversion as in the seconds case.
    assertEquals(12.5, read("Mascot", mzid("", protocol, results, PLAIN_PEPTIDES)).getQueries()[0].getRt(), 1e-9);
  }
}
