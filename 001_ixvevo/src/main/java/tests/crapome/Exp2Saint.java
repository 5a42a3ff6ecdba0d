/*
 * Reads an experiment file and hands the experiment to a SaintWriterWorker, which writes its
 * output files. ExpFile picks a reader from the file extension. The experiment is passed to the
 * worker together with the input file name, and this object registers as listener with callbacks
 * that do nothing. An MScanException while reading is printed, and then no worker is started.
 */
package tests.crapome;

import ixvevo.common.MScanException;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.io.ExpFile;
import ixvevo.ms.exp.io.ExpFileReader;
import ixvevo.system.MScanSystemTools;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

public class Exp2Saint implements MScanWorkerListener {
	
	public Exp2Saint(String filename) {
		
		Experiment experiment = null;
		
		try {
			System.out.println("Reading experiment file: " + filename);
			
			// read experiment from file
			if ((experiment = readExperiment(filename)) != null) {
				// The worker gets no parent frame; it derives each output file name from the input
				// name by replacing the extension.
				SaintWriterWorker worker = new SaintWriterWorker(null, experiment, filename);
				worker.addWorkerListener(this);
				worker.start();
			}
		}
		catch (MScanException mse) {
			System.out.println("ERROR: " + mse.toString());
			mse.printStackTrace();
		}
	}
	
	@Override
	public void workerFinished(MScanWorker worker) {}
	
	@Override
	public void workerError(MScanWorker worker, MScanException mse) {}
	
	private Experiment readExperiment(String filename) throws MScanException {
		
		Experiment experiment = null;
		ExpFileReader reader = null;
		int fileFormat = -1;
		
		// The format code is derived from the extension alone, so a file's name decides which
		// reader is used.
		fileFormat = ExpFile.getFileFormat(MScanSystemTools.getExtension(filename));
		reader = ExpFile.getFileReader(filename, fileFormat);
		
		reader.readFile();
		experiment = reader.getExperiment();
		
		return experiment;
	}
	
	public static void main(String[] args) {
		
		if (args != null && args.length > 0) {
			new Exp2Saint(args[0]);
		}
		else {
			new Exp2Saint("data\\crapome_crndep_min1\\StrepTagFlag\\StrepTagFlag.exp2");
		}
	}
}
