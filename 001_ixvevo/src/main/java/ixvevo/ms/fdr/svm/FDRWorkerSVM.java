/*
 * Rescores peptide-spectrum assignments with a support vector machine to sharpen target-decoy
 * false discovery estimates, one sample at a time. For each sample, construct fits retention
 * times, copies the sample's instrument settings into the shared score config, and computes plain
 * target-decoy q-values. selfBoostingSVM then repeats a loop a configured number of times. Each
 * pass splits the queries into folds, trains SVMs on decoys and confident targets, scores the
 * held-out queries, and recomputes q-values that are written back to the sample for the next pass.
 * First-pass and final q-value arrays are kept in two lists.
 */
package ixvevo.ms.fdr.svm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javalibsvm.classification.Classifier;
import javalibsvm.classification.CrossValidation;
import javalibsvm.classification.DatasetResult;
import javalibsvm.classification.InstanceResult;
import javalibsvm.classification.SVMClassifier;
import javalibsvm.dataset.BasicDataset;
import javalibsvm.dataset.BasicInstance;
import javalibsvm.dataset.Dataset;
import javalibsvm.dataset.DatasetTools;
import javalibsvm.dataset.Instance;

import ixvevo.common.MScanException;
import ixvevo.math.MathFun;
import ixvevo.math.stats.regression.LS;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.fdr.FDRConfig;
import ixvevo.ms.fdr.FDRTools;
import ixvevo.ms.fdr.FDRWorker;
import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.spectrum.quality.MsMsSpectrumQuality;
import ixvevo.ms.rt.RTPredictor;
import ixvevo.ui.MScanAppFrame;

public final class FDRWorkerSVM extends FDRWorker
{
	/**
	 * Cast from the config passed to the constructor, so callers must pass an FDRConfigSVM or
	 * construction fails with ClassCastException.
	 */
	private FDRConfigSVM mConfig;
	private Sample[] mSamples;
	
	// Assignment's quality and uniqueness index
	private MsMsSpectrumQuality mQLT = null;
	
	// q-values computed in the first pass (with target-decoy)
	private List<double[][]> mFirstPassQValues = null;
	
	// q-values computed in the second pass (with target-decoy and SVM)
	private List<double[][]> mQValues = null;
		
	public FDRWorkerSVM(MScanAppFrame af, Sample[] samples, FDRConfig config)
	{
		super(af, samples, config);
		
		mSamples = samples;
		// The same config object is shared with the superclass and is changed per sample in
		// construct and in optimParameters.
		mConfig = (FDRConfigSVM)config;
		
		try {
			// Built from a fixed profile name and a 0.999 level; if that throws, the trace is
			// printed and mQLT stays null.
			mQLT = new MsMsSpectrumQuality(MsMsSpectrumQuality.getShortName(MsMsSpectrumQuality.getFullName("orbitrap.itraq.20.15")), 0.999);
		} catch (MScanException mse) {
			mse.printStackTrace();
		}
	}

	@Override
	public Object construct()
	{
		// Both lists are rebuilt on every run, so results from an earlier run are dropped.
		mFirstPassQValues = new ArrayList<>(mSamples.length);
		mQValues = new ArrayList<>(mSamples.length);
		
		for (Sample sample : mSamples) {
		
			updateProgressArea("Sample: " + sample.getName());
			
	    	// Order matters: calculated retention times and this sample's instrument and fragment
	    	// tolerance must be set before q-values and SVM features are computed.
	    	computeRt(sample);
	    	mConfig.getScoreConfig().getFragmentationConfig().setInstrument(sample.getHeader().getInstrument());
	    	mConfig.getScoreConfig().setFragmentMMD(sample.getHeader().getFragmentMMD());
	    	mConfig.getScoreConfig().setFragmentMMDUnit(sample.getHeader().getFragmentMMDUnit());
			computeQValues(sample);
			
			updateProgressArea("\nDone\n");
		}
		
		updateProgress("Done...", 100.0);
		
		return "Done";
	}
	
	@Override
	public void finished()
	{
		notifyFinished();
	}
	
	@Override
	public FDRConfig getConfig()
	{
		return mConfig;
	}
	
	@Override
	public Sample[] getSamples()
	{
		return mSamples;
	}
	
	@Override
	public List<double[][]> getQValues()
	{
		return mQValues;
	}
	
	/**
	 * Returns q-values computed in the first pass (without SVM score), one array per sample.
	 * @return Q-values
	 */
	public List<double[][]> getFirstPassQValues()
	{
		return mFirstPassQValues;
	}	
	
	@Override
	public void updateProgressArea(String msg)
	{
		super.updateProgressArea(msg);
		
		// With verbose mode on, every progress message is also echoed to standard output.
		if (mConfig.isVerbose()) {
			System.out.println(msg);
		}
	}	
	
	/** Computes target-decoy and target-decoy-SVM q-values */
	private void computeQValues(Sample sample)
	{
		// A null query array adds nothing to either q-value list, so the lists can hold fewer
		// entries than there are samples.
		MsMsQuery[] queries = sample.getQueries(true);
	
		if (queries != null) {
			
			// Decoy flags must be set before q-values are computed, because the q-values count
			// decoys.
			FDRTools.setDecoy(queries, mConfig);
			
			// Target-decoy q-values
			double[][] qvalues = FDRTools.computeQValues(queries, mConfig, this, 0.0);
			
			if (qvalues != null) {
								
				// Writing these q-values onto the assignments is what lets createTrainDataset pick
				// confident targets in the first boosting pass.
				FDRTools.setQValues(sample, qvalues, mConfig);
								
				mFirstPassQValues.add(qvalues);
				
				int[] st = FDRTools.countBelowThreshold(queries, mConfig.getQValueThreshold());
				updateProgressArea("\n  queries with q\u2264" + mConfig.getQValueThreshold() + " (train set thr.): " + st[1] + " (" + st[0] + " sequences)");
				
				// Target-decoy-SVM q-values
				selfBoostingSVM(sample, queries);
			}
		}
	}

	/**
	 * Computes the SVM scores and q-values numBoost times
	*/
	private void selfBoostingSVM(Sample sample, MsMsQuery[] queries) 
	{
		// Stays an empty array if the boost count is zero, and that empty array is what gets added
		// to mQValues.
		double[][] qValuesSVM = new double[0][];
		
		// Each pass writes its SVM q-values back to the sample, so the next pass trains on targets
		// chosen by the previous pass's scores.
		for (int boost = 0; boost < mConfig.getBoostIter(); boost++)
		{
			String msg = "\n  -----------------------------------------------------------------------"
					+ "\n" + "  Boosting iteration: " + (boost + 1) + "/" + mConfig.getBoostIter();
			updateProgressArea(msg);
			
			int N = mConfig.getModels(); // N = 1 if Train/Test mode or N = Number of CV folds if Cross Validation mode

			// indOfQueries[i] - first assignment index of each query in fold [i]
			int[][] indOfQueries = new int[N][];
			// With one model, the single fold holds every query in shuffled order. The seed is
			// fixed, so every boosting pass produces the same split.
			MsMsQuery[][] foldQueries = foldsQueries(queries, indOfQueries, mConfig.getModels());
				
			// SVM scores for each model
			double[][] allFoldScores = new double[N][];
			
			// Total number of queries in all folds
			int numQueries = 0;
			for (int i = 0; i < N; i++)
				numQueries += foldQueries[i].length;
			
			// To each i model assign test queries foldQueries[i] and train queries all others Data's queries
			for (int foldNumber = 0; foldNumber < N; foldNumber++)
			{				
 				MsMsQuery[] classifyingQueries = foldQueries[foldNumber];
				
 				// In Cross Validation mode trainQueries contains all except classifyingQueries
 				MsMsQuery[] trainQueries = null;
 				// In cross-validation mode the other folds are concatenated in fold order, so no
 				// model ever scores queries it was trained on.
 				if (mConfig.getModels() > 1)
 				{
 					trainQueries = new MsMsQuery[numQueries - classifyingQueries.length];
 					int start_ind = 0;
 					for (int i = 0; i < N; i++)
 					{
 						if (i != foldNumber)
 						{
 							int size_copied = foldQueries[i].length;
 							System.arraycopy(foldQueries[i], 0, trainQueries, start_ind, size_copied);
 							start_ind = start_ind + size_copied;
 						}
 					}
 				}
 				else // In Train/Test mode trainQueries contains classifyingQueries
 				{
 					trainQueries = classifyingQueries;
 				}
 				
				msg ="\n  -----------------------------------------------------------------------" +
 					  "\n  Model number: " + (foldNumber + 1) + "\n";
				
				msg += ("  num queries " + numQueries + ", fold queries " + foldQueries[foldNumber].length +
 						", classify queries " + classifyingQueries.length + ", train queries " + trainQueries.length);
				
				updateProgressArea(msg);
				
				// The actual computation of SVM scores by building SVM model
				double[] foldScores = computeSvmScores(sample, classifyingQueries, trainQueries, boost, foldNumber);
				allFoldScores[foldNumber] = foldScores;
				
				// Each fold of each boost of each sample adds an equal share, so the increments
				// total 100 across the whole run.
				incrementProgress(100.0 / ((double)(mSamples.length) * (double)mConfig.getBoostIter() * (double)mConfig.getModels()));
				
			}//cycle on folds
			
			// In Cross Validation mode SVM scores of each model should be normalized to the same scale
			if (mConfig.getModels() > 1) 
			{
				//Normalizing scores
				for (int foldNumber = 0; foldNumber < N; ++foldNumber)
				{
					double[] scores = new double[allFoldScores[foldNumber].length];
					System.arraycopy(allFoldScores[foldNumber], 0, scores, 0, allFoldScores[foldNumber].length);
					// Scores are copied so that computeQValues cannot change allFoldScores before
					// the rescaling.
					double[][] tabQvalues = FDRTools.computeQValues(foldQueries[foldNumber], scores, mConfig, null, 0.0);
					double[] Q = new double[allFoldScores[foldNumber].length];
					System.arraycopy(tabQvalues[3], 0, Q, 0, allFoldScores[foldNumber].length);
					for (int ind = 0; ind < Q.length; ++ind)
					{
						// Distance of each q-value from 0.01; the smallest distances pick the
						// anchor scores.
						Q[ind] = Math.abs(Q[ind] - 0.01);
					}
					
					List<Double> scores_list = Arrays.asList(toObject(tabQvalues[5]));
					ArrayList<Double> scores_001 = new ArrayList<>(scores_list);
			        scores_001.sort(Comparator.comparing(s -> Q[scores_list.indexOf(s)]));
					Arrays.sort(Q);
					int ind = 1;
					double SVMscore0 = scores_001.get(0);
					// Averages every score that ties at the smallest distance, not just the first
					// one.
					while(ind < Q.length && Q[ind] == Q[0])
					{
						SVMscore0 += scores_001.get(ind);
						ind++;
					}
					SVMscore0 = SVMscore0 / (double)ind;
					List<Double> decoyScores_list = new ArrayList<>();
					for (int ind1 = 0; ind1 < allFoldScores[foldNumber].length; ind1++)
					{
						// Only decoy rows (row 4 equal to 1) that were actually scored take part;
						// scores of negative infinity are left out.
						if (tabQvalues[4][ind1] == 1 && tabQvalues[5][ind1] > Double.NEGATIVE_INFINITY)
						{
							decoyScores_list.add(tabQvalues[5][ind1]);
						}
					}
					double[] decoyScores = new double[decoyScores_list.size()];
					for (int ind1 = 0; ind1 < decoyScores.length; ind1++)
					{
						decoyScores[ind1] = decoyScores_list.get(ind1);
					}
					Arrays.sort(decoyScores);
					double SVMscore_1 = 0;
					// Median of the scored decoys' scores. The fold is expected to hold at least one.
					if (decoyScores.length % 2 == 0)
					     SVMscore_1 = (decoyScores[decoyScores.length/2] + decoyScores[decoyScores.length/2 - 1])/2;
					else SVMscore_1 = decoyScores[decoyScores.length/2];
			        for (int ind1 = 0; ind1 < allFoldScores[foldNumber].length; ++ind1)
					{
						// If SVMscore0 equals SVMscore_1, the division yields infinities or NaN.
						allFoldScores[foldNumber][ind1] = (allFoldScores[foldNumber][ind1] - SVMscore_1)/(SVMscore0 - SVMscore_1) - 1;
					}
				}
			}
			
			// Construct one SVM scores array from test subsets scores
			int numPSM = 0;
			for (int i = 0; i < N; i++)
				numPSM += allFoldScores[i].length;
			double[] SVMScores = new double[numPSM];
			// Puts fold scores back at their original assignment positions. indOfQueries gives
			// each query's first index, and the query's assignments follow it one by one.
			for (int foldNumber = 0; foldNumber < mConfig.getModels(); foldNumber++)
			{
				MsMsQuery[] classifyingQueries = foldQueries[foldNumber];
				
				int queryIndex = 0;
				int scoreIndex = 0;
				for (MsMsQuery query : classifyingQueries)
				{
					int queryNrAssignments = query.getAssignmentsCount();
					
					int startInd = indOfQueries[foldNumber][queryIndex];
					
					for (int ind = 0; ind < queryNrAssignments; ind++)
					{
						SVMScores[startInd + ind] = allFoldScores[foldNumber][scoreIndex];
						scoreIndex++;
					}
					
					queryIndex++;
				}
			}
			
			msg = "\n  -----------------------------------------------------------------------\n";
			updateProgressArea(msg);
			
			// q-values computed with SVM scores
			qValuesSVM = FDRTools.computeQValues(queries, SVMScores, mConfig, (boost == mConfig.getBoostIter() - 1 ? this : null), 0.0);

			FDRTools.setQValues(sample, qValuesSVM, mConfig);
					
		} //cycle on boost iter
		
		// Only the last boosting pass's q-values are kept as the sample's result.
		mQValues.add(qValuesSVM);
	}
	
	
	/**
	 * This function returns array of arrays of MsmsQuery, one array per fold, with queries randomly distributed.
	 * indOfQueries[i] is the array which contains first assignment index of each query in i-th test sub set.
	*/
	private MsMsQuery[][] foldsQueries(MsMsQuery[] queries, int[][] indOfQueries, int numFolds)
	{
		// Each query is wrapped in a new MsMsQuery built from it, and the folds hold these new
		// objects.
		Vector <MsMsQuery> queriesVector = new Vector<>();
		ArrayList<Integer> nrOfAssignments = new ArrayList<>();
		nrOfAssignments.add(0);
		
		for (MsMsQuery query : queries)
		{
			queriesVector.add(new MsMsQuery(query));
			// Prefix sums of assignment counts give each query's first assignment index. Example:
			// counts 2, 3, 1 give 0, 2, 5 after the trailing 6 is removed.
			nrOfAssignments.add(nrOfAssignments.get(nrOfAssignments.size() - 1) + query.getAssignmentsCount());
		}
		// We don't need the last element
		nrOfAssignments.remove(nrOfAssignments.size() - 1);
		
		Long seed = 111L;
		// The fixed seed makes fold membership reproducible between runs and between boosting
		// passes.
		Random rg = new Random(seed);
		
		//maxFoldSize = ceil(numQueries / (number of folds) )
		int maxFoldSize = (int)Math.ceil((double)queriesVector.size() / (double)numFolds);
		MsMsQuery[][] queriesFolds = new MsMsQuery[numFolds][maxFoldSize];
		for (int i = 0; i < numFolds; i++)
			indOfQueries[i] = new int[maxFoldSize];
		for (int i = 0; i < maxFoldSize; i++)
		{
			// Folds are filled round-robin, one random query each per round, so fold sizes differ
			// by at most one.
			for (int currentFold = 0; currentFold < numFolds; currentFold++)
			{
				if (queriesVector.size() > 0)
				{
					//random element from queriesVector
					int randomInd = rg.nextInt(queriesVector.size());
					queriesFolds[currentFold][i] = queriesVector.remove(randomInd);
					// Removing at the same random index from both lists keeps each query paired
					// with its first assignment index.
					indOfQueries[currentFold][i] = nrOfAssignments.remove(randomInd);
				}
				else
				{
					// Shortening by one suffices because the pool can only run out in the final
					// round.
					MsMsQuery[] tmpQueries = new MsMsQuery[maxFoldSize - 1];
					System.arraycopy(queriesFolds[currentFold], 0, tmpQueries, 0, maxFoldSize - 1);
					queriesFolds[currentFold] = tmpQueries;
					
					int[] tmpIndexes = new int[maxFoldSize - 1];
					System.arraycopy(indOfQueries[currentFold], 0, tmpIndexes, 0, maxFoldSize - 1);
					indOfQueries[currentFold] = tmpIndexes;
				}
			}
		}

		return queriesFolds;
	}
	
	
	/**
	 * The algorithm which building SVM model depending on configuration
	 * and returns SVM scores for array of evaluating queries
	*/
	private double[] computeSvmScores(Sample sample, MsMsQuery[] evalQueries, MsMsQuery[] trainQueries, int iteration, int fold_number)
	{		
		// File names encode the boost pass, the fold (both one-based) and the q-value threshold,
		// under the data directory.
		String filename = ".//data//boost_" + (iteration+1) + "_fold_" + (fold_number+1) + "_q_" + String.valueOf(mConfig.getQValueThreshold());
		
		/* train dataset creation */
		BasicDataset trainDataset = createTrainDataset(sample, trainQueries);
		
		datasetInfo(trainDataset);
		
		if (mConfig.isSaveTrainDataset())
		{
			saveDataset(trainDataset, filename + "_train.txt");
			savePercolatorDataset(trainDataset, filename + "_percolator.txt");
		}
		
		/* Normalization */
		double[][] min_max = DatasetTools.normalizeMinMax(trainDataset);
		
		double gamma, C, Cneg_pos;
		
		if (mConfig.isOptimize()) /* if optimization is enabled */
		{
			/* Searching for optimal SVM model parameters */
			int maxAt = optimParameters(trainDataset, min_max, fold_number);
			
			double[] gammaOptim;
			if (mConfig.getKernel() == 0)
			{
				gammaOptim = new double[1];
				gammaOptim[0] = 1.0;
			}
			else {gammaOptim = mConfig.getGamma();}
			
			// Decodes the flat grid index that optimParameters builds in gamma, C, Cneg_pos loop
			// order. Example: 3 C values, 2 ratios and maxAt 9 give gamma index 9/6 = 1, C index
			// (9%6)/2 = 1, and ratio index 9%2 = 1.
			C = mConfig.getC()[(maxAt % (mConfig.getC().length * mConfig.getCneg_pos().length)) / mConfig.getCneg_pos().length];
			Cneg_pos = mConfig.getCneg_pos()[maxAt % mConfig.getCneg_pos().length];
			gamma = gammaOptim[maxAt / (mConfig.getC().length * mConfig.getCneg_pos().length)];			
		}
		else /* IF NOT OPTIMIZED */
		{	
			// Default SVM model parameters
			C = 10;
			Cneg_pos = 3;
			gamma = 10;
		}		
			
		SVMClassifier svm = new SVMClassifier(); 
		
		svm.addDataTransformation(1, min_max);
		// Label 1 (targets) gets weight 1.0 and label -1 (decoys) gets Cneg_pos, which sets the
		// relative cost of errors on decoys.
		svm.setSVMParameters(mConfig.getKernel(), gamma, C, new int[]{1,-1}, new double[]{1.0, Cneg_pos}, mConfig.getProbabilityCount());
		svm.buildClassifier(trainDataset); // build svm model
		
		if (mConfig.isSaveModel()) {saveModel(svm, filename);}
		
		// One slot per assignment of the evaluation queries, in query then assignment order, which
		// is the layout selfBoostingSVM uses to map scores back.
		double[] scores = new double[DbEngineScoring.getAssignmentsCount(evalQueries)];
		// Assignments marked NA, and with isOnlyFirst() all but the first, keep negative infinity,
		// so they rank below every scored assignment.
		MathFun.set(scores, Double.NEGATIVE_INFINITY);
		
		int counter = 0;
		
		for (MsMsQuery query : evalQueries)
		{
			for (MsMsAssignment assignment : query.getAssignmentsList())
			{
				if (!assignment.isNA() && (!mConfig.isOnlyFirst() || assignment == query.getAssignment()))
				{
					BasicInstance ins = new BasicInstance(getValues(sample, query, assignment, null));
					
					svm.transform(ins);
					
					InstanceResult ir = svm.classify(ins);
					double score = ir.getScore(0);
					
					scores[counter] = score;
				}
				
				// The counter moves forward even for skipped assignments, keeping every slot
				// aligned with its assignment.
				counter++;
			}
		}
		
		return scores;
	}

	/** return BasicDataset trainDataset */
	private BasicDataset createTrainDataset(Sample sample, MsMsQuery[] queries)
	{
		BasicDataset dataset = new BasicDataset();
		ArrayList<String> featuresNames = new ArrayList<>();
		
		for (MsMsQuery query : queries)
		{
			// Counts only the assignments taken from this query, so the names within a query are
			// numbered 0, 1, 2, and so on.
			int counter = 0;
			
			for (MsMsAssignment assignment : query.getAssignmentsList())
			{
				if (assignment.isNA()) continue;
				
				int label = FDRTools.getHitType(assignment.getDecoy());
				
				// All decoys (label 1) and targets (label 0) below the q-value threshold
				if (label == 1 || (label == 0 && assignment.getQValue() <= mConfig.getQValueThreshold()))
				{
					// The name must keep exactly these three '#'-separated parts, since
					// savePercolatorData splits on '#'. The first protein hit must exist.
					String name = "q" + query.getNr() +
							      "a" + (counter++) +
							      "#" + assignment.getSequence() +
							      "#" + assignment.getProteinHits().get(0).getId();
					
					/* features values return by getValues */
					BasicInstance ins = new BasicInstance(name, getValues(sample, query, assignment, (featuresNames.size() == 0 ? featuresNames : null)), Integer.valueOf(label == 1 ? -1 : 1));
					dataset.add(ins);
				}
			}
		}
		
		dataset.setFeaturesNames(featuresNames);
		
		return dataset;
	}
	
	private int optimParameters(Dataset trainDataset, double[][] min_max, int fold_number)
	{
		double[] gammaOptim;
		if (mConfig.getKernel() == 0)
		{
			gammaOptim = new double[1];
			gammaOptim[0] = 1.0;
		}
		else {gammaOptim = mConfig.getGamma();}
		// One counter for each gamma, C and ratio combination; with the linear kernel the gamma
		// grid collapses to the single value 1.0.
		int[] numPos = new int[gammaOptim.length * mConfig.getC().length * mConfig.getCneg_pos().length];
		// A single cross-validation fold forces one optimisation iteration, and this is written
		// into the shared config.
		if (mConfig.getCVFolds() == 1) {mConfig.setOptimizeIter(1);}
		/* OPTIMIZATION */
		int n = 0;
		for (int j = 0; j < mConfig.getOptimizeIter(); j++)
		{
			n = 0;
			for (double gamma : gammaOptim)
			{
				for (double C : mConfig.getC())
				{
					for (double Cneg_pos : mConfig.getCneg_pos())
					{
						if (mConfig.getKernel() == 2)
						     updateProgressArea("\nSVM parameters (model " + (fold_number+1) +", opt. iter. "+ (j+1) + "): gamma = " + gamma + ", C = " + C + ", Cneg_pos = " + Cneg_pos);
						else updateProgressArea("\nSVM parameters (model " + (fold_number+1) +", opt. iter. " + (j+1) + "): C = " + C + ", Cneg_pos = " + Cneg_pos);
		
						/* cross validation */
						List<Classifier> models = new ArrayList<>();
							
						/* cross validation models */
						for (int i = 0; i < mConfig.getCVFolds(); i++)
						{
							SVMClassifier svm = new SVMClassifier(); 
							svm.addDataTransformation(1, min_max);
							
							int[] weight_labels = new int[]{1, -1};
							double[] weight = new double[]{1.0, Cneg_pos};
							
							svm.setSVMParameters(mConfig.getKernel(), gamma, C, weight_labels, weight, mConfig.getProbabilityCount());
							models.add(svm);
						}
						
						CrossValidation cv = new CrossValidation(models);
						// The seed depends on the iteration, so repeated iterations see different
						// fold splits, and iteration 0 uses seed 0.
						DatasetResult dr = cv.crossValidation(trainDataset, mConfig.getCVFolds(), new Random(111 * j), true);
						
						double[] scores = dr.getScores(0);
						int[] decoy = new int[trainDataset.size()];
						
						for (int i = 0; i < trainDataset.size(); i++) 
						{
							// Class value 1 (target) maps to 0, and anything else maps to 1, which
							// marks a decoy.
							decoy[i] = (trainDataset.getInstance(i).getClassValue().equals(Integer.valueOf(1)) ? 0 : 1);
						}

						double[] qValuesSVM = FDRTools.computeQValues(scores, decoy, mConfig);
						
						for (int i = 0; i < qValuesSVM.length; i++)
						{							
							if (qValuesSVM[i] < mConfig.getQValueOptimization() && decoy[i] == 0)
							{								
								// Each combination is rated by how many targets fall below the
								// optimisation q-value threshold in cross-validated scoring.
								numPos[n]++;
							}
						}
						n++;
					}
				}	
			}
		}
		
		// Integer division averages the counts over iterations, which truncates any fraction.
		for (int i = 0; i < numPos.length; i++) {numPos[i] = numPos[i] / mConfig.getOptimizeIter();}
		
		int maxAt = 0;		
		
		for (int i = 0; i < numPos.length; i++)
		{
		    // The strict comparison means ties keep the earliest combination in loop order.
		    maxAt = numPos[i] > numPos[maxAt] ? i : maxAt;
		}
		
		return maxAt;
	}
	/**
	 * Method returns an array of features values
	 */
	private double[] getValues(Sample sample, MsMsQuery query, MsMsAssignment assignment, ArrayList<String> featuresNames)
	{
		// The feature order must stay the same between training and scoring, because the
		// classifier sees only positions. A non-null featuresNames receives a matching name for
		// each value.
		ArrayList<Double> valuesList = new ArrayList<>();
		
		valuesList.add(query.getMass());
		if (featuresNames != null) {featuresNames.add("mass");}
		
		valuesList.add(MassTools.getDelta(query.getMass(), assignment.getCalcMass()));
		if (featuresNames != null) {featuresNames.add("dM[Da]");}
		
		valuesList.add(Math.abs(MassTools.getDelta(query.getMass(), assignment.getCalcMass())));
		if (featuresNames != null) {featuresNames.add("absdM[Da]");}
		
		valuesList.add((double)query.getCharge());
		if (featuresNames != null) {featuresNames.add("charge");}
		
		valuesList.add((double)assignment.getSequenceLength());
		if (featuresNames != null) {featuresNames.add("pepLen");}
		
		// A query with zero candidates yields negative infinity here.
		valuesList.add(Math.log(query.getCandidatesCount()));
		if (featuresNames != null) {featuresNames.add("lnNumSP");}
		
		valuesList.add(assignment.getScore());
		if (featuresNames != null) {featuresNames.add("score");}
		
		// A score of 0 would make the ratio divide by zero, so that feature is set to 0.0 instead.
		if (assignment.getScore() != 0) {
		    valuesList.add(assignment.getScoreDelta() / assignment.getScore());
		}
		else {
			valuesList.add(0.0);
		}
		if (featuresNames != null) {featuresNames.add("delta_score");}
		
		valuesList.add(assignment.getScore() - query.getMIT());
		if (featuresNames != null) {featuresNames.add("mit_score");}
		
		Enzyme enzyme = sample.getHeader().getEnzyme();
		
		// The enzyme features depend only on the sample, so every vector in one sample has the
		// same length.
		if (enzyme != null && !enzyme.getName().equals("None"))
		{
			valuesList.add((double)assignment.getMissedCleavagesCount());
			if (featuresNames != null) {featuresNames.add("enzInt");}
			
			if (enzyme.isSemispecific())
			{
				valuesList.add(assignment.isNTermSpecific(enzyme, false) ? 1.0 : 0.0);
				if (featuresNames != null) {featuresNames.add("enzN");}
				
				valuesList.add(assignment.isCTermSpecific(enzyme, false) ? 1.0 : 0.0);
				if (featuresNames != null) {featuresNames.add("enzC");}
			}
		}
		
		query.getSpectrum();
		
		double[] values = new double[valuesList.size()];
		
		for (int v = 0; v < values.length; v++) {values[v] = valuesList.get(v);}
		
		return values;
	}

	/**
	 * Fits predicted retention times to the observed ones of significant queries
	 * and sets the calculated retention time of every assignment
	 */
	private void computeRt(Sample sample)
	{	
		// Observed retention times are regressed on predicted ones using only significant queries
		// with an assigned peptide. The fitted line, applied as coeffs[0] times prediction plus
		// coeffs[1], then sets the calculated time of every assignment in the sample.
		SampleTools.updateRtRange(sample);
		
		try {			
			RTPredictor rtp = new RTPredictor(1);
					
			ArrayList<Double> rtList = new ArrayList<>();
			ArrayList<Double> rtPredList = new ArrayList<>();
					
			for (MsMsQuery query : sample.getQueries())
			{
				if (query == null || !query.isSignificant()) continue;
				
				MsMsAssignment assignment = query.getAssignment();
				
				if (!assignment.isNA())
				{
					rtList.add(query.getRtInSec());
					rtPredList.add(rtp.getRt(assignment.getSequence()));
				}
			}
					
			double[] rt = new double[rtList.size()];
			double[] rtPred = new double[rtList.size()];
					
			for (int i = 0; i < rtList.size(); i++)
			{
				rt[i] = rtList.get(i);
				rtPred[i] = rtPredList.get(i);
			}
					
			LS ls = new LS();
				
			double[] coeffs = ls.regress(rtPred, rt, true);
					
			for (MsMsQuery query : sample.getQueries())
			{
				if (query == null) continue;
				
				for (MsMsAssignment assignment : query.getAssignmentsList())
				{
					if (!assignment.isNA())
					{
						assignment.setCalcRtInSec(coeffs[0] * rtp.getRt(assignment.getSequence()) + coeffs[1]);
					}
				}
			}
		}
		catch (Exception rtpe)
		{
		}
	}
	
	private void datasetInfo(Dataset dataset)
	{
		int counter = 0;
		
		for (Instance inst : dataset)
		{
			// Class value 1 marks targets, so the count here is the number of targets and the rest
			// are decoys.
			if (inst.getClassValue().equals(Integer.valueOf(1))) {counter++;}
		}
		
		String msg = "\n  Train set (" + dataset.size() + " vectors, " + counter + " positive, " + (dataset.size() - counter) + " negative)\n";
		
		updateProgressArea(msg);
	}
	
	private void saveDataset(Dataset dataset, String filename)
	{		
		try
		{
			DatasetTools.saveData(filename, dataset);
		}
		catch (FileNotFoundException e) {e.printStackTrace();}
	}
	
	private void saveModel(SVMClassifier svm, String filename)
	{
		try
		{
			svm.saveModel(filename);
		}
		catch (IOException e) {e.printStackTrace();}
	}
	
	private void savePercolatorDataset(Dataset dataset, String filename)
	{		
		try
		{
			ArrayList<String> featuresNames = new ArrayList<>();
			
			if ((dataset instanceof BasicDataset) && ((BasicDataset)dataset).getFeaturesNames().size() > 0)
			{
				featuresNames = ((BasicDataset)dataset).getFeaturesNames();
			}
			
			savePercolatorData(filename, dataset, featuresNames);
		}
		catch (FileNotFoundException e) {e.printStackTrace();}
	}
	
	/**
	 * Writes a tab-separated table with one row per instance: name, label, feature values, peptide
	 * and protein. A header is written only when feature names are present. The user data must
	 * follow the '#'-separated name format from createTrainDataset.
	 */
	public static void savePercolatorData(String filename, Dataset ds, ArrayList<String> featuresNames) throws FileNotFoundException
	{
		/* To save the console output */
		PrintStream consoleStream = System.out;
		
		PrintStream fileStream = new PrintStream(new File(filename));
		// Rows are written through System.out, which points at the file until the finally block
		// restores the console stream.
		System.setOut(fileStream);
		try {
				
		if (featuresNames.size() > 0)
		{
			StringBuilder str = new StringBuilder("SpecId" + "\t" + "Label");
			
			for (String feature : featuresNames) {str.append("\t" + feature);}
						
			str.append("\t" + "Peptide" + "\t" + "Proteins");			
			System.out.println(str);
		}
		
		for (int ind = 0; ind < ds.size(); ind++)
		{
			BasicInstance in = (BasicInstance)ds.getInstance(ind);
				
			StringTokenizer t = new StringTokenizer((String)in.getUserData(), "#");
			String name = t.nextToken();
			String pep = t.nextToken();
			String prot = t.nextToken();
			
			StringBuilder str = new StringBuilder();
			
			str.append(name);
			str.append("\t");
			str.append(in.getClassValue());
			
			for (double value : in.allFeaturesValues())
			{
				str.append("\t");
				str.append(value);
			}
			
			str.append("\t");
			str.append(pep);
			
			str.append("\t");
			str.append(prot);
						
			System.out.println(str);
		}
		
		} finally {
		/* Setup console stream */
		System.setOut(consoleStream);
		fileStream.close();
		}
	}
  /**
   * Shared result for empty input, so toObject does not allocate an array for zero elements.
   */
  public static final Double[] EMPTY_DOUBLE_OBJECT_ARRAY = new Double[0];
  

  /**
   * Boxes each value in order; null input returns null, and an empty array returns the shared
   * empty constant.
   */
  public static Double[] toObject(double[] array) {
      if (array == null) {
          return null;
      } else if (array.length == 0) {
          return EMPTY_DOUBLE_OBJECT_ARRAY;
      }
      final Double[] result = new Double[array.length];
      for (int i = 0; i < array.length; i++) {
          result[i] = Double.valueOf(array[i]);
      }
      return result;
  }
  
}
