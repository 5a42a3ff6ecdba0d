package ixvevo.ms.msms.io;

import apps.mscan.MScan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import ixvevo.arrays.IndexedHSort;
import ixvevo.common.MScanException;
import ixvevo.math.MathFun;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.mass.AminoAcidFeatures;
import ixvevo.ms.mass.AminoAcidSequenceTools;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.rt.RTPredictor;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

/**
* PeptidesFileWriterWorker is a worker Thread to write performs peptides selection and sorting and writes to the destination file .<br><br>
*/
public final class PeptidesFileWriterWorker extends MScanWorker
{


	/** Configuration parameters. */
	PeptidesFileWriterConfig	mConfig = null;
	

	/** Experiment */
	private Experiment			mExperiment = null;
	
	/** Sample group */
	private int					mGroup = -1;
	
	/** Sample */
	private int					mSample = -1;
	
	/** Destination file name */
	private String				mFilename = null;
	
	/** Selected proteins list */
	private Vector				mSelectedProteinsList = null;
	
	/** Number of saved peptides */
	private int 				mSavedPeptides = 0;
	
	/** Number of saved queries */
	private int 				mSavedQueries = 0;
	
	/** Number of saved proteins */
	private int					mSavedProteins = 0;

	/** Show message flag */
	private boolean				mShowMsg = true;
	
	/** Peptide RT predictor */
	private RTPredictor	mRTPredictor = null;

	/** Index table used for peptide pI calculation */
	private double[][]			mIpIndex = null;

/**********************************************************
 *	Constructors                                          *
 **********************************************************/

	/**
	* Constructor.<br><br>
	* @param parent Application frame window.
	* @param filename Destination file name.
	* @param config Filter params object.
	* @param experiment Experiment.
	* @param group Sample group.
	* @param sample Sample.
	*/
	public PeptidesFileWriterWorker(	MScanAppFrame parent, 
										String filename,
										PeptidesFileWriterConfig config, 
										Experiment experiment,
										int group,
										int sample,
										RTPredictor rtPred,
										double[][] ip)
	{
		// rtPred and ip are read only when the peptide RT or pI options are on and the peptide is
		// assigned.
		super(parent);
		mExperiment = experiment;
		mGroup = group;
		mSample = sample;
		mFilename = filename;
		mConfig = config;
		mRTPredictor = rtPred;
		mIpIndex = ip;
	}//PeptidesFileWriterWorker


/**********************************************************
 *	Public Methods                                        *
 **********************************************************/

	/**
	* Returns the number of peptides written.<br><br>
	* @return The number of peptides written.
	*/
	public int getSavedPeptides()
	{
		return mSavedPeptides;
	}//getSavedPeptides


	/**
	* Returns the number of queries written.<br><br>
	* @return The number of queries written.
	*/
	public int getSavedQueries()
	{
		return mSavedQueries;
	}//getSavedQueries


	/**
	* Returns the number of proteins written.<br><br>
	* @return The number of proteins written.
	*/
	public int getSavedProteins()
	{
		return mSavedProteins;
	}//getSavedProteins


	/**
	* Returns the value of the show message flag.<br><br>
	* @return The value of the show message flag.
	*/
	public boolean isShowMsg()
	{
		return mShowMsg;
	}//isShowMsg


	
/**********************************************************
 *	Worker Methods                                        *
 **********************************************************/

	/**
	* Worker method.<br><br>
	* @return "Done" string when the construct finishes.
	*/
	@Override
	public Object construct()
	{
		savePeptides(mFilename);
		return "Done";
	}//construct


	/**
	* Worker method.<br><br>
	* Used to update the user interface at the end.
	*/
	@Override
	public void finished()
	{
		notifyFinished();
	}//finished


/********************************************************
*	Private Methods                                     *
********************************************************/

	/**
	* Writes the peptides into the destination file.<br><br>
	* @param filename Destination file name.
	*/
	private void savePeptides(String filename)
	{
		PeptidesFileWriter peptidesWriter = null;

		Vector<MsMsPeptideHit> peptidesList = null; 
		Vector<MsMsProteinHit> proteinsList = null;
		MsMsPeptideHit[] peptideInfo = null;
		MsMsPeptideHit currentPeptide = null;
		MsMsPeptideHit defPeptide = null;
		Sample[] samples = null;
		MsMsQuery query = null;
		
		int[] charges = null;
		
		double qvalue = -1F;
		double score = -1F;
		double rt = -1F;
		double mass = -1F;
		double mz = -1F;
		
		double mzMinThreshold = -1;
		double mzMaxThreshold = -1;
		double rtMinThreshold = -1;
		double rtMaxThreshold = -1;
		
		int peptidesCount = 0;
		int samplesCount = -1;
		int group = -1;
		int sample = -1;

		// With a subrange off, the bounds open to 0 and infinity. The conditions below also test
		// the flag directly.
		rtMinThreshold = (mConfig.mRtSubrange) ? mConfig.mRtMin : 0;
		rtMaxThreshold = (mConfig.mRtSubrange) ? mConfig.mRtMax : Double.POSITIVE_INFINITY;

		mzMinThreshold = (mConfig.mMzSubrange) ? mConfig.mMzMin : 0;
		mzMaxThreshold = (mConfig.mMzSubrange) ? mConfig.mMzMax : Double.POSITIVE_INFINITY;
		
		peptidesList = getPeptides();
		
		// When not limited to the selection, group and sample stay -1 for the sample lookups
		// below.
		if(mConfig.mSelectedOnly)
		{
			group = mGroup;
			sample = mSample;
		}//if
		
		if(peptidesList != null)
		{
			// Creates peptides list
			peptideInfo = new MsMsPeptideHit[mExperiment.getSamplesCount(group,sample)];
			
			peptidesCount = peptidesList.size();
			mProgress = 2F;
			updateProgress("Creating list...", (int)mProgress);
			
			samples = mExperiment.getSamples(group,sample);

			// Walk backwards because entries are removed or replaced at index i. Removing index i
			// never shifts the lower indices still to be visited, and setElementAt keeps the slot
			// in place.
			for(int i = peptidesCount-1; i >= 0; i--)
			{
				currentPeptide = peptidesList.get(i);
				
				for(int j = 0; j<samples.length; j++)
				{
					// Every slot up to samples.length is rewritten for each peptide, so nulls left
					// by scoreFilter on the previous peptide do not carry over.
					peptideInfo[j] = samples[j].getPeptide(currentPeptide);
				}//for

				// Eliminates non filtered peptides according to the score filter
				scoreFilter(peptideInfo, mConfig.mScoreThreshold);
				
				// Gets real peptide rt
				rt = getDefaultRt(peptideInfo, 1, 1);
				
				// rt is the median over the samples that survived the score filter, since
				// meanMethod 1 selects the median. If every sample was filtered out, rt is 0, and
				// with an RT subrange whose minimum is above 0 the peptide is dropped.
				if( !mConfig.mRtSubrange || (mConfig.mRtSubrange && rt >= rtMinThreshold && rt <= rtMaxThreshold) )
				{
					 // Creates the destination peptide object 
					 defPeptide = new MsMsPeptideHit(currentPeptide.getSequence(), currentPeptide.getPTMsString());
					
					// Set calculated mass
					 defPeptide.setCalcMass(currentPeptide.getCalcMass());
					 
					// Get default proteins list
					defPeptide.setProteins(getProteins(peptideInfo));
					
					// Gets real peptide mass
					mass = getDefaultMass(peptideInfo);
					
					// Gets peptide possible charges
					charges = getCharges(peptideInfo);
					
					// Gets real peptide score
					score = getDefaultScore(peptideInfo);
					
					// Gets real peptide qvalue
					qvalue = getDefaultQValue(peptideInfo);
					
					// Creates the destination assignment object
					MsMsAssignment assignment = new MsMsAssignment(currentPeptide.getSequence(), currentPeptide.getPTMsString());
						
					// For each possible charge
					for(int j = 0; j<charges.length; j++)
					{
						// Calculates mz value from mass and charge
						mz = MassTools.getMz(mass, charges[j]);

						if( !mConfig.mMzSubrange || (mConfig.mMzSubrange && mz >= mzMinThreshold && mz <= mzMaxThreshold) )
						{
							// Creates a query
							query = new MsMsQuery();
						
							// Adds the assignment and set the attributes
							query.addAssignment(assignment, false);
							query.setMass(mass);
							query.setMz(mz);
							query.setCharge(charges[j]);
							query.setRt(rt);
							query.setScore(score);
							query.setQValue(qvalue);
						
							// Adds the query
							defPeptide.addQuery(query);
							
							mSavedQueries++;
						}//if												
					}//for
					
					// A peptide is kept only if at least one of its charges gave an m/z inside the
					// range. When every sample was filtered out, charges is empty and the peptide
					// is removed here, so the NaN mass from getDefaultMass is never written.
					if(defPeptide.getQueriesCount() > 0)
					{
					
						// pI and RT prediction apply only to assigned peptides, so NA sequences
						// never reach AminoAcidFeatures or mRTPredictor.
						if(!currentPeptide.isNA() && (mConfig.mPeptideIp || mConfig.mPeptideRtPred))
						{
							if(mConfig.mPeptideIp)
								defPeptide.setCalcPi(AminoAcidFeatures.getPi(defPeptide.getSequence(), mIpIndex));
							if(mConfig.mPeptideRtPred)
								defPeptide.setCalcRt(mRTPredictor.getRt(defPeptide.getSequence()));
						}//if

						// Adds the peptide into the peptides list
						peptidesList.setElementAt(defPeptide, i);
					}
					else
					{
						peptidesList.remove(i);
					}//else
					
				}
				else
				{
					peptidesList.remove(i);
				}//else


				// The first pass spans progress 2 to 60, and the writer then reports 60 to 100.
				// For example, 29 peptides advance the bar by 2 per peptide.
				mProgress += 58.0/peptidesCount;
				updateProgress();
			}//for

			if(peptidesList.size() != 0)
			{
				// Sort peptides
				if(mConfig.mSortMode != 0)
				{
					// Sorting happens before duplicate removal and protein grouping, so both see
					// peptides in sorted order.
					peptidesList = sortPeptides(peptidesList);
				}//if
				
				if(mConfig.mFormat == 1)
				{
					// Remove peptides with same sequence and modifications
					if(mConfig.mMSparkyRemoveEqualModified)
						peptidesList = removeEqualModified(peptidesList);
				}//if
				else if(mConfig.mFormat == 2)
				{
					// Create list of proteins
					proteinsList = getProteinsList(peptidesList);
					
					// Calculates the number of proteins to write
					mSavedProteins = proteinsList.size();
					
					
					// Coverage runs before merging. It appends ":coverage" to each sequence field,
					// and merging then joins whole fields with "*".
					if(mConfig.mProteinCoverage && mExperiment.hasProteinsInfo())
					{
						// Gets parsed proteins coverage
						getProteinsCoverage(proteinsList);
					}//if
					
					// Merge proteins with the same set of peptides and displays only one into the protein list
					if(mConfig.mProteinMergeSameSet)
					{
						getProteinsSamePeptidesSet(proteinsList);
					}//if
				}//else if


				mSavedPeptides = peptidesList.size();
				
				try
				{
					peptidesWriter = new PeptidesFileWriter(filename, mConfig);

					peptidesWriter.setWorker(this, 60F, 100F);
					
					// Format 2 writes the protein list, and every other format writes the peptide
					// list.
					if(proteinsList == null)
						peptidesWriter.write(peptidesList);
					else
						peptidesWriter.write(proteinsList);
				}
				catch(MScanException mse)
				{
					// isShowMsg returns false after a write error has been reported.
					mShowMsg = false;
					notifyError(mse);
				}
			}//if
		}//if

		// This final progress update is also reached when there are no peptides or writing failed.
		updateProgress("Done...", 100.0);
	}//savePeptides


	/**
	* Gets the selected peptides list.<br><br>
	* @return Peptides Vector list.
	*/
	private Vector<MsMsPeptideHit> getPeptides()
	{
		LinkedHashMap<String,MsMsPeptideHit> peptidesHash = null;
		Vector<MsMsPeptideHit> peptidesList = null; 
		MsMsPeptideHit currentPeptide = null;
		int peptidesCount = -1;
	
		// Gets the peptides Vector depending on the "selected only" variable
		if(mConfig.mSelectedOnly)
		{
			// Gets selected peptides from MScan frame window 
			peptidesList = ((MScan) mParent).getSelectedPeptides();
			
			// If all the proteins are selected or no proteins selected
			if(peptidesList == null)
			{
				peptidesHash = new LinkedHashMap();
				mExperiment.getPeptides(peptidesHash,(MsMsProteinHit)null,mGroup,mSample);
				peptidesList = new Vector( peptidesHash.values() );
			}//if
			
		}//if
		else
		{
			peptidesHash = new LinkedHashMap();
			mExperiment.getPeptides(peptidesHash);
			peptidesList = new Vector( peptidesHash.values() );
		}//else
	
		
		// NA peptides are removed here only when mExcludeNA is set and the score threshold is
		// exactly 0. The assignment inside the condition sets peptidesCount for the loop.
		if(peptidesList != null &&
			(peptidesCount = peptidesList.size()) > 0 &&
			 mConfig.mExcludeNA &&
			 mConfig.mScoreThreshold == 0F)
		{		
			// Iterates peptides list discarding not assigned
			for(int i=peptidesCount-1; i>=0; i--)
			{
				// Get selected peptide
				currentPeptide = peptidesList.get(i);
				
				// If no identification, exclude
				if(currentPeptide.isNA())
					peptidesList.remove(i);	
			}//for
			
			return peptidesList;
		}//if
		
		
		return peptidesList;
	}//getPeptides


	/**
	* Removes peptides with the same sequence and modifications.<br><br>
	* @param peptidesList Peptides list.
	* @return Peptides Vector list without peptides with the same sequence and modifications.
	*/
	private Vector<MsMsPeptideHit> removeEqualModified(Vector<MsMsPeptideHit> peptidesList)
	{
		LinkedHashMap<String,MsMsPeptideHit> peptidesHash = null;
		MsMsPeptideHit peptide = null;
		MsMsPeptideHit hashPeptide = null;
		MsMsQuery query = null;
		
		peptidesHash = new LinkedHashMap<String, MsMsPeptideHit>(peptidesList.size());

		for(int i = 0; i < peptidesList.size(); i++)
		{
			peptide = peptidesList.get(i);
			hashPeptide = peptidesHash.get(peptide.getSequence());
			
			if(hashPeptide != null)
			{
				for(int j = 0; j<peptide.getQueriesCount(); j++)
				{
					query = peptide.getQuery(j);
					
					if( !hashPeptide.hasCharge( query.getCharge() ) )
						hashPeptide.addQuery(query);
				}//for
			}//if
			else
			{
				// LinkedHashMap keeps the first occurrence in sorted order. Later peptides with
				// the same sequence only add queries for charges the kept one lacks.
				peptidesHash.put(peptide.getSequence(), peptide);
			}//else
		}//for
		
		return new Vector(peptidesHash.values());
	}//removeEqualModified


	/**
	* Sorts the peptides list according to the sort criterion.<br><br>
	* @param peptidesList Peptides list.
	* @return Sorted peptides Vector list.
	*/
	private Vector<MsMsPeptideHit> sortPeptides(Vector<MsMsPeptideHit> peptidesList)
	{
		Vector<MsMsPeptideHit> sortedPeptidesList = null;

		int peptidesCount = -1;
		double[] masses = null;
		double[] rts = null;
		double[] scores = null;
		String[] sequences = null;
		String currentSequence = null;
		
		int[] index = null;
			
		peptidesCount = peptidesList.size();
		
		// index maps sorted positions back to list positions. It is reordered together with the
		// keys, and the list is rebuilt from it.
		index = MathFun.setRange(0,peptidesCount);
		
		// If sort by mass is selected
		if(mConfig.mSortMode == 1)
		{
			masses = new double[peptidesCount];
			
			// For each peptide to write, gets the mass
			for(int i=0; i<peptidesCount; i++)
			{
				masses[i] = peptidesList.get(i).getCalcMass();
			}//for

			IndexedHSort.sort(masses, index, 0, peptidesCount - 1);
		}//if


		// If sort by rt is selected
		if(mConfig.mSortMode == 2)
		{

			rts = new double[peptidesCount];
			
			// For each peptide to write, gets the first query rt
			for(int i=0; i<peptidesCount; i++)
			{
				// Every peptide that reaches the sort has at least one query, because peptides
				// without queries were removed in savePeptides. Only the first query's RT is used.
				rts[i] = peptidesList.get(i).getQuery(0).getRt();
			}//for
			
			// Sorts peptides by rt
			IndexedHSort.sort(rts, index, 0, peptidesCount - 1);
		}//if

		// If sort by sequence is selected
		if(mConfig.mSortMode == 3)
		{
			sequences = new String[peptidesCount];
			
			// For each peptide, gets the sequence
			for(int i=0; i<peptidesCount; i++)
			{
				currentSequence = peptidesList.get(i).getSequence();
				
				// If peptides is unassigned, modify its sequence for sort correctly
				sequences[i] = (currentSequence.indexOf("Not assigned") != -1)?"\ufffd"+currentSequence : currentSequence; 
			}//for

			IndexedHSort.sort(sequences, index, 0, peptidesCount - 1);
		}//if
		
		// If sort by score is selected
		if(mConfig.mSortMode == 4)
		{
			scores = new double[peptidesCount];
			
			// For each peptide to write, gets the first query score
			for(int i=0; i<peptidesCount; i++)
			{
				// Scores are negated so the ascending sort puts the highest score first.
				scores[i] = peptidesList.get(i).getQuery(0).getScore() * -1;
			}//for
			
			// Sorts peptides by score
			IndexedHSort.sort(scores, index, 0, peptidesCount - 1);
			
		}//if

		// Creates a new sorted Vector with peptides	
		sortedPeptidesList = new Vector(peptidesCount);
		for(int i=0; i<peptidesCount; i++)
		{
			sortedPeptidesList.add( peptidesList.get(index[i]) );
		}//for

		
		return sortedPeptidesList;
	}//sortPeptides


	/**
	* Gets possible proteins to report.<br><br>
	* @param peptidesList Peptides list.
	* @return Proteins Vector list.
	*/
	private Vector<MsMsProteinHit> getProteinsList(Vector<MsMsPeptideHit> peptidesList)
	{
		Iterator<Map.Entry<String, MsMsProteinHit>> iterator = null;
		
		Vector<MsMsProteinHit> proteinsList = null;
		MsMsPeptideHit currentPeptide = null;
		MsMsProteinHit currentProtein = null;
		MsMsProteinHit newProtein = null;
		MsMsProteinHit[] proteinInfo = null;
		
		String str = null;
		
		int index = -1;
		int peptidesCount = -1;
		int proteinsCount = -1;
		
		Sample[] samples = null;
		
		// If list of peptides available
		if(peptidesList != null && (peptidesCount = peptidesList.size()) != 0)
		{
			// Samples come from mGroup and mSample whether or not mSelectedOnly is set.
			samples = mExperiment.getSamples(mGroup,mSample);
	
			proteinsList = new Vector<MsMsProteinHit>(10,10);
		
			// For each peptide to report
			for(int i=0; i<peptidesCount; i++)
			{
				// Gets peptide from list
				currentPeptide = peptidesList.get(i);
			
				// Iterates peptide proteins list
				iterator = currentPeptide.getProteinsIterator();
			
				while(iterator.hasNext())
				{
					// Gets current protein
					currentProtein = iterator.next().getValue();
			
					// A null selection list accepts every protein.
					if( mSelectedProteinsList == null || (mSelectedProteinsList != null && mSelectedProteinsList.indexOf(currentProtein) != -1) )
					{
						newProtein = new MsMsProteinHit(currentProtein.getId());
				
						// Sets the protein name
						str = currentProtein.getName();
						newProtein.setName( (str != null && str.length() != 0) ? str : "NO NAME");
						
						// Sets the protein gene
						str = currentProtein.getGene();
						newProtein.setGene( (str != null && str.length() != 0) ? str : " ");
				
						// Sets the protein organism
						str = currentProtein.getOrganism();
						newProtein.setOrganism( (str != null && str.length() != 0) ? str : " ");
			
						// If the protein is already in the Vector
						if((index = proteinsList.indexOf(newProtein)) != -1)
						{
							newProtein = proteinsList.get(index);
						}//if
						else
						{
							// Get the comulative score and the number of peptides different
							if(!newProtein.getId().equals("N/A"))
							{
								proteinInfo = SampleTools.getProteinInSamples(newProtein,samples);
				
								// The sequence field holds "score:mass:distinct peptides", for
								// example "25.0:1000.5:3". An N/A protein gets "0" instead.
								newProtein.setSequence(getDefaultScore(proteinInfo)+":"+currentProtein.getMass()+":"+getDefaultPeptidesCount(proteinInfo));
						
								newProtein.setScore(getDefaultScore(proteinInfo));
							}//if
							else
							{
								newProtein.setSequence("0");
								newProtein.setScore(0);
							}//else
				
							
							// Adds the new protein into the proteins Vector
							proteinsList.add(newProtein);
						}//else
				
						// Adds the peptide to the protein
						newProtein.addPeptide(currentPeptide);
					}//if
				}//while
			}//for
			
			// The list grows in steps of 10, and trimming drops the unused capacity before it is
			// returned.
			proteinsList.trimToSize();
			
			return proteinsList;
			
		}//if
		

		return proteinsList;
	}//getProteinsList


	/**
	* Makes protein hits that have the same set of peptides as a single one.<br><br>
	* @param proteinsList Proteins list.
	*/
	private void getProteinsSamePeptidesSet(Vector<MsMsProteinHit> proteinsList)
	{
		MsMsProteinHit currentProtein = null;
		MsMsProteinHit sameSetProtein = null;
		Iterator<Map.Entry<String, MsMsPeptideHit>> iterator = null;
		int proteinsCount = -1;
		boolean sameSet = true;

		if((proteinsCount = proteinsList.size()) > 0)
		{
			// Later proteins are compared with earlier ones and folded into the first earlier
			// match. Only index i is removed, and i only decreases, so the j loop never sees a
			// removed entry.
			for(int i = proteinsCount-1; i>=0; i--)
			{
				currentProtein = proteinsList.get(i);
				
				for(int j = i-1; j>=0; j--)
				{
					sameSetProtein = proteinsList.get(j);
					
					// Two proteins match when they have the same peptide count and every peptide
					// of the earlier one is found in the current one.
					if(sameSetProtein.getPeptidesCount() == currentProtein.getPeptidesCount())
					{
						sameSet = true;
						iterator = sameSetProtein.getPeptidesIterator();
						
						while(iterator.hasNext())
						{
							if(currentProtein.getPeptide(iterator.next().getValue()) == null)
							{
								sameSet = false;
								break;
							}//if
						}//while
						
						if(sameSet)
						{
							proteinsList.remove(i);
							
							// Merged ids join with "*", for example "P1" and "P2" give "P1*P2".
							// Names join with "***".
							sameSetProtein.setId(sameSetProtein.getId() + "*" + currentProtein.getId()); //NOT VERY GOOD, ONLY THE FIRST WILL BE USED WHEN QUERYING
							sameSetProtein.setName(sameSetProtein.getName() + "***" + currentProtein.getName()); //NOT VERY GOOD, ONLY THE SCORE AND MASS WILL BE USED WHEN RECALCULATING
							sameSetProtein.setSequence(sameSetProtein.getSequence() + "*" + currentProtein.getSequence()); //OK
							sameSetProtein.setGene( sameSetProtein.getGene() + "*" + currentProtein.getGene()); //OK
							sameSetProtein.setOrganism( sameSetProtein.getOrganism() + "*" + currentProtein.getOrganism()); //OK

							break;
						}//if
					}//if
				}//for
			}//for
		}//if
		
	}//getProteinsSamePeptidesSet
	
	
	/**
	* Gets the parsed proteins coverage.<br><br>
	* @param proteinsList Proteins list.
	*/
	private void getProteinsCoverage(Vector<MsMsProteinHit> proteinsList)
	{
		float coverage = 0F;
		MsMsProteinHit currentProtein = null;
		Protein currentProteinInfo = null;

		for(int i = 0; i < proteinsList.size(); i++)
		{
			currentProtein = proteinsList.get(i);
			
			if(!currentProtein.isNA() && (currentProteinInfo = mExperiment.getProteinInfo(currentProtein.getId())) != null && currentProteinInfo.getSequence() != null && currentProteinInfo.getSequence().length() != 0)
			{
				currentProtein.setCoverage(0F);
				
				// Gets the protein coverage
				coverage = AminoAcidSequenceTools.getCoveragePercent(currentProteinInfo.getSequence(), currentProtein.getPeptides());
				
				// Write in the description field the coverage value
				currentProtein.setSequence(currentProtein.getSequence() + ":" + coverage);
			}//if
		}//for
	}//getProteinsCoverage


	/**
	* Gets the default RT for each peptide queries.<br><br>
	* @param 	peptideInfo Peptides array.
	* @param 	meanMethod Parameter to indicate the calculation method.
	* @param 	rtMethod Parameter to indicate the rt.
	* @return	The mean or median rt.
	*/
	private double getDefaultRt(MsMsPeptideHit[] peptideInfo, int meanMethod, int rtMethod)
	{
		double meanRt = 0;

		double[] queriesRt = null;

		int counter = 0;
		
		
		// Gets number of queries
		for(int i = 0; i<peptideInfo.length; i++)
		{
			if(peptideInfo[i] != null)
			{
				counter++;
			}//if
		}//for
		
		if(counter != 0)
		{
		
			queriesRt = new double[counter];
		
			counter = 0;
			
			// Gets the rt of each peptide
			for(int i = 0; i<peptideInfo.length; i++)
			{
				if(peptideInfo[i] != null)
				{
					queriesRt[counter] = peptideInfo[i].getRt(rtMethod);
			
					counter++;
				}//if
			}//for

			// meanMethod 0 selects the mean, and any other value selects the median.
			if(meanMethod == 0) // mean
			{
				meanRt = MathFun.mean(queriesRt);
			}//IF mean
			else
			{
				meanRt = MathFun.median(queriesRt, false);
			}//ELSE median
		}//if
		
		return meanRt;
	}//getDefaultRt



	/**
	* Gets the default Mass for each peptide queries.<br><br>
	* @param 	peptideInfo Peptides array.
	* @return	The mean mass.
	*/
	private double getDefaultMass(MsMsPeptideHit[] peptideInfo)
	{
		double meanMass = 0;

		int counter = 0;
		
	
		// Gets the first queries mass of each peptide
		for(int i = 0; i<peptideInfo.length; i++)
		{
			if(peptideInfo[i] != null)
			{
				// Only each sample's first query mass is averaged.
				meanMass += peptideInfo[i].getQuery(0).getMass();
			
				counter++;
			}//if
		}//for

		// If every entry is null, counter is 0 and the result is 0.0/0, which is NaN.
		meanMass /= counter;
		
		return meanMass;
	}//getDefaultMass


	/**
	* Gets the max default score for each peptide queries.<br><br>
	* @param 	peptideInfo Peptides array.
	* @return	The score.
	*/
	private double getDefaultScore(MsMsPeptideHit[] peptideInfo)
	{
		// Starting at 0 means an array with only null or negative-score entries yields 0.
		double score = 0;
		
		// Gets the max overal score of each peptide
		for(int i = 0; i<peptideInfo.length; i++)
		{
			if(peptideInfo[i] != null && (peptideInfo[i].getQuery(0).getScore() > score) )
			{
				score = peptideInfo[i].getQuery(0).getScore();
			}//if
		}//for

		return score;
	}//getDefaultScore


	/**
	* Gets the min default qvalue for each peptide queries.<br><br>
	* @param 	peptideInfo Peptides array.
	* @return	The qvalue.
	*/
	private double getDefaultQValue(MsMsPeptideHit[] peptideInfo)
	{
		// q-values of -1 are skipped. If no entry has a q-value, the result stays 1.
		double qvalue = 1;
		
		// Gets the min qvalue of each peptide
		for(int i = 0; i<peptideInfo.length; i++)
		{
			if( peptideInfo[i] != null && peptideInfo[i].getQuery(0).getQValue() != -1 && 
			   (peptideInfo[i].getQuery(0).getQValue() < qvalue) )
			{
				qvalue = peptideInfo[i].getQuery(0).getQValue();
			}//if
		}//for

		return qvalue;
	}//getDefaultQValue


	/**
	* Gets the max default score for each peptide queries.<br><br>
	* @param 	proteinInfo Proteins array.
	* @return	The score.
	*/
	private double getDefaultScore(MsMsProteinHit[] proteinInfo)
	{
		// Starting at 0 means null or negative-score proteins yield 0.
		double score = 0;
		
		// Gets the max overal score of each protein
		for(int i = 0; i<proteinInfo.length; i++)
		{
			if(proteinInfo[i] != null && (proteinInfo[i].getScore() > score) )
			{
				score = proteinInfo[i].getScore();
			}//if
		}//for

		return score;
	}//getDefaultScore


	/**
	* Gets the number of differents peptides for each protein.<br><br>
	* @param 	proteinInfo Proteins array.
	* @return	Number of peptides.
	*/
	private int getDefaultPeptidesCount(MsMsProteinHit[] proteinInfo)
	{
		Iterator<Map.Entry<String, MsMsPeptideHit>> iterator = null;
		HashMap<String, MsMsPeptideHit> peptidesHash = null;
		MsMsPeptideHit peptide = null;

		// Peptides are counted once per sequence key across all samples, so a peptide seen in
		// several samples counts once.
		peptidesHash = new HashMap<String,MsMsPeptideHit>();

		// Iterates the array
		for(int i = 0; i<proteinInfo.length; i++)
		{
			if(proteinInfo[i] != null)
			{
				iterator = proteinInfo[i].getPeptidesIterator();
				
				while(iterator.hasNext())
				{
					peptide = iterator.next().getValue();
					
					// Add peptides to hash
					peptidesHash.put(peptide.getSequenceKey(), peptide);
				}//while
			}//if
		}//for

		return peptidesHash.size();
	}//getDefaultPeptidesCount
	
	


	/**
	* Gets the possible charges for a set of peptides.<br><br>
	* @param 	peptideInfo Peptides array.
	* @return	The distinct charges.
	*/
	private int[] getCharges(MsMsPeptideHit[] peptideInfo)
	{
		LinkedHashMap<Integer,Integer> chargesMap = null;
		Iterator<Map.Entry<Integer,Integer>> iterator = null;
		Integer charge = null;
		int[] charges = null;
		
		int[] sampleCharges = null;
		
		int counter = 0;
	
		// The LinkedHashMap collapses duplicates and keeps first-seen order. For example, charges
		// {2,3} and {3,4} give [2,3,4].
		chargesMap = new LinkedHashMap();
			
		for(int i = 0; i<peptideInfo.length; i++)
		{
			if(peptideInfo[i] != null)
			{
				sampleCharges = peptideInfo[i].getCharges();
				
				for(int j = 0; j<sampleCharges.length; j++)
				{
					charge = new Integer(sampleCharges[j]);
					
					chargesMap.put(charge, charge);
				}//for
			}//if
		}//for
		
		charges = new int[chargesMap.size()];
		iterator = chargesMap.entrySet().iterator();
			
		while(iterator.hasNext())
		{
			charges[counter++] = iterator.next().getValue().intValue();
		}//while

		return charges;

	}//getCharges


	/**
	* Gets the possible proteins for a set of peptides.<br><br>
	* @param 	peptideInfo Peptides array.
	* @return	The proteins Hashtable.
	*/
	private LinkedHashMap<String,MsMsProteinHit> getProteins(MsMsPeptideHit[] peptideInfo)
	{
		LinkedHashMap<String,MsMsProteinHit> proteinsList = null;
		MsMsProteinHit currentProtein = null;
		Iterator<Map.Entry<String, MsMsProteinHit>> iterator = null;
		
		proteinsList = new LinkedHashMap();
			
		// For each peptide in the array
		for(int i = 0; i<peptideInfo.length; i++)
		{
			if(peptideInfo[i] != null)
			{
				// iterates its proteins list
				iterator = peptideInfo[i].getProteinsIterator();
	
				while(iterator.hasNext())
				{
					currentProtein = iterator.next().getValue();
					
					// Puts current protein into the list
					if( proteinsList.get(currentProtein.getId()) == null && 
						(!(proteinsList.size() > 0) || !currentProtein.isNA() ) )
					{
						proteinsList.put(currentProtein.getId(),currentProtein);
					}//if
			
				}//while
			}//if
		}//for

		return proteinsList;

	}//getProteins


	/**
	* Eliminates not filtered peptides according the filter score.<br><br>
	* @param peptideInfo Peptide array. 
	* @param scoreThreshold Score filter. 
	*/
	private void scoreFilter(MsMsPeptideHit[] peptideInfo, float scoreThreshold)
	{		
		for(int i = 0; i<peptideInfo.length; i++)
		{
			// Only the first query's score is compared. With a threshold of 0, only negative
			// scores are removed.
			if(peptideInfo[i] != null && peptideInfo[i].getQuery(0).getScore() < scoreThreshold)
			{
				peptideInfo[i] = null;

			}//if
		}//for

	}//scoreFilter
	
}//class PeptidesFileWriterWorker
