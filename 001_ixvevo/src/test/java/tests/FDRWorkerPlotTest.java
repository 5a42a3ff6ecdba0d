/*
 * Builds an experiment of one sample with 33 ranked queries and writes it as an exp2 file. It then
 * runs FDRWorkerTest.main on that path and waits for the q-value plot frame. The plot is painted
 * off-screen, and its first plot colour is counted to show that a curve was drawn. The test also
 * checks the frame title, the exact x range, the log text and that a nonempty result file sits
 * next to the input.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.exp.io.ExpFile;
import ixvevo.ms.fdr.FDRTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ui.SwingTests;
import ixvevo.ui.plots.MScanExtGenericPlotFrame;

public class FDRWorkerPlotTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @Test
  public void plotFrameWithoutParentAndFilesWritten() throws Exception
  {
    // 30 targets and 3 decoys: ranks 1-20 get q-value 0, ranks 22-31 1/30
    MsMsQuery[] queries = new MsMsQuery[33];
    for (int i = 0; i < queries.length; i++)
    {
      MsMsAssignment assignment = new MsMsAssignment("PEPTIDEK", null);
      // Scores fall by one per index, so rank is i + 1.
      assignment.setScore(100 - i);
      // Indexes 20, 31 and 32 (ranks 21, 32 and 33) get the "REV_" prefix, which setDecoy is then
      // given as the decoy marker.
      assignment.addProteinHit(new MsMsProteinHit((i == 20 || i > 30) ? "REV_P" + i : "P" + i), null, null);
      queries[i] = new MsMsQuery(i + 1);
      queries[i].addAssignment(assignment, false);
    }
    FDRTools.setDecoy(queries, new String[] {"REV_"});
    Sample sample = new Sample("s1");
    sample.setQueries(queries, true);
    SamplesGroup group = new SamplesGroup("g1");
    group.addSample(sample);
    Experiment experiment = new Experiment("fdr");
    experiment.addGroup(group);
    File file = new File(mFolder.getRoot(), "fdr.exp2");
    ExpFile.getFileWriter(file.getPath(), 1, "test").writeFile(experiment);

    FDRWorkerTest.main(new String[] {file.getPath()});
    MScanExtGenericPlotFrame frame = SwingTests.waitFor(MScanExtGenericPlotFrame.class);
    // the frame and the files are made in one event, so they are all there now
    int[] line = SwingTests.columns(SwingTests.paint(frame.getPlot()), SwingTests.onEdt(() ->
    {
      frame.getPlot().resetPlotColor();
      return frame.getPlot().getPlotColor();
    }));
    SwingTests.onEdt(() ->
    {
      frame.dispose();
      return null;
    });

    assertEquals("Number of queries vs. q-values (all samples)", frame.getTitle());
    // The expected range is exactly 0 to 0.1, with no tolerance.
    assertArrayEquals(new double[] {0, 0.1}, frame.getPlot().getRangeX(), 0);
    assertTrue(Arrays.stream(line).sum() > 0);
    // Both outputs are expected beside the input file, named from its base name "fdr": a log
    // "fdr.log" and a result "fdr_fdr.exp2".
    assertTrue(Files.readString(new File(mFolder.getRoot(), "fdr.log").toPath()).startsWith("COMPUTING Q-VALUES: "));
    assertTrue(new File(mFolder.getRoot(), "fdr_fdr.exp2").length() > 0);
  }
}
