/*
 * Parses a line-based experiment file, format revision 2, into an Experiment object graph: groups
 * of samples, each sample with its header, queries (peptide assignments, iTraq values, spectra)
 * and protein hits. The parent reader calls readFormatInfo and readExperiment. readExperiment
 * hands each opening tag to a nested reader, which consumes lines up to its matching closing tag,
 * so all methods advance one shared line stream. The database, PTM and PTM-symbol maps built from
 * the experiment-level sections are kept in fields and looked up by id when sample headers list
 * databases and PTMs, so those sections must come before the groups. Most fields are "Key: value"
 * lines whose value starts two characters past the first colon.
 */
package ixvevo.ms.exp.io;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.db.DB;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.ElementsComposition;
import ixvevo.ms.mass.NeutralLoss;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMMap;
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
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.itraq.iTraqConfig;
import ixvevo.ms.quantitation.itraq.iTraqResult;
import ixvevo.ms.quantitation.sc.SpectralCountResult;
import ixvevo.system.MScanSystemTools;

/**
 * Reader of experiment files, format version 2.
 *
 */
public final class ExpV2FileReader extends ExpFileReader {
   /**
    * Database descriptors keyed by the ID written in each <db> block; readExperimentDatabases
    * fills it and readSampleHeader looks up each whitespace-separated token of a "Databases:" line
    * here.
    */
   private HashMap<String, DB> mDbMap;
   /**
    * PTMs keyed by PTM name, built from the <ptms> section; readSampleHeader looks up each
    * comma-separated fixed or variable PTM name here.
    */
   private HashMap<String, PTM> mPtmMap;
   /**
    * Created once per reader and shared: readPTM records each PTM's symbol character in it, and
    * every sample header that lists variable PTMs is given this same instance.
    */
   private PTMSymbolsMap mPtmSymbolsMap;


   /**
    * Create reader.
    *
    * @param  filename name of the input file
    * @throws MScanException if the reader cannot be created
    */
   public ExpV2FileReader(final String filename) throws MScanException {
      // The parent reader supplies the line stream, the mConfig format settings and the mWarnings
      // list that the methods below rely on.
      super(filename, 1);

      // Both maps stay null until readExperiment meets their sections, so sample headers that
      // reference databases or PTMs depend on those sections appearing first.
      mDbMap = null;
      mPtmMap = null;
      mPtmSymbolsMap = new PTMSymbolsMap();
   }


   /**
    * {@inheritDoc}
    */
   @Override
   protected boolean readFormatInfo() throws IOException,
                                             NumberFormatException {
      // The block counts as valid only if a "version:" line is seen before </format>; creator and
      // rtinseconds are optional.
      boolean valid = false;
      String line = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</format>")) {
            break;
         }

         if (line.startsWith("version:")) {
            // The value starts two characters past the colon, skipping ": ". For "version: 2.1"
            // the parsed revision is 2.1, which later makes readProtein read the optional score
            // and PEP columns and makes readParams split on "=" rather than ":".
            mConfig.mFileFormatRev =
               Double.parseDouble(line.substring(line.indexOf(":")+2));
            valid = true;
         } else if (line.startsWith("creator:")) {
            mConfig.mCreator = line.substring(line.indexOf(":")+2);
         } else if (line.startsWith("rtinseconds:")) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // including "1", yields false.
            mConfig.mRtInSeconds =
               Boolean.parseBoolean(line.substring(line.indexOf(":")+2));
         }
      }

      return valid;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   protected Experiment readExperiment() throws IOException,
                                                NumberFormatException,
                                                IndexOutOfBoundsException,
                                                ParseException {
      // The name starts empty and is replaced when the <header> section supplies a "Name:" line.
      Experiment exp = new Experiment("");
      String line = null;

      // mFilename is inherited from the parent reader, so the experiment records the path this
      // reader was opened on.
      exp.setFilename(mFilename);

      // Tag tests here use indexOf rather than startsWith, so an opening tag is found even after
      // leading indentation; the nested readers, which mostly use startsWith, need their keys at
      // the line start.
      while ((line = readLine()) != null) {
         if (line.startsWith("</experiment>")) {
            break;
         }

         // Header, description, iTraq and PTM tags are separate checks. Each nested reader
         // consumes its whole section before returning, so any one line triggers at most one
         // reader in practice.
         if (line.indexOf("<header>") != -1) {
            readExperimentHeader(exp);
         }

         if (line.indexOf("<description>") != -1) {
            exp.setDescription(readDescription());
         }

         if (line.indexOf("<itraq>") != -1) {
            readExperimentITraq(exp);
         }

         if (line.indexOf("<ptms>") != -1) {
            // The result replaces the field rather than merging, so a second <ptms> section would
            // discard PTMs from the first; the shared symbols map keeps accumulating.
            mPtmMap = readExperimentPTMs(mPtmSymbolsMap);
         }

         if (line.indexOf("<databases>") != -1) {
            // The database map must be filled before <groups>, because sample headers resolve
            // their "Databases:" ids against mDbMap while the groups are read.
            mDbMap = readExperimentDatabases();
         } else if (line.indexOf("<groups>") != -1) {
            readExperimentGroups(exp);
         } else if (line.indexOf("<sequences>") != -1) {
            readExperimentSequences(exp);
         } else if (line.indexOf("<families>") != -1) {
            // Families are read after the sequences only if they appear later in the file; this
            // loop just dispatches in file order.
            readExperimentFamilies(exp);
         }
      }

      return exp;
   }


   /**
    * Read experiment header.
    *
    * @param  exp the experiment to save info to
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readExperimentHeader(final Experiment exp) throws IOException,
                                                                  NumberFormatException {
      String line = null;
      int groups = -1;

      while ((line = readLine()) != null) {
         if (line.startsWith("</header>")) {
            break;
         }

         // Unrecognised keys inside the header are skipped, and the loop ends at </header> or at
         // end of stream.
         if (line.startsWith("Name:")) {
            exp.setName(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Database:")) {
            // The database text is mapped to an index through DbTools.getDbIndex, the same
            // conversion used for the "Type:" line of each <db> block.
            exp.setDb(DbTools.getDbIndex(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Directory:")) {
            exp.setExpDirName(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Groups:")) {
            // A non-integer value here throws NumberFormatException, which leaves readExperiment
            // and aborts the whole read.
            groups = Integer.parseInt(line.substring(line.indexOf(":")+2));
         }
      }
   }


   /**
    * Read experiment iTraq.
    *
    * @param  exp the experiment to save info to
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readExperimentITraq(final Experiment exp) throws IOException,
                                                                 NumberFormatException {
      String line = null;
      iTraqConfig config = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</itraq>")) {
            break;
         }

         if (line.startsWith("Channels:")) {
            // The "Channels:" line creates the config and attaches it to the experiment. The
            // "Classes:", "Reference class:" and <class> branches all write into this same object,
            // so the file must give "Channels:" before them.
            config = new iTraqConfig(
               Integer.parseInt(line.substring(line.indexOf(":")+2)));
            exp.setITraqConfig(config);
         } else if (line.startsWith("Classes:")) {
            config.mClassesCount =
               Integer.parseInt(line.substring(line.indexOf(":")+2));
            // Both vectors get the class count as initial capacity but start empty; each <class>
            // block appends one name and one channel array.
            config.mClasses = new Vector<int[]> (config.mClassesCount);
            config.mClassNames = new Vector<String> (config.mClassesCount);
         } else if (line.startsWith("Reference class:")) {
            config.mReferenceClass =
               Integer.parseInt(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("<class>")) {
            // readITraqClass consumes lines up to </class>, so the next line seen here follows
            // that block.
            readITraqClass(config);
         }
      }
   }


   /**
    * Read iTraq class.
    *
    * @param config iTraq config where to save info
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readITraqClass(final iTraqConfig config) throws IOException,
                                                                NumberFormatException {
      String line = null;
      StringTokenizer tokens = null;
      int[] classInfo = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</class>")) {
            break;
         }

         // Name and Size append to two parallel vectors, so class i's name and channel array share
         // index i only if every class block has both lines.
         if (line.startsWith("Name:")) {
            config.mClassNames.add(line.substring(line.indexOf(":")+2));
         }

         if (line.startsWith("Size:")) {
            // "Size:" allocates the channel array and appends it at once; the following
            // "Channels:" line fills that same array in place. For "Size: 2" then "Channels: 114
            // 115" the stored array is {114, 115}.
            classInfo = new int[
               Integer.parseInt(line.substring(line.indexOf(":")+2))];
            config.mClasses.add(classInfo);
         }

         if (line.startsWith("Channels:")) {
            tokens = new StringTokenizer(line.substring(line.indexOf(":")+2));

            // Exactly classInfo.length tokens are consumed. Extra tokens are ignored, and too few
            // make StringTokenizer throw NoSuchElementException.
            for (int t = 0; t < classInfo.length; t++) {
               classInfo[t] = Integer.parseInt(tokens.nextToken());
            }
         }
      }
   }


   /**
    * Read experiment databases.
    *
    * @return databases map
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private HashMap<String, DB> readExperimentDatabases() throws IOException,
                                                                NumberFormatException {
      String line = null;
      // A fresh map is built per <databases> section; readDatabase adds one entry for each <db>
      // block it reads.
      HashMap<String, DB> dbMap = new HashMap<String, DB> ();

      while ((line = readLine()) != null) {
         if (line.startsWith("</databases>")) {
            break;
         }

         if (line.startsWith("<db>")) {
            readDatabase(dbMap);
         }
      }

      return dbMap;
   }


   /**
    * Read database and save it in DB hash.
    *
    * @param dbMap the DB hash where to store the new database
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readDatabase(final HashMap<String, DB> dbMap) throws IOException,
                                                                     NumberFormatException {
      // One DB object is filled per block. It is put in the map as soon as its ID line is read,
      // and later lines still change it because the map holds the same reference.
      DB db = new DB(0);
      String line = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</db>")) {
            break;
         }

         if (line.startsWith("ID:")) {
            // The ID check is a separate if, not part of the chain below, so a block with two ID
            // lines registers the same object under both keys.
            dbMap.put(line.substring(line.indexOf(":")+2), db);
         }

         if (line.startsWith("Type:")) {
            // Type is stored as an index obtained from DbTools.getDbIndex, not as the raw text.
            db.setDbType(DbTools.getDbIndex(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Name:")) {
            db.setDbName(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Version:")) {
            db.setDbVersion(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("File:")) {
            db.setDbFilename(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Format:")) {
            db.setDbFileFormat(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Sequences:")) {
            // Sequence and residue counts are parsed as long, so values above the int range are
            // accepted.
            db.setSequencesCount(Long.parseLong(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Residues:")) {
            db.setResiduesCount(
               Long.parseLong(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Taxonomy:")) {
            // The prefixes include the colon, so "Taxonomy:" does not match "Taxonomy ID:" or
            // "Taxonomy sequences:" lines, and "Name:" does not match "Name regexp:"; the chain
            // order therefore does not matter here.
            db.setTaxonomy(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Taxonomy ID:")) {
            db.setTaxonomyId(
               Long.parseLong(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Taxonomy sequences:")) {
            db.setTaxonomySequencesCount(Long.parseLong(
                  line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Target/Decoy:")) {
            // Target/Decoy is kept as an integer code exactly as written in the file.
            db.setTargetDecoy(
               Integer.parseInt(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Decoy ACC:")) {
            db.setDecoyId(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("ACC regexp:")) {
            db.setIdRegExp(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Name regexp:")) {
            db.setNameRegExp(line.substring(line.indexOf(":")+2));
         }
      }
   }


   /**
    * Read experiment PTMs.
    *
    * @param ptmSymbolsMap here PTMs symbols should be stored
    * @return PTM map
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private HashMap<String, PTM> readExperimentPTMs(
      final PTMSymbolsMap ptmSymbolsMap) throws IOException,
                                                NumberFormatException {
      String line = null;
      // A fresh map is built per <ptms> section; each <ptm> block adds or overwrites one entry
      // keyed by the PTM name.
      HashMap<String, PTM> ptmMap = new HashMap<String, PTM> ();

      while ((line = readLine()) != null) {
         if (line.startsWith("</ptms>")) {
            break;
         }

         if (line.indexOf("<ptm>") != -1) {
            readPTM(ptmMap, ptmSymbolsMap);
         }
      }

      return ptmMap;
   }


   /**
    * Read PTM info and save it in PTM map.
    *
    * @param  ptmMap the PTM map where to store the new PTM
    * @param ptmSymbolsMap here PTMs symbols should be stored
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readPTM(final HashMap<String, PTM> ptmMap,
                        final PTMSymbolsMap ptmSymbolsMap) throws IOException,
                                                                  NumberFormatException {
      PTM ptm = null;
      String line = null;
      // save marks a PTM not found in PTMMap. Only such PTMs take their definition lines (names,
      // sites, masses, composition, neutral losses, accession) from the file; a known PTM keeps
      // its registry definition and takes only its fixed and error-tolerant flags and symbol from
      // here.
      boolean save = false;
      StringTokenizer tokens = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</ptm>")) {
            break;
         }

         if (line.startsWith("Name:")) {
            line = line.substring(line.indexOf(":")+2);

            // When PTMMap knows the name, a new PTM is built from the registry entry, so the
            // setFixed and setErrorTolerant calls below act on this new instance, not on the
            // registry object.
            if ((ptm = PTMMap.getPTM(line)) != null) {
               ptm = new PTM(ptm);
            } else {
               ptm = new PTM(line);
               save = true;
            }

            // The PTM is registered before its other lines are read and is then changed in place.
            // Every other branch dereferences ptm, so "Name:" must be the block's first recognised
            // line.
            ptmMap.put(ptm.getName(), ptm);
         } else if (line.startsWith("Fixed:")) {
            line = line.substring(line.indexOf(":")+2);
            // Only the integer 1 means true; any other integer means false, and non-numeric text
            // throws NumberFormatException.
            ptm.setFixed((Integer.parseInt(line) == 1));
         } else if (line.startsWith("Error tolerant:")) {
            line = line.substring(line.indexOf(":")+2);
            ptm.setErrorTolerant((Integer.parseInt(line) == 1));
         } else if (line.startsWith("Symbol:")) {
            // Only the first character of the value is stored; for "Symbol: *" the symbol is '*'.
            // An empty value makes charAt throw StringIndexOutOfBoundsException.
            ptmSymbolsMap.put(ptm,
               Character.valueOf(line.substring(line.indexOf(":")+2).charAt(0)));
         } else if (save && line.startsWith("Full Name:")) {
            ptm.setFullName(line.substring(line.indexOf(":")+2));
         } else if (save && line.startsWith("Short Name:")) {
            ptm.setShortName(line.substring(line.indexOf(":")+2));
         } else if (save && line.startsWith("Sites:")) {
            // Sites are split on commas only, so any spaces around a site stay in the token passed
            // to addSite.
            tokens = new StringTokenizer(line.substring(line.indexOf(":")+2),
               ",");

            while (tokens.hasMoreTokens()) {
               ptm.addSite(tokens.nextToken(), true);
            }
         } else if (save && line.startsWith("Mono mass:")) {
            ptm.setMonoMass(Double.parseDouble(
                  line.substring(line.indexOf(":")+2)));
         } else if (save && line.startsWith("Avg mass:")) {
            ptm.setAvgMass(Double.parseDouble(
                  line.substring(line.indexOf(":")+2)));
         } else if (save && line.startsWith("Composition:")) {
            // The composition text is turned into an element composition by
            // ElementsComposition.parseComposition.
            ptm.setComposition(
               ElementsComposition.parseComposition(
                  line.substring(line.indexOf(":")+2)));
         } else if (save && line.startsWith("Neutral losses:")) {
            // Neutral losses are comma-separated, and each token is parsed on its own by
            // NeutralLoss.parseNeutralLoss, in file order.
            tokens = new StringTokenizer(line.substring(line.indexOf(":")+2),
               ",");

            while (tokens.hasMoreTokens()) {
               ptm.addNeutralLoss(
                  NeutralLoss.parseNeutralLoss(tokens.nextToken()));
            }
         } else if (save && line.startsWith("ACC:")) {
            // The accession is parsed as an int, so a non-numeric value throws
            // NumberFormatException.
            ptm.setUnimodAcc(Integer.parseInt(line.substring(line.indexOf(":")+2)));
         }
      }
   }


   /**
    * Read experiment groups.
    *
    * @param  exp the experiment to save info to
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readExperimentGroups(final Experiment exp) throws IOException,
                                                                  NumberFormatException,
                                                                  IndexOutOfBoundsException,
                                                                  ParseException {
      String line = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</groups>")) {
            break;
         }

         if (line.indexOf("<group>") != -1) {
            // Each <group> block yields one SamplesGroup, appended in file order.
            exp.addGroup(readGroup());
         }
      }
   }


   /**
    * Read experiment sequences.
    *
    * @param  exp related experiment
    * @throws  IOException if I/O error occurs
    */
   private void readExperimentSequences(final Experiment exp) throws IOException {
      // The expected layout is <sequence>, one line with the protein id, body lines, then
      // </sequence>. For the lines "<sequence>", "P1", "MKT", "LLV", "</sequence>" the protein P1
      // gets the sequence "MKTLLV", since body lines are joined with no separator.
      Protein protein = null;
      String line = null;
      StringBuilder sequence = null;
      HashMap<String, Protein> proteinsHash = new HashMap<String, Protein> ();

      while ((line = readLine()) != null) {
         if (line.startsWith("</sequences>")) {
            break;
         }

         if (line.startsWith("<sequence>")) {
            if ((line = readLine()) != null) {
               protein = new Protein();
               protein.setId(line);
               // A repeated id replaces the earlier Protein in the hash, so only the last block
               // for an id survives.
               proteinsHash.put(protein.getId(), protein);

               sequence = new StringBuilder("");

               while ((line = readLine()) != null) {
                  if (line.startsWith("</sequence>")) {
                     break;
                  }

                  sequence.append(line);
               }

               // An empty body leaves the protein's sequence unset, while the protein itself stays
               // in the hash.
               if (sequence.length() > 0) {
                  protein.setSequence(sequence.toString());
               }
            }
         }
      }

      // The experiment's protein info is replaced by this hash even when the section held no
      // sequences.
      exp.setProteinsInfo(proteinsHash);
   }


   /**
    * Read experiment families.
    *
    * @param exp related experiment
    * @throws  IOException if I/O error occurs
    */
   private void readExperimentFamilies(final Experiment exp) throws IOException {
      // This reader itself is passed in, so MsMsProteinFamilyTools.readFamilies pulls the family
      // lines from the same stream and leaves it positioned after them.
      exp.setFamilies(MsMsProteinFamilyTools.readFamilies(this, 0.));
   }


   /**
    * Read sample group.
    *
    * @return sample group readed
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private SamplesGroup readGroup() throws IOException, NumberFormatException,
                                           IndexOutOfBoundsException,
                                           ParseException {
      // The name starts empty and is set by the group's <header> block.
      SamplesGroup group = new SamplesGroup("");
      String line = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</group>")) {
            break;
         }

         // The header check is its own if; readGroupHeader consumes through </header> before the
         // description and samples checks run on later lines.
         if (line.startsWith("<header>")) {
            readGroupHeader(group);
         }

         if (line.startsWith("<description>")) {
            group.setDescription(readDescription());
         } else if (line.startsWith("<samples>")) {
            readGroupSamples(group);
         }
      }

      return group;
   }


   /**
    * Read group header: name, pH range, pH gradient and samples count.
    *
    * @param group sample group related to samples
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readGroupHeader(final SamplesGroup group) throws IOException,
                                                                 NumberFormatException {
      String line = null;
      StringTokenizer tokens = null;
      int samples = -1;

      while ((line = readLine()) != null) {
         if (line.startsWith("</header>")) {
            break;
         }

         if (line.startsWith("Name:")) {
            group.setName(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("pH range:")) {
            tokens = new StringTokenizer(line.substring(line.indexOf(":")+2));

            // The range is applied only when exactly two whitespace-separated numbers follow. "pH
            // range: 3 10" sets 3 and 10, while one or three numbers leave the group's range
            // unchanged. Unlike sample headers, the values are not clamped.
            if (tokens.countTokens() == 2) {
               group.setPhRange(0, Double.parseDouble(tokens.nextToken()));
               group.setPhRange(1, Double.parseDouble(tokens.nextToken()));
            }
         } else if (line.startsWith("pH gradient:")) {
            // The gradient is stored as an integer.
            group.setPhGradient(
               Integer.parseInt(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Samples:")) {
            samples = Integer.parseInt(line.substring(line.indexOf(":")+2));
         }
      }
   }


   /**
    * Read sample group samples.
    *
    * @param  group related samples group
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readGroupSamples(final SamplesGroup group) throws IOException,
                                                                  NumberFormatException,
                                                                  IndexOutOfBoundsException,
                                                                  ParseException {
      String line = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</samples>")) {
            break;
         }

         if (line.startsWith("<sample>")) {
            // Each <sample> block becomes one Sample appended to the group in file order.
            group.addSample(readSample());
         }
      }
   }


   /**
    * Read sample including list of queries with their identified peptide, if any.
    *
    * @return sample
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private Sample readSample() throws IOException, NumberFormatException,
                                      IndexOutOfBoundsException,
                                      ParseException {
      Sample sample = new Sample("");
      String line = null;
      MsMsProteinHit proteinHit = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</sample>")) {
            break;
         }

         if (line.startsWith("<header>")) {
            // The sample header is read with subsample false, so its "Queries:" line allocates the
            // query array that readSampleQueries later fills by query number.
            readSampleHeader(sample, false);
         }

         if (line.startsWith("<description>")) {
            sample.setDescription(readDescription());
         } else if (line.startsWith("<instrument>")) {
            // readSampleHeader's "Instrument:" line also sets the header instrument; whichever of
            // the two comes later in the file wins.
            sample.getHeader().setInstrument(readInstrument());
         } else if (line.startsWith("<subsamples>")) {
            readSampleSubsamples(sample);
         } else if (line.startsWith("<queries>")) {
            // Queries are stored at index number minus one in the array sized by the header's
            // "Queries:" count, so the header must come first; a number beyond that count throws
            // ArrayIndexOutOfBoundsException.
            readSampleQueries(sample);
         } else if (line.startsWith("<proteins>")) {
            readSampleProteins(sample);

            // ensure the N/A protein exists for unassigned queries
            proteinHit = new MsMsProteinHit("N/A");

            // The N/A hit is put only when absent, so an N/A entry already in the map keeps its
            // data; readProtein never fills an N/A entry itself.
            if (sample.getProtein(proteinHit) == null) {
               sample.getProteins().put(proteinHit.getId(), proteinHit);
            }
         }
      }

      return sample;
   }


   /**
    * Read header info of a sample or a sub-sample.
    *
    * @param  sample the sample to save info to
    * @param  subsample true if the sample is a sub-sample
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readSampleHeader(final Sample sample,
                                 final boolean subsample) throws IOException,
                                                                 NumberFormatException,
                                                                 ParseException {
      String line = null;
      MsMsFileHeader header = null;
      StringTokenizer tokens = null;
      int queries = 0;

      // The header object is fetched once and updated in place, so nothing needs to be set back on
      // the sample.
      header = sample.getHeader();

      while ((line = readLine()) != null) {
         // Stopping at either closing tag lets the same method read a sample's <header> block and
         // a whole <subsample> block.
         if (line.startsWith("</header>") || line.startsWith("</subsample>")) {
            break;
         }

         // "Name:" sets the sample's name, not a header field; "Rt range:", "pH range:" and "AP-MS
         // bait:" likewise go to the sample.
         if (line.startsWith("Name:")) {
            sample.setName(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("File:")) {
            header.setFileName(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("File format:")) {
            header.setFileFormat(
               MsMsFileTools.getFileFormat(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Data file:")) {
            header.setMsDataFile(line.substring(line.indexOf(":")+2));
         }

         if (line.startsWith("Error tolerant:")) {
            // Only the exact text "1" counts as error tolerant; "true" or "01" give false.
            header.setErrorTolerant(
               line.substring(line.indexOf(":")+2).equals("1"));
         }

         if (line.startsWith("Decoy:")) {
            // The decoy type is kept as the integer written in the file.
            header.setDbDecoyType(Integer.parseInt(
                  line.substring(line.indexOf(":")+2)));
         }

         if (line.startsWith("Percolator:")) {
            header.setPercolated(line.substring(line.indexOf(":")+2).equals("1"));
         } else if (line.startsWith("Search title:")) {
            header.setSearchTitle(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Intermediate file:")) {
            header.setIntermediateFile(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Instrument:")) {
            header.setInstrument(
               new MsMsFragmentation(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Type of search:")) {
            header.setTypeOfSearch(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Databases:")) {
            // Database ids are whitespace-separated and resolved through mDbMap, which must
            // already hold the <databases> section; an id missing from the map passes null to
            // addDB.
            tokens = new StringTokenizer(line.substring(line.indexOf(":")+2));

            while (tokens.hasMoreTokens()) {
               header.addDB(mDbMap.get(tokens.nextToken()));
            }
         } else if (line.startsWith("User:")) {
            header.setUser(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("User mail:")) {
            header.setUserMail(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Time stamp:")) {
            // Dates are parsed by MScanSystemTools.parseDate, whose ParseException propagates out
            // of this method.
            header.setTimeStamp(
               MScanSystemTools.parseDate(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Quantitation:")) {
            header.setQuantitation(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Fragment mass values:")) {
            header.setFragmentMassValues(
               line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Parent mass values:")) {
            header.setParentMassValues(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Protein mass:")) {
            header.setProteinMass(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Parent MMD:")) {
            header.setParentMMD(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Fragment MMD")) {
            // This prefix has no colon, so the value still starts two characters after the first
            // colon in the line.
            header.setFragmentMMD(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Enzyme:")) {
            header.setEnzymeName(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Missed cleavages:")) {
            header.setMissedCleavages(
               Integer.parseInt(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Charges:")) {
            header.setCharges(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Fixed PTMs:")) {
            line = line.substring(line.indexOf(":")+2);
            // PTM names are split on commas only, so names may contain spaces; each is resolved
            // through mPtmMap, which must already hold the <ptms> section.
            tokens = new StringTokenizer(line, ",");

            while (tokens.hasMoreTokens()) {
               header.addFixedPTM(mPtmMap.get(tokens.nextToken()));
            }
         } else if (line.startsWith("Variable PTMs:")) {
            line = line.substring(line.indexOf(":")+2);
            tokens = new StringTokenizer(line, ",");

            while (tokens.hasMoreTokens()) {
               header.addVariablePTM(mPtmMap.get(tokens.nextToken()));
            }

            // After the variable PTMs are added, the header gets the shared symbols map built by
            // readPTM, the same instance for every sample.
            header.setVariablePTMsMap(mPtmSymbolsMap);
         } else if (line.startsWith("Rt range:")) {
            line = line.substring(line.indexOf(":")+2);
            tokens = new StringTokenizer(line);

            // At least two numbers are needed; any beyond the first two are ignored and the values
            // are stored unclamped.
            if (tokens.countTokens() >= 2) {
               sample.setRtRange(0, Double.parseDouble(tokens.nextToken()));
               sample.setRtRange(1, Double.parseDouble(tokens.nextToken()));
            }
         } else if (line.startsWith("pH range:")) {
            tokens = new StringTokenizer(line.substring(line.indexOf(":")+2));

            if (tokens.countTokens() >= 2) {
               // pH range is clamped to 0-14
               sample.setPhRange(0,
                  Math.max(Double.parseDouble(tokens.nextToken()), 0.0));
               // For "pH range: -0.5 15.2" the stored range is 0.0 to 14.0. The lower value is
               // only raised to 0 and the upper only lowered to 14; the two are not compared with
               // each other.
               sample.setPhRange(1,
                  Math.min(Double.parseDouble(tokens.nextToken()), 14.0));
            }
         } else if (line.startsWith("AP-MS bait:")) {
            sample.setApMsBait(line.substring(line.indexOf(":")+2));
         } else if (line.startsWith("Score threshold:")) {
            header.setSigThreshold(
               Double.parseDouble(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("Significance level:")) {
            header.setSigLevel(
               Double.parseDouble(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("<params>")) {
            header.setParams(readParams());
         } else if (line.startsWith("Queries:")) {
            // A positive count gives a top-level sample a new array of that length, filled later
            // by readSampleQueries; a subsample only records the count. Zero or a negative count
            // changes nothing.
            if ((queries = Integer.parseInt(line.substring(line.indexOf(":")+2))) > 0) {
               if (!subsample) {
                  sample.setQueries(new MsMsQuery[queries], false);
               } else {
                  sample.setQueriesCount(queries);
               }
            }
         }
      }
   }


   /**
    * Read SUB samples of a merged sample.
    *
    * @param  sample merged sample
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readSampleSubsamples(final Sample sample) throws IOException,
                                                                 NumberFormatException,
                                                                 IndexOutOfBoundsException,
                                                                 ParseException {
      String line = null;
      // Merge stays -1 when the block has no "Merge:" line, and that value is passed on as is.
      int merge = -1;
      Vector<Sample> subsamples = new Vector<Sample> ();

      while ((line = readLine()) != null) {
         if (line.startsWith("</subsamples>")) {
            break;
         }

         if (line.startsWith("Merge:")) {
            merge = Integer.parseInt(line.substring(line.indexOf(":")+2));
         }

         if (line.startsWith("<subsample>")) {
            // Each subsample is built from the merged sample and then parsed with subsample true,
            // so its "Queries:" line records a count instead of allocating an array.
            Sample subsample = new Sample(sample);
            readSampleHeader(subsample, true);
            subsamples.add(subsample);
         }
      }

      // The list and merge value go to the merged sample's header once </subsamples> is reached,
      // even when the list is empty.
      sample.getHeader().setMergedList(subsamples, merge);
   }


   /**
    * Read sample/subsample queries.
    *
    * @param  sample related sample
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readSampleQueries(final Sample sample) throws IOException,
                                                              NumberFormatException,
                                                              IndexOutOfBoundsException {
      String line = null;
      MsMsQuery query = null;
      MsMsQuery[] queries = null;

      // This is the array allocated by readSampleHeader; it is filled in place, so entries whose
      // queries are absent stay null.
      queries = sample.getQueries();

      while ((line = readLine()) != null) {
         if (line.startsWith("</queries>")) {
            break;
         }

         if (line.startsWith("<query>")) {
            if ((query = readQuery()) != null) {
               query.setSample(sample);
               // Query numbers are one-based: query 1 lands at index 0. A number of 0 or above the
               // array length throws ArrayIndexOutOfBoundsException, which this method declares.
               queries[query.getNr()-1] = query;
            }
         }
      }

      // The filled array is handed back to the sample only after all query blocks are read.
      sample.setQueries(queries, true);
   }


   /**
    * Read query including its assignments, iTraq data and spectrum.
    *
    * @return query read
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private MsMsQuery readQuery() throws IOException, NumberFormatException,
                                        IndexOutOfBoundsException {
      MsMsQuery query = null;
      String line = null;
      String str = null;
      StringTokenizer token = null;
      MsMsAssignment assig = null;
      int m = 0;

      // query common info
      if ((line = readLine()) != null) {
         query = new MsMsQuery();
         token = new StringTokenizer(line, "\t");

         query.setNr(Integer.parseInt(token.nextToken()));
         query.setSubSample(Integer.parseInt(token.nextToken()));
         query.setMass(Double.parseDouble(token.nextToken()));
         query.setMz(Double.parseDouble(token.nextToken()));
         // The charge is parsed as a byte, so a value outside -128 to 127 throws
         // NumberFormatException.
         query.setCharge(Byte.parseByte(token.nextToken()));
         // The retention time is rounded to two decimals: 12.3456 becomes 1234.56, rounds to 1235,
         // and is stored as 12.35.
         query.setRt(Math.round(100.*Double.parseDouble(token.nextToken()))/100.);
         query.setScan(Integer.parseInt(token.nextToken()));
         query.setCandidatesCount(Integer.parseInt(token.nextToken()));
         str = token.nextToken();
         // "-" in either threshold column maps to DbEngineScoring.THR_NA instead of being parsed.
         query.setMHT(str.equals("-") ? DbEngineScoring.THR_NA : Double.parseDouble(str));
         str = token.nextToken();
         query.setMIT(str.equals("-") ? DbEngineScoring.THR_NA : Double.parseDouble(str));
         query.setPrecursorIntensity(Double.parseDouble(token.nextToken()));
         m = Integer.parseInt(token.nextToken());
      }

      // read assignments, iTraq and spectrum lines
      while ((line = readLine()) != null) {
         if (line.startsWith("</query>")) {
            break;
         }

         // PSM and iTraq entries form one chain and the spectrum is a separate check; each of
         // these records fits on a single line that carries its own closing tag.
         if (line.startsWith("<psm>")) {
            if ((assig = readQueryAssignment(line)) != null) {
               query.addAssignment(assig, false);
            }
         } else if (line.startsWith("<itraq>")) {
            readQueryITraq(line, query);
         }

         if (line.startsWith("<spectrum>")) {
            readQuerySpectrum(line, query);
         }
      }

      return query;
   }


   /**
    * Read query assignment.
    *
    * @param  line line with assignment info
    * @return assignment read
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private MsMsAssignment readQueryAssignment(final String line) throws IOException,
                                                                        NumberFormatException {
      MsMsAssignment assig = null;
      StringTokenizer token = null;
      String sequence = null,
             str = null;

      // substring(5, length-6) drops the five characters of "<psm>" and the six of "</psm>", so
      // the closing tag must end this same line; the fields between are tab-separated.
      token = new StringTokenizer(line.substring(5, line.length()-6), "\t");

      sequence = token.nextToken();
      str = token.nextToken();
      // A PTM column of length one means the peptide has no PTMs. Otherwise the first and last
      // characters are dropped before decoding, so a five-character value passes its three inner
      // characters to PTMTools.decodePeptidePTMsString.
      assig = new MsMsAssignment(sequence, (str.length() == 1) ? null :
            PTMTools.decodePeptidePTMsString(str.substring(1, str.length()-1)));
      assig.setErrorTolerant((Integer.parseInt(token.nextToken()) == 1));
      assig.setCalcMass(Double.parseDouble(token.nextToken()));
      str = token.nextToken();
      // For calculated RT and pI, "-" becomes -1, while the score-like columns below use
      // DbEngineScoring.NA for "-".
      assig.setCalcRt(str.equals("-") ? -1 : Double.parseDouble(str));
      str = token.nextToken();
      assig.setCalcPi(str.equals("-") ? -1 : Double.parseDouble(str));
      str = token.nextToken();
      assig.setScore(str.equals("-") ? DbEngineScoring.NA : Double.parseDouble(str));
      str = token.nextToken();
      assig.setScoreDelta(str.equals("-") ? DbEngineScoring.NA : Double.parseDouble(str));
      str = token.nextToken();
      assig.setEValue(str.equals("-") ? DbEngineScoring.NA : Double.parseDouble(str));
      str = token.nextToken();
      assig.setQValue(str.equals("-") ? DbEngineScoring.NA : Double.parseDouble(str));
      str = token.nextToken();
      assig.setPEP(str.equals("-") ? DbEngineScoring.NA : Double.parseDouble(str));
      // The decoy flag is stored as the integer given, not reduced to a boolean.
      assig.setDecoy(Integer.parseInt(token.nextToken()));

      // The last column lists the assignment's proteins; any columns after it are ignored.
      readAssignmentProteins(token.nextToken(), assig);

      return assig;
   }


   /**
    * Read query assignment proteins.
    *
    * @param  line        line with assignment proteins info
    * @param  assignment  the assignment to read the proteins for
    */
   private void readAssignmentProteins(final String line,
                                       final MsMsAssignment assignment) {
      StringTokenizer token = null,
                      token2 = null;
      MsMsProteinHit proteinHit = null;
      Vector<AminoAcidSequencePosition> positions = null;
      String str = null;
      AminoAcidSequencePosition position = null;

      // Entries are comma-separated. Each entry is split on ":" into a protein id followed by zero
      // or more position tokens.
      token = new StringTokenizer(line, ",");

      while (token.hasMoreTokens()) {
         token2 = new StringTokenizer(token.nextToken(), ":");
         proteinHit = new MsMsProteinHit(token2.nextToken());

         if (!proteinHit.isNA()) {
            // The list gets one slot for each remaining token. An entry with an id, one position
            // token and then "-" yields a two-element list whose second element is null.
            positions = new Vector<AminoAcidSequencePosition> (token2.countTokens());

            // one entry per position token, "-" gives a null position
            while (token2.hasMoreTokens()) {
               str = token2.nextToken();
               position = str.equals("-") ? null : AminoAcidSequencePosition.parsePosition(str);
               positions.add(position);
            }

            assignment.setProteinHit(proteinHit, positions);
         } else {
            // An N/A hit gets no position list and is added with a single null position through
            // addProteinHit, not setProteinHit.
            assignment.addProteinHit(proteinHit, (AminoAcidSequencePosition)null);
         }
      }

   }


   /**
    * Read query iTraq data.
    *
    * @param  line      line with iTraq info
    * @param  query     query to set iTraq for
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readQueryITraq(final String line,
                               final MsMsQuery query) throws IOException,
                                                             NumberFormatException,
                                                             IndexOutOfBoundsException {
      StringTokenizer token = null;
      int channels = -1;
      double[] itraq = null;

      // substring(7, length-8) drops "<itraq>" and "</itraq>"; the tab-separated values between
      // are taken one per channel.
      token = new StringTokenizer(line.substring(7, line.length()-8), "\t");

      // The channel count comes from the line itself, not from the experiment's iTraq config; an
      // empty payload leaves the query without iTraq values.
      if ((channels = token.countTokens()) > 0) {
         itraq = new double[channels];

         for (int c = 0; c < channels; c++) {
            itraq[c] = Double.parseDouble(token.nextToken());
         }

         query.setITraq(itraq);
      }
   }


   /**
    * Read query spectrum.
    *
    * @param  line      line with spectrum data
    * @param  query     query to set spectrum for
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readQuerySpectrum(final String line,
                                  final MsMsQuery query) throws IOException,
                                                                NumberFormatException,
                                                                IndexOutOfBoundsException {
      String token = null;
      StringTokenizer tmp = null;
      int index = -1,
          peaks = -1;
      double[] mz = null;
      float[] intensity = null;

      // substring(10, length-11) drops "<spectrum>" and "</spectrum>"; the peaks between are
      // comma-separated "mz:intensity" pairs.
      tmp = new StringTokenizer(line.substring(10, line.length()-11), ",");

      if ((peaks = tmp.countTokens()) > 0) {
         mz = new double[peaks];
         intensity = new float[peaks];

         for (int p = 0; p < peaks; p++) {
            token = tmp.nextToken();

            // "100.1:50,200.2:75" gives m/z {100.1, 200.2} and intensities {50, 75}. A token with
            // no colon leaves both arrays at 0 for that peak.
            if ((index = token.indexOf(":")) != -1) {
               mz[p] = Double.parseDouble(token.substring(0, index));
               intensity[p] = Float.parseFloat(token.substring(index+1));
            }
         }

         // A spectrum is set only when at least one peak token exists.
         query.setSpectrum(new MsMsSpectrum(mz, intensity));
      }
   }


   /**
    * Read proteins of a sample/subsample.
    *
    * @param sample related sample
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private void readSampleProteins(final Sample sample) throws IOException,
                                                               NumberFormatException {
      String line = null;
      LinkedHashMap<String, MsMsProteinHit> proteinsHash = null;

      // The sample's own map is filled in place, so protein data lands directly in the sample.
      proteinsHash = sample.getProteins();

      while ((line = readLine()) != null) {
         if (line.startsWith("</proteins>")) {
            break;
         }

         if (line.startsWith("<protein>")) {
            readProtein(proteinsHash, sample);
         }
      }
   }


   /**
    * Read single protein info.
    *
    * @param proteinsHash hash where save the new protein
    * @param sample       related sample
    * @return protein info
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private MsMsProteinHit readProtein(final LinkedHashMap<String, MsMsProteinHit> proteinsHash,
                                      final Sample sample) throws IOException,
                                                                  NumberFormatException {
      MsMsProteinHit prot = null;
      String line = null,
             s = null,
             id = null;
      StringTokenizer tmp = null;
      SpectralCountResult sc = null;
      iTraqResult itraq = null;

      // The first line after <protein> holds tab-separated id, name, organism and gene, where "-"
      // gives an empty string, then mass and coverage, and from revision 2.1 an optional score and
      // PEP.
      if ((line = readLine()) != null) {
         tmp = new StringTokenizer(line, "\t");

         id = tmp.nextToken();

         // the N/A protein is skipped here
         if (!id.equals("N/A")) {
            // Only hits already in the sample's map are filled. For an N/A or unknown id, the
            // block's remaining lines are left to readSampleProteins, which skips them until the
            // next <protein> or </proteins>.
            if ((prot = proteinsHash.get(id)) != null) {
               s = tmp.nextToken();
               prot.setName(s.equals("-") ? "" : s);
               s = tmp.nextToken();
               prot.setOrganism(s.equals("-") ? "" : s);
               s = tmp.nextToken();
               prot.setGene(s.equals("-") ? "" : s);
               prot.setMass(Double.parseDouble(tmp.nextToken()));
               prot.setCoverage(Float.parseFloat(tmp.nextToken()));

               // At revision 2.1 or later, score and PEP are each read only when a token remains,
               // so a line with just one of them still parses; "-" maps to DbEngineScoring.NA.
               if (mConfig.mFileFormatRev >= 2.1) {
                  if (tmp.hasMoreTokens()) {
                     s = tmp.nextToken();
                     prot.setScore(s.equals("-") ? DbEngineScoring.NA : Double.parseDouble(s));
                  }

                  if (tmp.hasMoreTokens()) {
                     s = tmp.nextToken();
                     prot.setPEP(s.equals("-") ? DbEngineScoring.NA : Double.parseDouble(s));
                  }
               }

            // read spectral count and iTraq info
               while ((line = readLine()) != null) {
                  if (line.startsWith("</protein>")) {
                     break;
                  }

                  if (line.startsWith("<sc>")) {
                     // substring(4, length-5) drops "<sc>" and "</sc>"; a null parse result leaves
                     // any earlier spectral count unchanged.
                     if ((sc = SpectralCountResult.parseResultString(
                              line.substring(4, line.length()-5))) != null) {
                        prot.setSpectralCount(sc);
                     }
                  } else if (line.startsWith("<itraq>")) {
                     // substring(7, length-8) drops "<itraq>" and "</itraq>"; as with spectral
                     // counts, a null result is ignored.
                     if ((itraq = iTraqResult.parseResultString(
                              line.substring(7, line.length()-8))) != null) {
                        prot.setITraq(itraq);
                     }
                  }
               }
            } else {
               mWarnings.add("WARNING: missing protein " + id + " in sample " +
                  sample.getName() + ")");
            }
         }
      }

      // The result is null for N/A, for an unknown id or when the stream ends early;
      // readSampleProteins ignores the return value.
      return prot;
   }


   /**
    * Read description text.
    *
    * @return description text
    * @throws  IOException if I/O error occurs
    */
   private String readDescription() throws IOException {
      StringBuilder description = new StringBuilder("");
      String line = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</description>")) {
            break;
         }

         // Carriage returns and line feeds are removed, then exactly one line feed is added per
         // line. The lines "a" and "b" become "a\nb" once the last break is dropped, and an empty
         // block gives "".
         line = line.replace("\r", "");
         description.append(line.replace("\n", ""));
         description.append("\n");
      }

      // drop the trailing line break
      if (description.length() > 0) {
         description.setLength(description.length()-1);
      }
      return description.toString();
   }


   /**
    * Read parameters section including search parameters.
    *
    * @return parameters info
    * @throws  IOException if I/O error occurs
    */
   private Map<String, String> readParams() throws IOException {
      // A LinkedHashMap keeps parameters in file order; a repeated key keeps its first position
      // but takes the last value.
      LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
      String line = null;
      StringTokenizer tokens = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</params>")) {
            break;
         }

         // The separator is ":" only when the revision is exactly 2.0; every other revision,
         // including 2.1, uses "=".
         tokens = new StringTokenizer(line, (mConfig.mFileFormatRev == 2.0) ? ":" : "=");

         // StringTokenizer skips empty tokens, so "key=" yields one token and an empty value, and
         // "key==v" yields two tokens, key "key" and value "v". With three or more tokens,
         // "url=a=b" gives key "url" and value "a=b".
         if (tokens.countTokens() == 1) {
            params.put(tokens.nextToken(), "");
         } else if (tokens.countTokens() == 2) {
            params.put(tokens.nextToken(), tokens.nextToken());
         } else {
            // With three or more tokens, the value is everything after the first separator.
            params.put(tokens.nextToken(), line.substring(
               line.indexOf((mConfig.mFileFormatRev == 2.0) ? ":" : "=")+1));
         }
      }

      return params;
   }


   /**
    * Read instrument object, along with its fragmentation rules if available.
    *
    * @return instrument object
    * @throws  IOException if I/O error occurs
    * @throws NumberFormatException if error in numbers when reading
    */
   private MsMsFragmentation readInstrument() throws IOException,
                                                     NumberFormatException {
      MsMsFragmentation instr = null;
      MsMsFragmentationRules rules = null;
      String line = null;

      while ((line = readLine()) != null) {
         if (line.startsWith("</instrument>")) {
            break;
         }

         if (line.startsWith("Name:")) {
            // The name is trimmed before the instrument is built. The rules object comes from this
            // new instrument, and later Rules, MinInternalMass and MaxInternalMass lines change it
            // in place, so "Name:" must come first.
            instr = new MsMsFragmentation(
               line.substring(line.indexOf(":")+2).trim());
            rules = instr.getFragmentationRules();
         } else if (line.startsWith("Rules:")) {
            line = line.substring(line.indexOf(":")+2);
            // The rules text is passed unparsed to setRules; any interpretation happens inside
            // MsMsFragmentationRules.
            rules.setRules(line);
         } else if (line.startsWith("MinInternalMass:")) {
            rules.setMinInternalMass(
               Double.parseDouble(line.substring(line.indexOf(":")+2)));
         } else if (line.startsWith("MaxInternalMass:")) {
            rules.setMaxInternalMass(
               Double.parseDouble(line.substring(line.indexOf(":")+2)));
         }
      }

      // The result is null when the block has no "Name:" line; readSample then sets a null
      // instrument on the header.
      return instr;
   }
}
