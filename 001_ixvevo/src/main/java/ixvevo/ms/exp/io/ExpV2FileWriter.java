/*
 * Serialises an experiment into a tag-delimited text format (revision 2.1), in which blocks open
 * with a line such as "<group>" and close with "</group>", and most fields are written as "Key:
 * value" lines or tab-separated rows. The format header is written by writeFormatInfo.
 * writeExperiment then walks the experiment's databases, PTMs, iTRAQ setup and description, then
 * its groups. Each group holds samples, and each sample holds its header, queries with their PSMs,
 * and proteins. The database pass fills mDbMap, which every later sample header reads, so
 * databases must be written before any group. Output lines go through the inherited writeLine, and
 * each IOException is rethrown as an MScanException that keeps only its message.
 */
package ixvevo.ms.exp.io;

import java.io.IOException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.db.DB;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.AminoAcidSequenceTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsFragmentation;
import ixvevo.ms.msms.MsMsFragmentationRules;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.families.MsMsProteinFamilyTools;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.itraq.iTraqConfig;
import ixvevo.system.MScanSystemTools;

public final class ExpV2FileWriter extends ExpFileWriter {
    // MEMBERS
    private HashMap<DB,String> mDbMap;
    private Formatter mScoreFormatter;
    
    
    // CONSTRUCTORS
    public ExpV2FileWriter(String filename,String creator) throws MScanException {
        // The second argument is passed to the base writer as is; this class assigns it no
        // meaning.
        super(filename,1);
        
        // INITIALIZATION
        mDbMap=null;        
        mScoreFormatter=null;
        
        // Stamped into the "version:" line of the <format> block that writeFormatInfo writes.
        mConfig.mFileFormatRev=2.1;
        mConfig.mCreator=creator;
    }
    
    
    // PROTECTED METHODS    
    @Override
    protected void writeFormatInfo() throws MScanException {
        // Writes the <format> block from the shared config: the revision set in the constructor,
        // the creator name and the retention-time unit flag.
        try {
            // WRITE FORMAT HEADER
            this.writeLine("<format>");
            this.writeLine("version: "+mConfig.mFileFormatRev);
            this.writeLine("creator: "+mConfig.mCreator);
            this.writeLine("rtinseconds: "+mConfig.mRtInSeconds);
            this.writeLine("</format>");      
        } catch (IOException ioe) {
            // Only the message is carried over; the original IOException is not attached as a
            // cause.
            throw new MScanException(ioe.getMessage()); 
        }
    }
    
    /**
     * Writes the whole experiment as one <experiment> block, and the order of its sections
     * matters. Databases come first because writeSampleHeader resolves each sample's DBs to IDs
     * through mDbMap, which is filled here. Protein sequences and families are written only when
     * the experiment reports having them.
     */
    @Override
    protected void writeExperiment(Experiment experiment) throws MScanException {
        try {
            this.writeLine("<experiment>"); 
            {
                // WRITE EXPERIMENT
                this.writeLine("<header>");
                this.writeLine("Name: "+experiment.getName());
                this.writeLine("Database: "+DbTools.getDbName(experiment.getDb())); 
                this.writeLine("Directory: "+experiment.getExpDirname());
                this.writeLine("Groups: "+experiment.getGroupsCount());
                this.writeLine("</header>");
                
                // WRITE DATABASES
                mDbMap=writeExperimentDatabases(experiment);
                // WRITE PTMS
                writeExperimentPTMs(experiment);
                // WRITE ITRAQ
                this.writeExperimentITraq(experiment);
                // WRITE DESCRIPTION
                this.writeDescription(experiment.getDescription());
                // WRITE TOP GROUPS
                this.writeExperimentGroups(experiment);
                // WRITE PROTEIN SEQUENCES
                if (experiment.hasProteinsInfo()) {
                    this.writeProteinsInfo(experiment.getProteinsInfo());
                }
                // FAMILIES
                if (experiment.hasFamilies()) {
                    // The threshold argument passed here is 0.0.
                    MsMsProteinFamilyTools.writeFamilies(this,experiment.getFamilies(),0.0);
                }
            }
            this.writeLine("</experiment>");
            
            // Runs only after the closing tag has been written; if writing fails earlier, the
            // exception skips this call and the experiment's filename is not updated.
            experiment.setFilename(mFilename);
        } catch (IOException ioe) {
            throw new MScanException(ioe.getMessage()); 
        }
    }
    
    
    // PRIVATE METHODS
    private void writeExperimentGroups(Experiment experiment) throws IOException {
        // Groups are written by index, in the experiment's own order, and each one is nested fully
        // inside <groups>.
        this.writeLine("<groups>");
        for (int i=0; i<experiment.getGroupsCount(); i++) {
            this.writeGroup(experiment.getGroup(i));
        }
        this.writeLine("</groups>");
    }
    
    /**
     * Writes an <itraq> block only when the experiment is flagged as iTRAQ, so the config's fields
     * are read only in that case. Each class gets a name, a size and a space-separated channel
     * list that ends with a trailing space; for example, a class array {1, 2} produces "Channels:
     * 1 2 ".
     */
    private void writeExperimentITraq(Experiment experiment) throws IOException {
        iTraqConfig iTraq=null;
        StringBuilder line=null;
        
        iTraq=experiment.getITraqConfig();
        if (experiment.isITraq()) {
            this.writeLine("<itraq>");
            this.writeLine("Channels: "+iTraq.mChannelsCount); 
            this.writeLine("Classes: "+iTraq.mClassesCount);
            this.writeLine("Reference class: "+iTraq.mReferenceClass); 
            // Relies on mClassesCount matching the sizes of mClassNames and mClasses, because both
            // lists are read by the same index.
            for (int i=0; i<iTraq.mClassesCount; i++) {
                 this.writeLine("<class>");
                 {
                    this.writeLine("Name: "+iTraq.mClassNames.get(i));
                    this.writeLine("Size: "+iTraq.mClasses.get(i).length);
                    // WRITE CHANNELS OF CLASS I
                    line=new StringBuilder("Channels: ");
                    for (int j=0; j<iTraq.mClasses.get(i).length; j++) {
                        line.append(iTraq.mClasses.get(i)[j]); line.append(" ");
                    }
                    this.writeLine(line.toString());
                 }
                 this.writeLine("</class>");
            }
            this.writeLine("</itraq>");
        }
    }
    
    /**
     * Collects every PTM the samples use into one set and writes each as a <ptm> block. Variable
     * PTMs come from the symbol map built over all samples. Fixed PTMs come from each sample
     * header and are marked fixed. The set collapses repeats as far as PTM equality allows, and a
     * HashSet gives no fixed order to the blocks.
     */
    private void writeExperimentPTMs(Experiment experiment) throws IOException {
        PTMSymbolsMap ptmsMap=null;
        HashSet<PTM> ptmSet=null;
        PTM copiedPTM=null;
        
        Sample[] samples=experiment.getSamples();
        // The same map is passed to writePTM, so a variable PTM's "Symbol:" line comes from the
        // same map the set was built from.
        ptmsMap=PTMTools.createPtmSymbolsMap(samples);
        
        // WRITE PTMS
        this.writeLine("<ptms>");
        {
            // LOAD ALL PTMS TO A SET
            ptmSet=new HashSet<PTM>(ptmsMap.getPTMsList());
            
            // LOAD FIXED PTMS OF ALL SAMPLES
            for (Sample sample:samples) {
                for (PTM ptm:sample.getHeader().getFixedPTMs()) {
                    // Marks a new PTM object as fixed instead of the one held by the sample
                    // header, so the header's own PTM objects are not modified by this pass.
                    copiedPTM=new PTM(ptm);
                    copiedPTM.setFixed(true);
                    ptmSet.add(copiedPTM);
                }
            }
            
            // WRITE ALL PTMS
            for (PTM ptm:ptmSet) {
                this.writePTM(ptm,ptmsMap);
            }
        } 
        this.writeLine("</ptms>");
    }
    
    /**
     * Writes one <ptm> block. Fixed PTMs carry no "Symbol:" line, because only variable ones are
     * given symbols. Optional names, composition and the Unimod accession appear only when
     * present, and the accession only when it is positive. Sites and neutral losses are
     * comma-joined with no trailing comma; for example, sites S, T and Y become "Sites: S,T,Y".
     */
    private void writePTM(PTM ptm,PTMSymbolsMap ptmsMap) throws IOException {
        StringBuilder line=null;
        
        // WRITE PTM BEGIN
        this.writeLine("<ptm>");
                
        this.writeLine("Name: "+ptm.getName()); 
        this.writeLine("Fixed: "+(ptm.isFixed()?"1":"0"));
        this.writeLine("Error tolerant: "+(ptm.isErrorTolerant()?"1":"0"));
        if (!ptm.isFixed()) {
            this.writeLine("Symbol: "+ptmsMap.getSymbol(ptm));
        }
        if (ptm.getFullName()!=null) {
            this.writeLine("Full Name: "+ptm.getFullName());
        }
        if (ptm.getShortName()!=null) {
            this.writeLine("Short Name: "+ptm.getShortName());
        }
        line=new StringBuilder("Sites: ");
        for (int i=0; i<ptm.getSitesCount(); i++) {
            line.append(ptm.getSite(i));
            if (i<(ptm.getSitesCount()-1)) line.append(",");
        }
        this.writeLine(line.toString());
        // WRITE DELTA MASSES
        this.writeLine("Mono mass: "+ptm.getMonoMass());
        this.writeLine("Avg mass: "+ptm.getAvgMass());
        if (ptm.getComposition()!=null) {
            this.writeLine("Composition: "+ptm.getComposition());
        }
        // WRITE NEUTRAL LOSSES
        if (ptm.getNeutralLosses()!=null) {
            line=new StringBuilder("Neutral losses: ");
            for (int i=0; i<ptm.getNeutralLossesCount(); i++) {
                line.append(ptm.getNeutralLoss(i));
                if (i<(ptm.getNeutralLossesCount()-1)) line.append(",");
            }
            this.writeLine(line.toString());
        }
        if (ptm.getUnimodAcc()>0) {
            this.writeLine("ACC: "+ptm.getUnimodAcc());
        }
        
        // WRITE PTM END
        this.writeLine("</ptm>");
    }
    
    /**
     * Assigns each distinct database an ID in the order it is first met, scanning samples in array
     * order and each header's DBs in order. For example, if sample 0 uses A and B and sample 1
     * uses B and C, the result is A=DB0, B=DB1 and C=DB2, and B's block is written only once.
     * Whether two DB objects count as the same depends on DB's equals and hashCode. The returned
     * map becomes mDbMap.
     */
    private HashMap<DB,String> writeExperimentDatabases(Experiment experiment) throws IOException {
        HashMap<DB,String> dbMap=new HashMap<DB,String>();
        Sample[] samples=null;
        String id=null;
        int counter=0;
        
        samples=experiment.getSamples();
        
        // WRITE DATABASES
        this.writeLine("<databases>");
        for (int i=0; i<samples.length; i++) {
            for (DB db:samples[i].getHeader().getDBs()) {
                if (!dbMap.containsKey(db)) {
                    id="DB"+counter;
                    dbMap.put(db,id);
                    counter++;
                    
                    // WRITE DATABASE
                    this.writeLine("<db>");
                    this.writeLine("ID: "+id);
                    this.writeLine("Name: "+db.getDbName());
                    this.writeLine("Type: "+DbTools.getDbName(db.getDbType()));
                    // Optional string fields are skipped when they are null or empty, and numeric
                    // ones when they are not positive, so a reader must treat a missing key as
                    // unset.
                    if (db.getDbVersion()!=null && db.getDbVersion().length()>0) {
                        this.writeLine("Version: "+db.getDbVersion()); 
                    }
                    if (db.getDbFilename()!=null && db.getDbFilename().length()>0) {
                        this.writeLine("File: "+db.getDbFilename());
                    }
                    if (db.getDbFileFormat()!=null && db.getDbFileFormat().length()>0) {
                        this.writeLine("Format: "+db.getDbFileFormat());
                    }                    
                    if (db.getSequencesCount()>0) {
                        this.writeLine("Sequences: "+db.getSequencesCount());
                    }
                    if (db.getResiduesCount()>0) {
                        this.writeLine("Residues: "+db.getResiduesCount());
                    }
                    if (db.getTaxonomy()!=null && db.getTaxonomy().length()>0) {
                        this.writeLine("Taxonomy: "+db.getTaxonomy());
                    }
                    if (db.getTaxonomyId()>0) {
                        this.writeLine("Taxonomy ID: "+db.getTaxonomyId());
                    }
                    if (db.getTaxonomySequencesCount()>0) {
                        this.writeLine("Taxonomy sequences: "+db.getTaxonomySequencesCount());
                    }
                    // Unlike the optional fields around it, this line is always written.
                    this.writeLine("Target/Decoy: "+db.getTargetDecoy());
                    // "Decoy ACC" is written whenever a decoy prefix is set.
                    if (db.getDecoyId()!=null && db.getDecoyId().length()>0) {
                        this.writeLine("Decoy ACC: "+db.getDecoyId());
                    }
                    if (db.getIdRegExp()!=null && db.getIdRegExp().length()>0) {
                        this.writeLine("ACC regexp: "+db.getIdRegExp());
                    }
                    if (db.getNameRegExp()!=null && db.getNameRegExp().length()>0) {
                        this.writeLine("Name regexp: "+db.getNameRegExp());
                    }
                    this.writeLine("</db>");
                }
            }
        }
        this.writeLine("</databases>");    
        
        return(dbMap);
    }
    
    /**
     * Writes one <group> block made of a header (name, the two pH-range bounds separated by a
     * space, the pH gradient and the sample count), an optional description, and every sample in
     * index order.
     */
    private void writeGroup(SamplesGroup group) throws IOException {
        // WRITE GROUP BEGIN
        this.writeLine("<group>");
        {
            // HEADER
            this.writeLine("<header>"); 
            {
                this.writeLine("Name: "+group.getName());
                this.writeLine("pH range: "+group.getPhRange(0)+" "+group.getPhRange(1));
                this.writeLine("pH gradient: "+group.getPhGradient());
                this.writeLine("Samples: "+group.getSamplesCount());
            }
            this.writeLine("</header>");
            
            // GROUP DESCRIPTION
            this.writeDescription(group.getDescription());
            
            // WRITE SAMPLES
            this.writeLine("<samples>");
            for (int i=0; i<group.getSamplesCount(); i++) {
                this.writeSample(group.getSample(i));
            }
            this.writeLine("</samples>");
        }
        
        // WRITE GROUP END
        this.writeLine("</group>");  
    }
    
    /**
     * Writes one sample block: its header, description, instrument, the subsample headers if the
     * sample was merged, every query, and then every protein that is not NA. It also advances the
     * worker's progress bar for each query written.
     */
    private void writeSample(Sample sample) throws IOException {
        MsMsQuery[] queries=null;
        double sampleProgressStep=0;
        double progressStep=0;
        
        
        // WRITE SAMPLE BEGIN
        this.writeLine("<sample>"); 
        {
             // WRITE SAMPLE HEADER
             this.writeSampleHeader(sample,false);
             // SAMPLE DESCRIPTION
             this.writeDescription(sample.getDescription());
             // WRITE INSTRUMENT
             this.writeInstrument(sample.getHeader().getInstrument());
             
             // SUBSAMPLES
             if (sample.isMerged()) this.writeSampleSubsamples(sample);
             
            // CALCULATE PROGRESSSTEP
            if (mWorker!=null) sampleProgressStep=(mWorker.getMaxProgress()-mWorker.getMinProgress())/(double)mExperiment.getSamplesCount();
            else sampleProgressStep=100/(double)mExperiment.getSamplesCount();
            // The queries count divides as a double, so a count of zero gives an infinite step
            // instead of throwing.
            progressStep=(sampleProgressStep/(double)sample.getQueriesCount());
             
             // WRITE QUERIES
             this.writeLine("<queries>");
             queries=sample.getQueries(); 
             // A null query array still produces an empty <queries></queries> pair, so the block
             // is always present.
             if (queries!=null) {
                 for (int i=0; i<queries.length; i++) {                   
                     this.writeQuery(queries[i]);
                     if (mWorker!=null) mWorker.incrementProgress(progressStep);
                 }
             }
             this.writeLine("</queries>");
             
             // WRITE PROTEINS
             this.writeLine("<proteins>");
             {
                 // Proteins are written in the iteration order of the sample's protein map;
                 // writeProtein itself drops NA hits.
                 for (Iterator<Map.Entry<String,MsMsProteinHit>> proteinsIterator=sample.getProteinsIterator();proteinsIterator.hasNext();) {
                     this.writeProtein(proteinsIterator.next().getValue());
                 }
             }
             this.writeLine("</proteins>"); 
        }
        this.writeLine("</sample>"); 
    }
    
    /**
     * Records how a merged sample was built: the merge type, the number of merged inputs, and a
     * header-only <subsample> block for each input, with no queries or proteins.
     */
    private void writeSampleSubsamples(Sample sample) throws IOException {
        this.writeLine("<subsamples>"); 
        {
            // MERGE TYPE
            this.writeLine("Merge"+
                    ": "+sample.getHeader().getMergeType());
            // NUMBER OF MERGED SAMPLES
            this.writeLine("Subsamples"+": "+
                    sample.getHeader().getMergedCount());

            // WRITE ALL MERGED FILES AS HEADER ONLY
            for (Sample s:sample.getHeader().getMergedList()) {
                this.writeSampleHeader(s,true);
            }
        }
        this.writeLine("</subsamples>");
    }
    
    /**
     * Writes the sample header, wrapped in <header>, or in <subsample> when it describes one input
     * of a merged sample. Null text fields are written as empty values rather than left out, so
     * every key line is present in every header.
     */
    private void writeSampleHeader(Sample sample,boolean subsample) throws IOException {
        MsMsFileHeader header=sample.getHeader();
        StringBuilder str=null;


        this.writeLine(subsample?("<subsample>"):("<header>"));
        this.writeLine("Name" +  ": "+(sample.getName()!=null?sample.getName():""));
        this.writeLine("File" +": "+(header.getFileName()!=null?header.getFileName():""));
        this.writeLine("Search engine" +": "+
                DbEngineScoring.getDbEngineName(header.getDbEngine()));
        this.writeLine("File format" +": "+
                header.getFileFormatName());
        this.writeLine("Data file" +": "+(header.getMsDataFile()!=null?header.getMsDataFile():""));
        this.writeLine("Intermediate file" +": "+(header.getIntermediateFile()!=null?header.getIntermediateFile():""));
        this.writeLine("Search title" +": "+(header.getSearchTitle()!=null?header.getSearchTitle():""));
        this.writeLine("Type of search" +": "+(header.getTypeOfSearch()!=null?header.getTypeOfSearch():""));
        this.writeLine("Error tolerant" +": "+(header.isErrorTolerant()?"1":"0"));
        this.writeLine("Decoy"+": "+header.getDbDecoyType());
        this.writeLine("Percolator"+": "+(header.isPercolated()?"1":"0"));
        this.writeLine("User" +": "+(header.getUser()!=null?header.getUser():""));
        this.writeLine("User mail" +": "+(header.getUserMail()!=null?header.getUserMail():""));
        this.writeLine("Time stamp" +": "+
                MScanSystemTools.formatDate(header.getTimeStamp()));
        this.writeLine("Quantitation" +": "+(header.getQuantitation()!=null?header.getQuantitation():""));
        str=new StringBuilder("Databases"+": ");
        for (DB db:header.getDBs()) {
            // Each DB is written as the ID assigned in the <databases> block, so this method must
            // not run before mDbMap is filled. IDs are space-separated and followed by a trailing
            // space.
            str.append(mDbMap.get(db)+" ");
        }
        this.writeLine(str.toString()); //DBs       
        this.writeLine("Parent mass values" +": "+(header.getParentMassValues()!=null?header.getParentMassValues():""));
        this.writeLine("Fragment mass values" +": "+(header.getFragmentMassValues()!=null?header.getFragmentMassValues():""));
        this.writeLine("Protein mass" +": "+(header.getProteinMass()!=null?header.getProteinMass():""));
        this.writeLine("Parent MMD" +": "+(header.getParentMMDString()));
        this.writeLine("Fragment MMD" +": "+(header.getFragmentMMDString()));
        this.writeLine("Enzyme"+": "+(header.getEnzymeName()!=null?header.getEnzymeName():""));
        // A missed-cleavages value of -1 is written as "0".
        this.writeLine("Missed cleavages"+": "+(header.getMissedCleavages()!=-1?header.getMissedCleavages():"0"));
        this.writeLine("Charges"+": "+(header.getCharges()!=null?header.getCharges():""));
        this.writeLine("Fixed PTMs" +": "+(header.getFixedPTMsString()));
        this.writeLine("Variable PTMs" +": "+(header.getVariablePTMsString()));
        this.writeLine("Rt range"+": "+sample.getRtRange(0)+" "+sample.getRtRange(1));
        this.writeLine("pH range"+": "+sample.getPhRange(0)+" "+sample.getPhRange(1));
        this.writeLine("AP-MS bait"+": "+sample.getApMsBait());
        this.writeLine("Score threshold"+": "+header.getSigThreshold());
        this.writeLine("Significance level"+": "+header.getSigLevel());
        this.writeLine("Queries"+": "+sample.getQueriesCount());
        this.writeLine("Peptides"+": "+sample.getPeptidesCount());
        this.writeLine("Proteins"+": "+sample.getProteinsCount());
        
        // WRITE PARAMS
        this.writeParams(header.getParams());  
        this.writeLine(subsample?("</subsample>"):("</header>"));
    }
    
    /**
     * Writes one <query> block. Its first line holds eleven tab-separated fields: number,
     * subsample, mass, m/z, charge, retention time, scan, candidate count, MHT, MIT, precursor
     * intensity and assignment count. Then come the optional iTRAQ and spectrum lines and one
     * <psm> line per assignment. A null query writes nothing at all.
     */
    private void writeQuery(MsMsQuery query) throws IOException {
        StringBuilder line=null;
        double num=-1.0;

        if (query!=null) {
            this.writeLine("<query>");
            {
                // WRITE QUERY INFO
                line=new StringBuilder("");
                // NR
                line.append(query.getNr());
                line.append("\t");
                // SUBSAMPLE
                line.append(query.getSubSample());
                line.append("\t");
                // MASS
                line.append(query.getMass());
                line.append("\t");
                // MZ
                line.append(query.getMz());
                line.append("\t");
                // CHARGE
                line.append(query.getCharge());
                line.append("\t");
                // RT
                line.append(query.getRt());
                line.append("\t");
                // SCAN
                line.append(query.getScan());
                line.append("\t");
                // CANDIDATES
                line.append(query.getCandidatesCount());
                line.append("\t");
                // MHT
                line.append((num=query.getMHT())==DbEngineScoring.THR_NA?"-":num);
                line.append("\t");
                // MIT
                line.append((num=query.getMIT())==DbEngineScoring.THR_NA?"-":num);
                line.append("\t");
                // PRECIP
                line.append(query.getPrecursorIntensity());
                line.append("\t");
                // ASSIGNMENTS COUNT
                line.append(query.getAssignmentsCount());
                
                this.writeLine(line.toString());
                // WRITE ITRAQ
                this.writeQueryITraq(query);
                // WRITE SPECTRUM
                this.writeQuerySpectrum(query);
                for (MsMsAssignment assignment:query.getAssignmentsList()) {
                    this.writeQueryAssignment(assignment);
                }
            }
            this.writeLine("</query>");
        }
    }
    
    /**
     * Writes the query's reporter intensities on one line between <itraq> tags, tab-separated; a
     * null or empty array writes nothing.
     */
    private void writeQueryITraq(MsMsQuery query) throws IOException {
        StringBuilder line=null;
        double itraq[]=null;
        
        itraq=query.getITraq();
        if (itraq!=null && itraq.length!=0) {
            line=new StringBuilder("<itraq>");
            for (int i=0; i<itraq.length; i++) {
                // ROUND TO 3 DECIMAL PLACES
                line.append(Math.rint(1000*itraq[i])/1000.0);
                if (i<itraq.length-1) {
                    line.append("\t");
                }
            }
            line.append("</itraq>");
            this.writeLine(line.toString());
        }
    }
    
    /**
     * Writes the peak list on a single line between <spectrum> tags, and only when the spectrum
     * exists and has at least one peak. The -1 argument is passed to getPeaksStr as is.
     */
    private void writeQuerySpectrum(MsMsQuery query) throws IOException {
        StringBuilder line=null;
        MsMsSpectrum spectrum=null;
        
        spectrum=query.getSpectrum();
        if (spectrum!=null && spectrum.getPeaksCount()!=0) {
            line=new StringBuilder("<spectrum>");
            line.append(spectrum.getPeaksStr(-1));
            line.append("</spectrum>");
            this.writeLine(line.toString());
        }
    }
    
    /**
     * Writes one PSM as a tab-separated line inside <psm> tags. Its fields are sequence, PTMs,
     * error-tolerant flag, calculated mass, retention time and pI, score, score delta, E-value,
     * q-value, PEP and decoy, followed by the protein list. Each missing value is written as "-",
     * and which sentinel counts as missing differs: -1.0 for RT and pI, DbEngineScoring.NA for the
     * scores.
     */
    private void writeQueryAssignment(MsMsAssignment assignment) throws IOException {
        StringBuilder line=null;
        int proteinsCount=0;
        int positionsCount=0;
        int counter=0;
        int counter2=0;
        double num=0;
        MsMsProteinHit protein=null;
        Vector<AminoAcidSequencePosition> positions=null;

        line=new StringBuilder("<psm>");
        // SEQUENCE
        line.append(assignment.getSequence());
        line.append("\t");
        // PTMS
        if (assignment.isModified()) {
            line.append("0");
            line.append(PTMTools.encodePeptidePTMsString(assignment.getPTMsString()));
            line.append("0");
        } else {
            line.append("-");
        }
        
        line.append("\t");
        // TOLERANCE
        line.append(assignment.isErrorTolerant()?"1":"0");
        line.append("\t");
        // MASS
        line.append(assignment.getCalcMass());
        line.append("\t");
        // RT
        line.append((num=assignment.getCalcRt())==-1.0?"-":num);
        line.append("\t");
        // PI
        line.append((num=assignment.getCalcPi())==-1.0?"-":num);
        line.append("\t");
        // SCORE
        line.append((num=assignment.getScore())==DbEngineScoring.NA?"-":num);
        line.append("\t");
        // SCORE DELTA
        line.append((num=assignment.getScoreDelta())==DbEngineScoring.NA?"-":num);
        line.append("\t");
        // EVALUE
        line.append((num=assignment.getEValue())==DbEngineScoring.NA?"-":num);
        line.append("\t");
        // QVALUE
        line.append((num=assignment.getQValue())==DbEngineScoring.NA?"-":num);
        line.append("\t");
        // PEP
        line.append((num=assignment.getPEP())==DbEngineScoring.NA?"-":num);
        line.append("\t");
        // DECOY
        line.append(assignment.getDecoy());
        line.append("\t");
        
        // PROTEINS PER POSITION
        proteinsCount=assignment.getProteinHitsCount();
        // Each protein is written as its ID, followed for non-NA proteins by ":"-separated
        // positions, with a null position shown as "-". For example, a protein P with positions 12
        // and null gives "P:12:-". Entries are comma-separated.
        for (Map.Entry<MsMsProteinHit,Vector<AminoAcidSequencePosition>> entry:assignment.getPositionsMap().entrySet()) {
            protein=entry.getKey();
            positions=entry.getValue();
            // ID
            line.append(protein.getId());
            if (!protein.isNA()) {
                // POSITIONS
                line.append(":");
                counter2=0;
                positionsCount=positions.size();
                for (AminoAcidSequencePosition aa:positions) {
                    line.append((aa!=null)?aa:"-");
                    if (counter2++<positionsCount-1) line.append(":");
                }
            }
            // PROTEINS SEPARATOR
            if (counter++<proteinsCount-1) line.append(",");
        }
        
        line.append("</psm>");
        this.writeLine(line.toString());
    }
    
    /**
     * Writes one <protein> block for a non-NA hit: a tab-separated line with ID, name, organism,
     * gene, mass, coverage, score and PEP, then optional spectral-count and iTRAQ lines. Null or
     * empty text fields, and scores equal to NA, are written as "-". NA hits write nothing.
     */
    private void writeProtein(MsMsProteinHit protein) throws IOException {
        StringBuilder line=null;
        String str=null;
        
        if (!protein.isNA()) {
            this.writeLine("<protein>");
            {
                // WRITE PROTEIN INFO
                line=new StringBuilder("");
                line.append(protein.getId());
                line.append("\t");
                line.append((str=protein.getName())!=null && str.length()!=0?str:"-");
                line.append("\t");
                line.append((str=protein.getOrganism())!=null && str.length()!=0?str:"-");
                line.append("\t");
                line.append((str=protein.getGene())!=null && str.length()!=0?str:"-");
                line.append("\t");
                line.append(protein.getMass());
                line.append("\t");
                line.append(protein.getCoverage());
                line.append("\t");
                line.append(protein.getScore()==DbEngineScoring.NA?"-":protein.getScore());
                line.append("\t");
                line.append(protein.getPEP()==DbEngineScoring.NA?"-":protein.getPEP());
                this.writeLine(line.toString());
                
                // WRITE PROTEIN SC
                if (protein.getSpectralCount()!=null) {
                    line=new StringBuilder("<sc>");
                    // The spectral count and iTRAQ values are written through their own toString,
                    // so their layout inside the tags comes from those types.
                    line.append(protein.getSpectralCount().toString());
                    line.append("</sc>");
                    this.writeLine(line.toString());
                }

                // WRITE PROTEIN ITRAQ
                if (protein.getITraq()!=null) {
                    line=new StringBuilder("<itraq>");
                    line.append(protein.getITraq().toString());
                    line.append("</itraq>");
                    this.writeLine(line.toString());
                }
            }
            this.writeLine("</protein>");
        }
    }
    
    /**
     * Writes each protein in the info map as a <sequence> block made of two lines: the ID, then
     * the sequence as formatted by AminoAcidSequenceTools. The order follows the HashMap's
     * iteration and is not fixed.
     */
    private void writeProteinsInfo(HashMap<String,Protein> proteinsInfo) throws IOException {
        Iterator<Map.Entry<String,Protein>> iterator=null;
        Protein protein=null;
        
        
        this.writeLine("<sequences>");
        {
	        // WRITE PROTEIN SEQUENCES
	        iterator=proteinsInfo.entrySet().iterator();
	        while (iterator.hasNext()) {
	            this.writeLine("<sequence>");
	            {
		            protein=iterator.next().getValue();
		            // WRITE ID AND SEQUENCE
		            this.writeLine(protein.getId());
		            this.writeLine(AminoAcidSequenceTools.formatSequence(protein.getSequence(),100,false));
	            }
	            this.writeLine("</sequence>");
	        }
        }
        this.writeLine("</sequences>");
    }
    
    /**
     * Writes an <instrument> block with the fragmentation rules string and the internal-mass
     * bounds; a null instrument writes nothing.
     */
    private void writeInstrument(MsMsFragmentation inst) throws IOException {
        MsMsFragmentationRules rules=null;
        
        if (inst!=null) {
            rules=inst.getFragmentationRules();
            
            this.writeLine("<instrument>");
            this.writeLine("Name: "+inst.getName());
            this.writeLine("Rules: "+rules.getRulesStr());
            this.writeLine("MinInternalMass: "+rules.getMinInternalMass());
            this.writeLine("MaxInternalMass: "+rules.getMaxInternalMass());
            this.writeLine("</instrument>");
        }
    }
    
    /**
     * Descriptions that are null or only whitespace are left out; any other description is written
     * untrimmed, even when it spans several lines.
     */
    private void writeDescription(String description) throws IOException {
        if (description!=null && description.trim().length()>0) {
            this.writeLine("<description>");
            this.writeLine(description);
            this.writeLine("</description>");
        }
    }
    
    /**
     * Writes each parameter as a "key=value" line, in the map's iteration order; a null or empty
     * map writes no <params> block at all.
     */
    private void writeParams(Map<String,String> params) throws IOException {
        StringBuilder line=null;
        
        if (params!=null && params.size()>0) {
            this.writeLine("<params>");
            for (Map.Entry<String,String> e:params.entrySet()) {
                line=new StringBuilder(e.getKey());
                line.append("=");
                line.append(e.getValue());
                this.writeLine(line.toString());
            }
            this.writeLine("</params>");
        }
    }
}
