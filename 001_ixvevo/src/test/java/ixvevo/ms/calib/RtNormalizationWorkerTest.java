/*
 * Builds an experiment whose reference sample has twelve peptides eluting at 600 + 150 i seconds
 * and a second sample at 1.02 times that plus 30. Each test runs the worker, waits for it to
 * finish, and checks the fitted coefficients and the rewritten retention times. The calibration
 * method (0 to 4) and domain (0 or 1) are passed as plain ints. Tests cover no change, a shift, a
 * linear fit, a loess fit of a curved drift, an outlier left out of the refit, too few shared
 * peptides, and the mean of a group used as the reference.
 */
package ixvevo.ms.calib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ixvevo.common.MScanException;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

public class RtNormalizationWorkerTest
{
  private static final int PEPTIDES = 12;

  /** Reference RT of peptide i in seconds. */
  private static double refRt(int i)
  {
    // For i from 0 to 11 this spans 600 to 2250 seconds.
    return 600 + 150 * i;
  }

  /** A sample with peptide i at RT a*ref+b seconds; peptide i is "PEPTIDE" + letter i. */
  private static Sample sample(String name, double a, double b)
  {
    MsMsQuery[] queries = new MsMsQuery[PEPTIDES];
    for (int i = 0; i < PEPTIDES; i++)
    {
      // Each index gets its own sequence, from PEPTIDEAK to PEPTIDELK, so the same peptide can be
      // matched across samples.
      MsMsAssignment assignment = new MsMsAssignment("PEPTIDE" + (char) ('A' + i) + "K", null);
      // 40 is above the threshold of 20 set in config, so every assignment counts.
      assignment.setScore(40);
      assignment.addProteinHit(new MsMsProteinHit("P1"), (AminoAcidSequencePosition) null);
      // Query numbers start at 1, while array indices start at 0.
      queries[i] = new MsMsQuery(i + 1);
      queries[i].setRtInSec(a * refRt(i) + b);
      queries[i].addAssignment(assignment, false);
    }
    Sample sample = new Sample(name);
    sample.setQueries(queries, true);
    return sample;
  }

  private static Experiment experiment()
  {
    Experiment experiment = new Experiment("e");
    SamplesGroup group = new SamplesGroup("g");
    group.addSample(sample("ref", 1.0, 0.0));
    group.addSample(sample("s1", 1.02, 30.0));
    experiment.addGroup(group);
    return experiment;
  }

  private static RtNormalizationConfig config(int method, int domain)
  {
    RtNormalizationConfig config = new RtNormalizationConfig();
    config.mScoreMethod = DbEngineScoring.SCORE_STANDARD;
    config.mScoreThreshold = 20;
    config.mCalibParams.mCalibrationMethod = method;
    config.mCalibDomain = domain;
    return config;
  }

  private static RtNormalizationWorker run(Experiment experiment, RtNormalizationConfig config) throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    RtNormalizationWorker worker = new RtNormalizationWorker(null, experiment, config);
    worker.addWorkerListener(new MScanWorkerListener()
    {
      public void workerFinished(MScanWorker w) { done.countDown(); }
      public void workerError(MScanWorker w, MScanException e) { }
    });
    worker.start();
    // Only the finish event counts down, so a worker error shows up as a timeout here.
    assertTrue(done.await(30, TimeUnit.SECONDS));
    return worker;
  }

  private static void assertNormalized(Sample sample)
  {
    for (int i = 0; i < PEPTIDES; i++)
    {
      // A tolerance of one second allows for rounding in the fit.
      assertEquals(refRt(i), sample.getQueries()[i].getRtInSec(), 1.0);
    }
  }

  @Test
  public void linearFitMapsSampleRtsOntoTheReference() throws Exception
  {
    Experiment experiment = experiment();
    RtNormalizationWorker worker = run(experiment, config(2, 1));
    // The results are indexed by sample: entry 0, the reference, has none, and entry 1 holds the
    // fit of s1.
    RtNormalizationResults results = worker.getCalResults().get(1);

    assertNull(worker.getCalResults().get(0));
    // These values fit a correction rt − (mA·rt + mB): for peptide 0, 642 − 0.0196·642 − 29.41
    // gives 600.
    assertEquals(1 - 1 / 1.02, results.mA, 1e-9);
    assertEquals(30 / 1.02, results.mB, 1e-6);
    assertEquals(PEPTIDES, results.mPointsCount);
    // Each calibrated sample is named in the progress text on its own indented line.
    assertTrue(worker.getProgressMsg().toString(), worker.getProgressMsg().toString().contains("  Sample: s1\n"));
    assertNormalized(experiment.getSample(0, 1));
    // The reference sample's times are left exactly as they were.
    assertEquals(600.0, experiment.getSample(0, 0).getQueries()[0].getRtInSec(), 0);
  }

  @Test
  public void referenceDomainFitGivesTheSameRts() throws Exception
  {
    Experiment experiment = experiment();
    run(experiment, config(2, 0));
    assertNormalized(experiment.getSample(0, 1));
  }

  @Test
  public void methodNoneLeavesTheRts() throws Exception
  {
    Experiment experiment = experiment();
    run(experiment, config(0, 1));
    // Method 0 leaves s1's first peptide at 1.02 × 600 + 30 = 642.
    assertEquals(1.02 * 600 + 30, experiment.getSample(0, 1).getQueries()[0].getRtInSec(), 0);
  }

  @Test
  public void referenceDomainShiftMovesTheRts() throws Exception
  {
    Experiment experiment = experiment();
    Sample shifted = sample("s2", 1.0, 30.0);
    experiment.getGroup(0).addSample(shifted);
    // s2 differs from the reference only by +30 seconds, so method 1, a pure shift, is enough to
    // bring it back.
    run(experiment, config(1, 0));
    assertNormalized(shifted);
  }

  @Test
  public void loessFollowsACurvedShift() throws Exception
  {
    Experiment experiment = experiment();
    Sample curved = sample("s2", 1.0, 0.0);
    for (MsMsQuery query : curved.getQueries())
    {
      // Adds a drift of up to 40 seconds that follows rt / 400, which no straight line can remove.
      query.setRtInSec(query.getRtInSec() + 40 * Math.sin(query.getRtInSec() / 400));
    }
    experiment.getGroup(0).addSample(curved);
    run(experiment, config(4, 1));
    // The two peptides at each end are skipped and a 5 second tolerance is allowed, since only the
    // inner points are checked against the loess result.
    for (int i = 2; i < PEPTIDES - 2; i++)
    {
      assertEquals(refRt(i), curved.getQueries()[i].getRtInSec(), 5.0);
    }
  }

  @Test
  public void outlierIsLeftOutOfTheRefit() throws Exception
  {
    Experiment experiment = experiment();
    // Peptide 5 is moved 300 seconds off the line that the other eleven lie on.
    experiment.getSample(0, 1).getQueries()[5].setRtInSec(1.02 * refRt(5) + 330);
    RtNormalizationResults results = run(experiment, config(3, 1)).getCalResults().get(1);

    assertEquals("[0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(results.mOutliers));
    // The intercept still equals the clean fit's value, so the flagged point was left out when the
    // line was refit.
    assertEquals(30 / 1.02, results.mB, 1e-6);
  }

  @Test
  public void tooFewCommonPeptidesLeavesTheSample() throws Exception
  {
    Experiment experiment = experiment();
    RtNormalizationConfig config = config(2, 1);
    // Requiring 13 points when only 12 peptides are shared leaves s1 unfitted.
    config.mCalibParams.mMinPointsCount = PEPTIDES + 1;
    RtNormalizationWorker worker = run(experiment, config);

    assertEquals(0, worker.getCalResults().get(1).mPointsCount);
    // With no fit, s1's first peptide is still at 642.
    assertEquals(1.02 * 600 + 30, experiment.getSample(0, 1).getQueries()[0].getRtInSec(), 0);
  }

  @Test
  public void meanOfTheReferenceGroupIsAReference() throws Exception
  {
    Experiment experiment = experiment();
    SamplesGroup target = new SamplesGroup("t");
    target.addSample(sample("s3", 1.02, 30.0));
    experiment.addGroup(target);
    RtNormalizationConfig config = config(2, 1);
    // With these settings, the sample in group 1 is aligned to the mean of group 0's samples, not
    // to a single sample.
    config.mNormalizationMethod = 1;
    config.mGroup = 1;
    run(experiment, config);

    // The mean of ref and s1 (ref*1.01+15) is the reference here.
    for (int i = 0; i < PEPTIDES; i++)
    {
      // For peptide 0, the mean of 600 and 642 is 621, which is 1.01 × 600 + 15.
      assertEquals(1.01 * refRt(i) + 15, experiment.getSample(1, 0).getQueries()[i].getRtInSec(), 1.0);
    }
  }
}
