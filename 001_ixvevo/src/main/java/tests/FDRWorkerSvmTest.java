/*
 * Runs the SVM-based q-value computation on one Mascot result file, then shows and saves the
 * outcome. The constructor reads the file into a Sample, loads the SVM settings from an XML file,
 * overrides a few of them and starts an FDRWorkerSVM with this object as listener. When the worker
 * finishes, workerFinished plots the number of accepted queries against q-value for the first pass
 * and, if enabled, for the SVM pass. It then writes the per-assignment table next to the input
 * file.
 */
package tests;

import java.io.IOException;
import java.util.List;

import ixvevo.common.MScanException;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.fdr.FDRConfig;
import ixvevo.ms.fdr.svm.FDRConfigSVM;
import ixvevo.ms.fdr.svm.FDRWorkerSVM;
import ixvevo.ms.msms.dbengines.mascot.io.MascotDatFileReader;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.plots.MScanExtGenericPlotFrame;
import ixvevo.ui.threads.MScanWorker;

public class FDRWorkerSvmTest implements MScanWorkerListener {
    private Sample mSample;
    private String mFilename;
    private FDRConfigSVM mConfig = null;

    public FDRWorkerSvmTest(String filename) {
        mFilename = filename;
        // readSample returns null when reading fails, and then no config is built and no worker is
        // started.
        mSample = readSample(filename);
        
        if (mSample != null) {
            try {
                mConfig = new FDRConfigSVM();
                // The path is relative to the working directory; any failure to load leaves a
                // default config and prints the exception.
                mConfig.loadConfig("src//tests//svm.xml");
            } catch (Exception ioe) {
                mConfig = new FDRConfigSVM();
                System.out.println(ioe);
            }
            
            // These calls run after loading, so they override whatever the XML set for these
            // options.
            mConfig.setVerbose(true);
            mConfig.setDatabase(0);
            mConfig.setSaveTrainDataset(true);

            System.out.println(mConfig);
            
            FDRWorkerSVM worker = new FDRWorkerSVM(null, new Sample[]{mSample}, mConfig);
            // The listener is added before start so that the worker's callbacks are delivered to
            // this object.
            worker.addWorkerListener(this);
            worker.start();
        }
    }

    @Override
    public void workerFinished(MScanWorker worker) {
        // The casts hold because this listener is only registered on an FDRWorkerSVM.
        plotNumber(((FDRWorkerSVM) worker).getFirstPassQValues(), ((FDRWorkerSVM) worker).getConfig());
        
        // The flag is read from this object's config, the same object that was passed to the
        // worker.
        if (mConfig.isComputeSVM()) {
            plotNumber(((FDRWorkerSVM) worker).getQValues(), ((FDRWorkerSVM) worker).getConfig());
        }

        try {
            // The input name must contain a dot; for example, CA_A.dat gives CA_A_fdr.txt.
            FDRFileWriter writer = new FDRFileWriter(mFilename.substring(0,mFilename.lastIndexOf(".")) + "_fdr.txt");
            writer.writeSample(mSample);
        } catch (IOException ioe) {
            System.out.println(ioe);
        }
    }

    @Override
    public void workerError(MScanWorker worker, MScanException mse) {
        System.out.println(mse);
    } 
    
    public Sample readSample(String filename) {
        Sample sample = null;
        MsMsScanConfig scanConfig = new MsMsScanConfig();
        
        scanConfig.mReadSpectra = true;

        try {
            System.out.print("Reading file: " + filename + "... ");
            
            MascotDatFileReader fileReader = new MascotDatFileReader(filename, scanConfig);
            fileReader.readFile();

            sample = new Sample("Test sample");
            sample.setQueries(fileReader.getQueries(), true);
            sample.setHeader(fileReader.getHeader());
            
            System.out.println(sample.getQueries().length + " queries.");
        } catch (MScanException mse) {
            System.out.println("\n" + mse.toString());
        }
        
        // sample is still null here if the reader threw, because it is only created after readFile
        // succeeds.
        return sample;
    }

    /**
     * Plots the number of queries versus q-values
     */
    protected static void plotNumber(List<double[][]> qValuesList, FDRConfig config) {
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
            // Without separate plots, one shared frame collects a line for every sample and is
            // shown after the loop.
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
                    // This first pass only counts accepted rows to size the point arrays. A row is
                    // accepted if its hit type is 0 or -1, or 2 when getBothDbMethod returns 1,
                    // and its q-value lies inclusively between getPlotsMin and getPlotsMax.
                    if ((QValues[4][j] == 0.0 || (QValues[4][j] == 2.0 && config.getBothDbMethod() == 1)
                            || QValues[4][j] == -1.0) && QValues[3][j] >= config.getPlotsMin() && QValues[3][j] <= config.getPlotsMax()) {
                        counter++;

                        minValue = ((j + 1 < minValue) ? j + 1 : minValue);
                        maxValue = ((j + 1 > maxValue) ? j + 1 : maxValue);
                    }
                }

                if (counter > 0) {
                    // Two extra slots hold a start point at the lower range bound and an end point
                    // at the upper one, so n accepted rows give n + 2 points.
                    q = new double[2][counter + 2];

                    // Slot 0 is reserved, so counting starts at 1 and each accepted row gets its
                    // running count, in row order, as its y value.
                    counter = 1;

                    for (int j = 0; j < QValues[0].length; j++) {
                        if ((QValues[4][j] == 0.0 || (QValues[4][j] == 2.0 && config.getBothDbMethod() == 1)
                                || QValues[4][j] == -1.0) && QValues[3][j] >= config.getPlotsMin() && QValues[3][j] <= config.getPlotsMax()) {
                            q[1][counter] = QValues[3][j];
                            q[0][counter] = counter;

                            counter++;
                        }
                    }

                    // With q-values 0.001, 0.004, 0.009 and range 0 to 0.01: x = 0, .001, .004,
                    // .009, .01 and y = 1, 1, 2, 3, 3.
                    q[1][0] = config.getPlotsMin();
                    // After the loop, counter equals n + 1, the last slot, so the end point
                    // repeats the last count at the upper range bound.
                    q[0][0] = q[0][1];
                    q[1][counter] = config.getPlotsMax();
                    q[0][counter] = q[0][counter - 1];

                    if (config.isSeparatePlots()) {
                        frame = new MScanExtGenericPlotFrame(null, "Number of queries vs. q-values (" + (sampleNames != null ? sampleNames[i] : "") + ")");
                        frame.getPlot().setLabelX("q-values");
                        frame.getPlot().setLabelY("N");
                        frame.getPlot().setRangeMarginX(0.0);
                        frame.getPlot().setRangeMarginY(0.0);
                        frame.getPlot().setGrid(true);
                        frame.getPlot().setBox(true);
                    }

                    // q-values form the x axis and counts form the y axis.
                    frame.getPlot().addLinePlot(q[1], q[0], (sampleNames != null ? sampleNames[i] : ""));

                    if (config.isSeparatePlots()) {
                        frame.getPlot().updatePlot();
                        frame.setFrame();
                        frame.setPopupMenu();

                        plotValues = new double[2 * qValuesList.size()][];

                        plotValues[0] = q[1];
                        plotValues[1] = q[0];
                    } else {
                        // The pair array is created once, and sample i fills slots 2i and 2i+1;
                        // samples with no accepted rows leave theirs null.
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
            // The shared frame is shown even if no sample contributed a line.
            frame.getPlot().updatePlot();
            frame.setFrame();
            frame.setPopupMenu();
        }
    }
            
    public static void main(String[] args) {
        if (args != null && args.length > 0) {
            new FDRWorkerSvmTest(args[0]);
        } else {
            new FDRWorkerSvmTest("data//fdr_test//CA//CA_A.dat");
        }
    }
    
}
