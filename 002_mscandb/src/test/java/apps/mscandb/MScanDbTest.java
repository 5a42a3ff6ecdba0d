/*
 * Tests MScanDb end to end on data made for each test in a temporary folder: a FASTA of ten target
 * proteins built from seeded random tryptic peptides plus their reversed decoys, MGF spectra whose
 * b and y ion m/z values are computed from residue masses, and XML config files. Searches run
 * either in this JVM through main, with System.out captured, or in a child JVM started with the
 * same classpath when a test needs the exit status or another main class. Each test then reads the
 * .out file back with the MScanDB reader and checks top assignments, proteins, scores, e-values
 * and q-values, or the log and side files.
 */
package apps.mscandb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.common.MScanParameters;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngine;
import ixvevo.ms.msms.dbengines.DbEngineListener;
import ixvevo.ms.msms.dbengines.DbEngineSearchConfig;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.system.MScanSystemTools;

/**
 * Searches of a FASTA file made here (targets of known tryptic peptides, reversed decoys) with MGF
 * files of the b and y ions of some of its peptides.
 */
public class MScanDbTest
{
  /**
   * Residue letters and, at the same index in MASSES, their monoisotopic residue masses;
   * MASSES[12] is that of M.
   */
  private static final String RESIDUES = "GASPVTLNDQKEMHFRYW";
  private static final double[] MASSES = { 57.02146, 71.03711, 87.03203, 97.05276, 99.06841, 101.04768,
      113.08406, 114.04293, 115.02694, 128.05858, 128.09496, 129.04259, 131.04049, 137.05891, 147.06841,
      156.10111, 163.06333, 186.07931 };
  /**
   * Water, proton and the oxygen added by oxidation, used to build precursor and fragment masses.
   */
  private static final double H2O = 18.010565, PROTON = 1.007276, OXIDATION = 15.994915;
  private static final String SVM = "<fdr><use_svm>true</use_svm></fdr>";

  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();
  // mPeptides[p][i]: peptide i of target protein p
  private String[][] mPeptides = new String[10][6];
  private File mFasta = null;

  /**
   * Target proteins T0..T9 of 6 random tryptic peptides each, and their reversed decoys REV_T0..
   */
  @Before
  public void fasta() throws Exception
  {
    // A fixed seed gives the same peptides in every run, so failures repeat.
    Random random = new Random(5);
    StringBuilder text = new StringBuilder();
    for (int p = 0; p < mPeptides.length; p++)
    {
      StringBuilder protein = new StringBuilder();
      for (int i = 0; i < 6; i++)
      {
        StringBuilder peptide = new StringBuilder();
        // Each body has 7 to 13 residues from an alphabet with no K, R or M, so the closing K or R
        // is the peptide's only cleavage site and M appears only where a test inserts it.
        for (int n = 7 + random.nextInt(7); n > 0; n--)
          peptide.append("GASVTLNDQEHFYW".charAt(random.nextInt(14)));
        mPeptides[p][i] = peptide.append(random.nextBoolean() ? 'K' : 'R').toString();
        protein.append(mPeptides[p][i]);
      }
      // The target is appended before reverse() turns the same builder around in place, so this
      // order writes the target and then its decoy.
      text.append(">T" + p + " target " + p + "\n" + protein + "\n");
      text.append(">REV_T" + p + " decoy " + p + "\n" + protein.reverse() + "\n");
    }
    mFasta = write("db.fasta", text.toString());
  }

  /**
   * A decoy peptide: the reversed sequence between two cleavage sites of REV_Tp.
   */
  private String decoyPeptide(int p, int i)
  {
    // In the reversed protein, reversed peptide i+1 starts with its own K or R, so the next
    // cleavage product is the reversed body of peptide i+1 followed by the last residue of peptide
    // i; e.g. targets GAK then STR reverse to ...RTSKAG, giving TSK. i must be at most 4.
    String body = mPeptides[p][i + 1].substring(0, mPeptides[p][i + 1].length() - 1);
    return new StringBuilder(body).reverse().toString() + mPeptides[p][i].charAt(mPeptides[p][i].length() - 1);
  }

  private File mgf(String name, String... peptides) throws Exception
  {
    return mgf(name, Integer.MAX_VALUE, peptides);
  }

  /**
   * MGF with one 2+ spectrum per peptide: its b and y ions (1+), the first ions of each at most;
   * a lower case m is oxidized.
   */
  private File mgf(String name, int ions, String... peptides) throws Exception
  {
    StringBuilder text = new StringBuilder();
    for (String peptide : peptides)
    {
      double[] masses = new double[peptide.length()];
      double total = H2O;
      for (int i = 0; i < masses.length; i++)
      {
        char residue = peptide.charAt(i);
        // A lower case m takes the M mass plus oxidation; any other letter is looked up in
        // RESIDUES.
        masses[i] = residue == 'm' ? MASSES[12] + OXIDATION : MASSES[RESIDUES.indexOf(residue)];
        total += masses[i];
      }
      // total began at the water mass, so it is now the neutral peptide mass and PEPMASS is (M + 2
      // protons) / 2; for GAK, 18.010565 + 57.02146 + 71.03711 + 128.09496 = 274.164095, giving
      // (274.164095 + 2.014552) / 2 = 138.0893235.
      text.append("BEGIN IONS\nTITLE=" + peptide + "\nPEPMASS=" + (total + 2 * PROTON) / 2 + "\nCHARGE=2+\n");
      // b starts at one proton, so after adding residues it is the 1+ b ion, and the complementary
      // 1+ y ion is total - b + 2 protons; for GAK, b1 = 58.028736 and y2 = 218.149911.
      double b = PROTON;
      // A peptide of n residues has n - 1 cleavages; ions caps how many b/y pairs are written.
      for (int i = 0; i < Math.min(ions, masses.length - 1); i++)
      {
        b += masses[i];
        text.append(b + " 100\n" + (total - b + 2 * PROTON) + " 100\n");
      }
      text.append("END IONS\n");
    }
    return write(name, text.toString());
  }

  /**
   * A config of the FASTA file and the given elements.
   */
  private File config(String... elements) throws Exception
  {
    // Always written to my.xml, so a second call in one test replaces the first config; the extra
    // elements follow the base ones inside the root element.
    return write("my.xml", "<mscandb><db><file>" + mFasta + "</file><decoy_id>REV_</decoy_id></db>"
        + "<digest><missed_cleavages>1</missed_cleavages><charges>2,3</charges></digest>"
        + "<mass><parent>10</parent><fragment>0.02</fragment></mass><score><name>mscandb</name></score>"
        + String.join("", elements) + "</mscandb>");
  }

  /**
   * 40 peptides for the SVM q-values: 3 targets of each protein from peptide i on, then a decoy
   * of each.
   */
  private String[] svmPeptides(int i)
  {
    List<String> peptides = new ArrayList<String>();
    // Entries 0-29 take peptides i, i+1, i+2 (mod 6) of proteins 0-9 in turn, and entries 30-39
    // one decoy of each protein at index (i + 3) % 5, which keeps i + 1 within six peptides; for i
    // = 0 that is peptides 0, 1, 2 with decoys at 3, for i = 3 peptides 3, 4, 5 with decoys at 1.
    for (int k = 0; k < 40; k++)
      peptides.add(k < 30 ? mPeptides[k / 3][(i + k % 3) % 6] : decoyPeptide(k - 30, (i + 3) % 5));
    return peptides.toArray(new String[peptides.size()]);
  }

  /**
   * MGF of the svmPeptides, the decoys with 3 b and y ions only, so that they score below the
   * targets.
   */
  private File svmMgf(String name, int i) throws Exception
  {
    String[] peptides = svmPeptides(i);
    // Both mgf calls write the same file name and are read back at once; the final write replaces
    // it with the targets followed by the decoys.
    String targets = new String(Files.readAllBytes(mgf(name, Arrays.copyOf(peptides, 30)).toPath()));
    String decoys = new String(Files.readAllBytes(mgf(name, 3, Arrays.copyOfRange(peptides, 30, 40)).toPath()));
    return write(name, targets + decoys);
  }

  private File write(String name, String text) throws Exception
  {
    File file = new File(mTmp.getRoot(), name);
    // Overwrites any file of that name, as twoPassSearch does with db.fasta.
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * The queries of a results file, read back as callers read it.
   */
  private static MsMsQuery[] read(File file) throws Exception
  {
    MsMsFileReader reader = MsMsFileTools.getFileReader(MsMsFileTools.getFileFormat("MScanDB", "out"),
        file.getPath(), new MsMsScanConfig());
    reader.readFile();
    return reader.getQueries();
  }

  private static File out(File mgf)
  {
    return new File(mgf.getPath().replace(".mgf", ".out"));
  }

  /**
   * Runs main in this process and returns what it printed.
   */
  private static String main(String... args)
  {
    PrintStream stdout = System.out;
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    System.setOut(new PrintStream(text, true));
    try
    {
      MScanDb.main(args);
    }
    finally
    {
      // Restored in finally so an exception from main leaves System.out as it was.
      System.setOut(stdout);
    }
    return text.toString();
  }

  /**
   * Runs a main class in a new process in the temporary folder: its exit status and output.
   */
  private Object[] run(String mainClass, String... args) throws Exception
  {
    // The child runs the same java binary and classpath as this test, so it finds the project's
    // compiled classes.
    List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), mainClass));
    command.addAll(Arrays.asList(args));
    // Running in the temporary folder makes relative names such as missing.xml and the program's
    // own side files resolve there; stderr is merged so error messages appear in the text.
    Process process = new ProcessBuilder(command).directory(mTmp.getRoot()).redirectErrorStream(true).start();
    // All output is read to its end before waiting, so a child filling the pipe cannot block; the
    // wait then allows 60 seconds.
    String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    return new Object[] { process.exitValue(), text };
  }

  private void assertFound(MsMsQuery[] queries, String... peptides)
  {
    assertEquals(peptides.length, queries.length);
    for (int i = 0; i < peptides.length; i++)
      assertEquals(peptides[i].toUpperCase(), queries[i].getAssignment().getSequence());
  }

  @Test
  public void batchSearch() throws Exception
  {
    File config = config();
    File a = mgf("a.mgf", mPeptides[0][1], mPeptides[1][2], mPeptides[2][3]);
    File b = mgf("b.mgf", mPeptides[3][4], mPeptides[4][0]);
    // Two MGF files in one run give one .out beside each.
    String log = main("--config", config.getPath(), a.getPath(), b.getPath());

    MsMsQuery[] queries = read(out(a));
    assertFound(queries, mPeptides[0][1], mPeptides[1][2], mPeptides[2][3]);
    // The second spectrum is peptide 2 of T1, so its first protein hit is T1.
    assertEquals("T1", queries[1].getAssignment().getProteinHits().get(0).getId());
    assertTrue(queries[1].getAssignment().getScore() > 0);
    assertTrue(queries[1].getAssignment().getEValue() < 0.05);
    assertFound(read(out(b)), mPeptides[3][4], mPeptides[4][0]);
    assertTrue(log.contains("Reading FASTA file") && log.endsWith("Done\n"));
  }

  @Test
  public void emptySpectrum() throws Exception
  {
    String spectrum = new String(Files.readAllBytes(mgf("a.mgf", mPeptides[0][1]).toPath()), StandardCharsets.UTF_8);
    // A spectrum with no peaks is put before a real one: its query gets N/A while the next is
    // still identified.
    File a = write("a.mgf", "BEGIN IONS\nTITLE=empty\nPEPMASS=600.3\nCHARGE=2+\nEND IONS\n" + spectrum);
    main("--config", config().getPath(), a.getPath());

    MsMsQuery[] queries = read(out(a));
    assertEquals("N/A", queries[0].getAssignment().getSequence());
    assertEquals(mPeptides[0][1], queries[1].getAssignment().getSequence());
  }

  @Test
  public void defaultConfig() throws Exception
  {
    String home = System.getProperty("user.home");
    File a = mgf("a.mgf", mPeptides[5][2]);
    try
    {
      // user.home points at the temporary folder only for this call and is restored in finally so
      // later tests see the real value.
      System.setProperty("user.home", mTmp.getRoot().getPath());
      assertEquals(new File(MScanSystemTools.getAppDir(MScanDb.class), "config/mscandb.xml").getPath(),
          MScanDb.getDefConfigFilename(MScanDb.class));
      // the config shipped with the program, searching the FASTA file made here
      String text = new String(Files.readAllBytes(new File("src/main/config/mscandb.xml").toPath()));
      // The shipped config is written to mscandb.xml in the temporary folder with its FASTA path
      // replaced, and main is then called with no --config.
      write("mscandb.xml", text.replace("~/db/proteins.fasta", mFasta.getPath()));
      main(a.getPath());
    }
    finally
    {
      System.setProperty("user.home", home);
    }
    assertFound(read(out(a)), mPeptides[5][2]);
  }

  @Test
  public void targetDecoyQValues() throws Exception
  {
    File a = mgf("a.mgf", mPeptides[0][1], decoyPeptide(6, 2), mPeptides[7][3]);
    main("--config", config().getPath(), a.getPath());

    MsMsQuery[] queries = read(out(a));
    assertFound(queries, mPeptides[0][1], decoyPeptide(6, 2), mPeptides[7][3]);
    assertEquals("REV_T6", queries[1].getAssignment().getProteinHits().get(0).getId());
    // getDecoy is 1 for the decoy hit and 0 for the target hit.
    assertEquals(1, queries[1].getAssignment().getDecoy());
    assertEquals(0, queries[0].getAssignment().getDecoy());
    for (MsMsQuery query : queries)
      assertTrue(query.getAssignment().getQValue() >= 0 && query.getAssignment().getQValue() <= 1);
  }

  @Test
  public void twoPassSearch() throws Exception
  {
    // the oxidized peptide of T8 is found in the second pass, as T8 has an unmodified hit
    File config = config("<search><two_pass>true</two_pass></search>",
        "<digest><variable_ptms>Oxidation (M)</variable_ptms></digest>");
    // Inserts a lower case m after the third residue; the FASTA gets the upper-case form and the
    // spectrum the oxidized mass.
    String oxidized = mPeptides[8][3].substring(0, 3) + "m" + mPeptides[8][3].substring(3);
    String text = new String(Files.readAllBytes(mFasta.toPath())).replace(mPeptides[8][3], oxidized.toUpperCase());
    write("db.fasta", text);
    File a = mgf("a.mgf", mPeptides[8][1], oxidized, mPeptides[9][2]);
    String log = main("--config", config.getPath(), a.getPath());

    assertTrue(log.contains("Performing second pass (number of proteins: 2)"));
    MsMsQuery[] queries = read(out(a));
    assertFound(queries, mPeptides[8][1], oxidized, mPeptides[9][2]);
    assertTrue(queries[1].getAssignment().isModified());
  }

  @Test
  public void candidatesDump() throws Exception
  {
    File config = config("<search><save_candidates>true</save_candidates><two_pass>true</two_pass></search>");
    File a = mgf("a.mgf", mPeptides[2][2]);
    // Run as a child in the temporary folder so the candidate files land there.
    Object[] result = run("apps.mscandb.MScanDb", "--config", config.getPath(), a.getPath());

    assertEquals(result[1].toString(), 0, result[0]);
    for (String name : new String[] { "first_pass_candidates.txt", "second_pass_candidates.txt" })
    {
      String text = new String(Files.readAllBytes(new File(mTmp.getRoot(), name).toPath()));
      assertTrue(text, text.contains("1\t" + mPeptides[2][2] + "\tT2\n"));
    }
  }

  @Test
  public void xtandemScoring() throws Exception
  {
    File a = mgf("a.mgf", mPeptides[3][1], mPeptides[4][5]);
    // the same spectra with a strong precursor peak, which X!Tandem's processing removes
    File b = write("b.mgf", new String(Files.readAllBytes(a.toPath())).replaceAll("PEPMASS=(\\S+)\n", "$0$1 1000\n"));
    main("--config", config("<score><name>xtandem</name></score>").getPath(), a.getPath(), b.getPath());

    MsMsQuery[] queries = read(out(a));
    assertFound(queries, mPeptides[3][1], mPeptides[4][5]);
    assertTrue(queries[0].getAssignment().getScore() > 0);
    // Scores equal within 1e-9 show the added peak leaves the xtandem score unchanged.
    assertEquals(queries[0].getAssignment().getScore(), read(out(b))[0].getAssignment().getScore(), 1e-9);
  }

  @Test
  public void errors() throws Exception
  {
    File a = mgf("a.mgf", mPeptides[0][0]);
    File noFasta = write("nofasta.xml", "<mscandb><mass><parent>10</parent></mass></mscandb>");
    // Exit statuses need a child process; a config without a FASTA file and a missing config both
    // end with status 255.
    Object[] result = run("apps.mscandb.MScanDb", "--config", noFasta.getPath(), a.getPath());
    assertEquals(255, result[0]);
    assertTrue(result[1].toString().contains("Error: undefined FASTA file"));

    result = run("apps.mscandb.MScanDb", "--config", "missing.xml", a.getPath());
    assertEquals(255, result[0]);
    assertTrue(result[1].toString().contains("Error while reading config file: "));

    // An unknown option prints an error and no .out is written.
    assertTrue(main("--unknown", a.getPath()).startsWith("Error: "));
    assertFalse(out(a).exists());
  }

  @Test
  public void svmQValuesOfEachFile() throws Exception
  {
    File config = config(SVM);
    File a = svmMgf("a.mgf", 0), b = svmMgf("b.mgf", 3);
    String log = main("--config", config.getPath(), a.getPath(), b.getPath());
    // split with -1 keeps trailing empty pieces, so the piece count minus one is the number of
    // "\nDone\n" in the log, one per file.
    assertEquals(log, 2, log.split("\nDone\n", -1).length - 1);
    MsMsQuery[] both = read(out(a));
    assertFound(read(out(b)), svmPeptides(3));

    // a.mgf searched alone; exact equality (delta 0) shows a file's q-values do not depend on the
    // other file searched with it.
    main("--config", config.getPath(), a.getPath());
    MsMsQuery[] alone = read(out(a));
    assertFound(both, svmPeptides(0));
    for (int i = 0; i < alone.length; i++)
      assertEquals(alone[i].getAssignment().getQValue(), both[i].getAssignment().getQValue(), 0);
  }

  @Test
  public void svmQValuesSkippedWithoutDecoys() throws Exception
  {
    File a = mgf("a.mgf", mPeptides[0][1], mPeptides[1][2]);
    String log = main("--config", config(SVM, "<db><decoy>t</decoy></db>").getPath(), a.getPath());

    assertTrue(log, log.contains("(skipped: no targed/decoy database)") && log.endsWith("Done\n"));
    assertFound(read(out(a)), mPeptides[0][1], mPeptides[1][2]);
  }

  @Test
  public void svmQValuesOfFirstAssignmentsOnly() throws Exception
  {
    File a = svmMgf("a.mgf", 0);
    // max_rank 2 keeps more than one assignment per query, while only_first limits the SVM
    // q-values to first assignments.
    main("--config", config(SVM, "<fdr><svm><only_first>true</only_first></svm></fdr>",
        "<search><max_rank>2</max_rank></search>").getPath(), a.getPath());

    MsMsQuery[] queries = read(out(a));
    assertFound(queries, svmPeptides(0));
    // first assignments only: the 30 targets first, then the 10 decoys, one by one
    double[] q = new double[40];
    int assignments = 0;
    for (int i = 0; i < q.length; i++)
    {
      q[i] = queries[i].getAssignment().getQValue();
      assignments += queries[i].getAssignmentsCount();
    }
    assertTrue(assignments > 40);
    Arrays.sort(q);
    // With 30 targets ranked above 10 decoys, the sorted q-values are 0 for the first 30 and then
    // decoys over targets: 1/30 at i = 30 up to 10/30 at i = 39.
    for (int i = 0; i < q.length; i++)
      assertEquals(Math.max(0, i - 29) / 30.0, q[i], 1e-9);
  }

  @Test
  public void embeddedSearch() throws Exception
  {
    final StringBuilder events = new StringBuilder();
    // initMaps is called because the config is built from parameters rather than read from a file.
    MassTools.initMaps();
    MScanParameters params = new MScanParameters();
    params.setValue("db.file", mFasta.getPath());
    params.setValue("score.name", "mscandb");
    DbEngineSearchConfig config = new DbEngineSearchConfig();
    config.setParameters(params);
    config.setEmbedded(true);
    File a = mgf("a.mgf", mPeptides[1][3]);
    // The second file does not exist, so an error is expected after the first finishes.
    MScanDb engine = new MScanDb(Arrays.asList(a.getPath(), "missing.mgf"), config, null);
    engine.addDbEngineListener(new DbEngineListener()
    {
      public void notifyInitalized(DbEngine source) { }
      public void notifyUpdated(DbEngine source, Object updates) { events.append("u"); }
      public void notifyFinished(DbEngine source) { events.append("F"); }
      public void notifyError(DbEngine source, Object updates) { events.append("E" + updates); }
    });
    // start returns after the search, so the .out can be read at once.
    engine.start();

    assertFound(read(out(a)), mPeptides[1][3]);
    // One or more updates, a finish for a.mgf, maybe more updates, then an error with its text.
    assertTrue(events.toString(), events.toString().matches("(?s)u+Fu*E.+"));
  }

  @Test
  public void otherVersions() throws Exception
  {
    File config = config();
    File a = mgf("a.mgf", mPeptides[6][1], mPeptides[7][2]);
    main("--config", config.getPath(), a.getPath());
    double eValue = read(out(a))[0].getAssignment().getEValue();
    for (String version : new String[] { "apps.mscandb.MScanDb2", "apps.mscandb.MScanDb4" })
    {
      // Deleted before each run so an .out left by an earlier search cannot pass the checks.
      out(a).delete();
      Object[] result = run(version, "--config", config.getPath(), a.getPath());
      assertEquals(result[1].toString(), 0, result[0]);
      assertFound(read(out(a)), mPeptides[6][1], mPeptides[7][2]);
      // The first query's e-value must match that of MScanDb within a relative 1e-6.
      assertEquals(version, eValue, read(out(a))[0].getAssignment().getEValue(), eValue * 1e-6);
    }
    assertTrue(new File(mTmp.getRoot(), "scored_peptides4.txt").length() > 0);

    Object[] result = run("apps.mscandb.MScanDb3", "--config", config.getPath(), a.getPath());
    assertEquals(result[1].toString(), 0, result[0]);
    String[] lines = new String(Files.readAllBytes(new File(mTmp.getRoot(), "candidates.txt").toPath())).split("\n");
    assertEquals(2, lines.length);
    // Each line is one digit, a decimal number, 2 and a positive integer.
    assertTrue(lines[0].matches("\\d\t[\\d.]+\t2\t[1-9]\\d*"));
  }

  @Test
  public void twoPassSearchOfMScanDb4() throws Exception
  {
    File config = config("<search><two_pass>true</two_pass></search>");
    File a = mgf("a.mgf", mPeptides[6][1], mPeptides[7][2]);
    main("--config", config.getPath(), a.getPath());
    double eValue = read(out(a))[0].getAssignment().getEValue();
    Object[] result = run("apps.mscandb.MScanDb4", "--config", config.getPath(), a.getPath());

    assertEquals(result[1].toString(), 0, result[0]);
    assertFound(read(out(a)), mPeptides[6][1], mPeptides[7][2]);
    assertEquals(eValue, read(out(a))[0].getAssignment().getEValue(), eValue * 1e-6);
  }

  @Test
  public void window() throws Exception
  {
    File a = mgf("a.mgf", mPeptides[2][4]);
    MScanDbGUI window = new MScanDbGUI(config());
    window.search(Arrays.asList(a.getPath()));
    // Polls for up to 600 × 100 ms = 60 s until the Search button is enabled again, which happens
    // when the search finishes or fails.
    for (int i = 0; i < 600 && !window.mSearchButton.isEnabled(); i++)
      Thread.sleep(100);

    assertTrue(window.mLogArea.getText(), window.mLogArea.getText().endsWith("Done\n"));
    assertFound(read(out(a)), mPeptides[2][4]);
    window.mFrame.dispose();
  }
}
