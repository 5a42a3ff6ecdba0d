/*
 * Runs the standard q-value computation on every sample of an experiment file and saves the
 * results. The constructor reads the experiment in the format given by the file extension and
 * builds an FDRConfig for database 0, MMT scoring, both-database method 2 and a plot range of 0 to
 * 0.1. It then starts an FDRWorker with this object as listener. On finish, the q-values are
 * plotted, the experiment is written to a new file, and a log of the config and the worker's
 * progress message is saved beside it.
 */
package tests;

import java.util.List;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.exp.io.ExpFile;
import ixvevo.ms.exp.io.ExpFileReader;
import ixvevo.ms.exp.io.ExpFileWriter;
import ixvevo.ms.fdr.FDRConfig;
import ixvevo.ms.fdr.FDRWorker;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.system.MScanSystemTools;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.plots.MScanExtGenericPlotFrame;
import ixvevo.ui.threads.MScanWorker;

public class FDRWorkerTest implements MScanWorkerListener {
    private Experiment mExperiment = null;
    /**
     * mGroup and mSample stay at -1 and are only passed to SampleTools.getFrameTitle for the log
     * title.
     */
    private int mGroup = -1;
    private int mSample = -1;
    private FDRConfig mConfig = null;
    private String mFilename = null;

    public FDRWorkerTest(String filename) {
        try {
            mFilename = filename;

            // A read failure throws MScanException, which skips the config and worker and is
            // printed by the catch below.
            mExperiment = readExperiment(mFilename);

            mConfig = new FDRConfig();
            mConfig.setDatabase(0);
            mConfig.setScoreMethod(DbEngineScoring.SCORE_MMT);
            mConfig.setBothDbMethod(2);
            mConfig.setPlotsMin(0.0);
            mConfig.setPlotsMax(0.1);
            // Merging is switched on when the path contains "merged", as for merged\CA_test.exp2.
            mConfig.setMergeSamples(mFilename.indexOf("merged") != -1);

            // All samples of the experiment go to the worker, and the listener is added before
            // start so that its callbacks reach this object.
            FDRWorker worker = new FDRWorker(null, mExperiment.getSamples(-1, -1), mConfig);
            worker.addWorkerListener(this);
            worker.start();
        } catch (MScanException mse) {
            System.out.println("ERROR: " + mse.toString());
        }
    }

    @Override
    public void workerFinished(MScanWorker worker) {
        FDRWorker fdrWorker = (FDRWorker) worker;

        // The cast holds because this listener is only registered on an FDRWorker.
        plotNumber(fdrWorker.getQValues(), fdrWorker.getConfig());

        try {
            // The extension is stripped, so CA_test.exp2 yields CA_test_fdr.exp2 and CA_test.log.
            // A name without a dot makes substring throw, and the catch below prints that
            // exception.
            String filename = mFilename.substring(0, mFilename.lastIndexOf("."));
            writeExperiment(mExperiment, filename + "_fdr.exp2");

            StringBuffer log = new StringBuffer();
            // The log starts with the frame title directly followed by the config text on one
            // line, then the worker's progress message.
            log.append(SampleTools.getFrameTitle("COMPUTING Q-VALUES: ", mExperiment, mGroup, mSample) + mConfig.toString() + "\n");
            log.append(fdrWorker.getProgressMsg());

            MScanTextFileWriter writer = new MScanTextFileWriter(filename + ".log");
            writer.openFile(false);
            writer.writeLine(log.toString());
            writer.closeFile();
        } catch (Exception mse) {
            // Any failure is only printed, so the experiment file may exist without its log.
            System.out.println("ERROR: " + mse.toString());
        }
    }

    @Override
    public void workerError(MScanWorker worker, MScanException mse) {
        System.out.println("ERROR: " + mse.toString());
    }

    /**
     * The format code is looked up from the extension and selects the matching reader; errors
     * propagate to the constructor.
     */
    private Experiment readExperiment(String filename) throws MScanException {
        Experiment experiment = null;
        ExpFileReader reader = null;
        int fileFormat = -1;

        System.out.println("Reading experiment file: " + filename);

        fileFormat = ExpFile.getFileFormat(MScanSystemTools.getExtension(filename));
        reader = ExpFile.getFileReader(filename, fileFormat);
        reader.readFile();
        experiment = reader.getExperiment();

        return experiment;
    }

    private void writeExperiment(Experiment experiment, String filename) throws MScanException {
        ExpFileWriter writer = null;

        System.out.println("Writing experiment file: " + filename);

        // Format code 1 and a fixed program label are written whatever the format of the input
        // was.
        writer = ExpFile.getFileWriter(filename, 1, "MScan 3.0.0 (build 286, 07.09.2019)");
        writer.writeFile(experiment);
    }

    /**
     * Plots the number of queries versus q-values
     */
    protected static void plotNumber(List<double[][]> qValuesList, FDRConfig config) {
        // Builds, for each sample, a step line of running count versus q-value from the rows kept
        // by the filter below.
        double[][] QValues = null;
        double[][] q = null;
        double[][] plotValues = null;
        MScanExtGenericPlotFrame frame = null;
        int counter = 0;
        String[] sampleNames = null;
        double minValue = Double.POSITIVE_INFINITY;
        double maxValue = Double.NEGATIVE_INFINITY;

        // create frame for drawing number of q-values
        if (!config.isSeparatePlots()) {
            frame = new MScanExtGenericPlotFrame(null, "Number of queries vs. q-values" + " (all samples)");
            frame.getPlot().setLabelX("q-values");
            frame.getPlot().setLabelY("N");
            frame.getPlot().setRangeMarginX(0.0);
            frame.getPlot().setRangeMarginY(0.0);
            frame.getPlot().setGrid(true);
            frame.getPlot().setBox(true);
        }

        sampleNames = new String[qValuesList.size()];

        // create plot        
        for (int i = 0; i < qValuesList.size(); i++) {
            if (config.isSeparatePlots()) {
                minValue = Double.POSITIVE_INFINITY;
                maxValue = Double.NEGATIVE_INFINITY;
            }

            QValues = qValuesList.get(i);
            counter = 0;

            if (QValues != null) {
                // row 4 holds the hit type, row 3 the q-value
                for (int j = 0; j < QValues[0].length; j++) {
                    // If the config is the one built in the constructor, both-database method 2
                    // makes rows of hit type 2 fail this test. For example, hit types 0, 2 and -1,
                    // each at q 0.01, give a count of 2.
                    if ((QValues[4][j] == 0.0 || (QValues[4][j] == 2.0 && config.getBothDbMethod() == 1)
                            || QValues[4][j] == -1.0) && QValues[3][j] >= config.getPlotsMin() && QValues[3][j] <= config.getPlotsMax()) {
                        counter++;

                        minValue = ((j + 1 < minValue) ? j + 1 : minValue);
                        maxValue = ((j + 1 > maxValue) ? j + 1 : maxValue);
                    }
                }

                if (counter > 0) {
                    // n accepted rows need n + 2 points: one at getPlotsMin, n real ones and one
                    // at getPlotsMax.
                    q = new double[2][counter + 2];

                    // Counting restarts at 1 so that slot 0 stays free for the start point.
                    counter = 1;

                    for (int j = 0; j < QValues[0].length; j++) {
                        if ((QValues[4][j] == 0.0 || (QValues[4][j] == 2.0 && config.getBothDbMethod() == 1)
                                || QValues[4][j] == -1.0) && QValues[3][j] >= config.getPlotsMin() && QValues[3][j] <= config.getPlotsMax()) {
                            q[1][counter] = QValues[3][j];
                            // Example with range 0 to 0.1 and accepted q-values 0.02 and 0.05: x =
                            // 0, .02, .05, .1 and y = 1, 1, 2, 2.
                            q[0][counter] = counter;

                            counter++;
                        }
                    }

                    q[1][0] = config.getPlotsMin();
                    // The start point copies the first count and the end point the last, giving
                    // flat ends; counter is n + 1 here.
                    q[0][0] = q[0][1];
                    q[1][counter] = config.getPlotsMax();
                    q[0][counter] = q[0][counter - 1];

                    if (config.isSeparatePlots()) {
                        // With separate plots, a new frame is created and shown for each sample
                        // that has accepted rows.
                        frame = new MScanExtGenericPlotFrame(null, "Number of queries vs. q-values (" + (sampleNames != null ? sampleNames[i] : "") + ")");
                        frame.getPlot().setLabelX("q-values");
                        frame.getPlot().setLabelY("N");
                        frame.getPlot().setRangeMarginX(0.0);
                        frame.getPlot().setRangeMarginY(0.0);
                        frame.getPlot().setGrid(true);
                        frame.getPlot().setBox(true);
                    }

                    // x values are q-values and y values are counts.
                    frame.getPlot().addLinePlot(q[1], q[0], (sampleNames != null ? sampleNames[i] : ""));

                    if (config.isSeparatePlots()) {
                        frame.getPlot().updatePlot();
                        frame.setFrame();
                        frame.setPopupMenu();

                        plotValues = new double[2 * qValuesList.size()][];

                        plotValues[0] = q[1];
                        plotValues[1] = q[0];
                    } else {
                        // Slots 2i and 2i+1 hold sample i's points; samples without accepted rows
                        // leave both null.
                        if (plotValues == null) {
                            plotValues = new double[2 * qValuesList.size()][];
                        }

                        plotValues[2 * i] = q[1];
                        plotValues[2 * i + 1] = q[0];
                    }
                }
            }
        }

        // draw number of q-values, if plots should not be separated
        if (!config.isSeparatePlots()) {
            // The shared frame is shown once, after all samples, even if none added a line.
            frame.getPlot().updatePlot();
            frame.setFrame();
            frame.setPopupMenu();
        }
    }
            
    public static void main(String[] args) {
        if (args != null && args.length > 0) {
            new FDRWorkerTest(args[0]);
        } else {
            // Without an argument, six test files are each constructed in turn, each with its own
            // worker and listener.
            new FDRWorkerTest("data\\fdr_test\\CA_test.exp2");
            new FDRWorkerTest("data\\fdr_test\\CA_pep_test.exp2");
            new FDRWorkerTest("data\\fdr_test\\HAX_test.exp2");
            new FDRWorkerTest("data\\fdr_test\\merged\\CA_test.exp2");
            new FDRWorkerTest("data\\fdr_test\\merged\\CA_pep_test.exp2");
            new FDRWorkerTest("data\\fdr_test\\merged\\HAX_test.exp2");
        }
    }
    
}
