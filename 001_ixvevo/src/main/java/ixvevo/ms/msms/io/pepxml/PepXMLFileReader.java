/*
 * Loads a pepXML file into the reader's list of MS/MS queries. readFile opens the file and reports
 * progress when a worker is attached. It then fills a new vector through a PepXMLParser, rejects a
 * file that yields no queries, and stores the result with setQueries, updateQueries and
 * updateMerged, in that order. readLine hands line reading to the base class with fixed arguments.
 */
package ixvevo.ms.msms.io.pepxml;

import java.io.IOException;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

/**
 * The PepXMLFileReader reads pepXML files.
 */
public class PepXMLFileReader extends MsMsFileReader {

    /**
     * Class constructor.
     * @param filename String
     * @param scanConfig MsMsScanConfig
     * @throws MScanException
     */
    public PepXMLFileReader(String filename,
                            MsMsScanConfig scanConfig) throws MScanException {
        super(MsMsFileTools.getFileFormat(17),
              filename, scanConfig);
    }

    public void readFile() throws MScanException {
        Vector<MsMsQuery> queries = null;

        openFile();
        if (mWorker != null) {
            mWorker.mProgress = mMinWorkerProgress;
            mWorker.updateProgress("Loading pepXML file...",
                                   (int) mWorker.mProgress);
        }
        try {
            // Initial capacity is 300 queries, and each growth adds 100, so a 450-query file
            // resizes twice.
            queries = new Vector<MsMsQuery> (100 * 3, 100);
            PepXMLParser parser = new PepXMLParser(this, queries);
            parser.readFile("pep XML");
            // A file without any spectrum_query element fails here, so setQueries never receives
            // an empty list.
            if (queries == null || queries.size() == 0) {
                throw new MScanException("pepXML file error (no queries in file " +
                                         mFilename + ").");
            }
            setQueries(queries);
            updateQueries();
            updateMerged();
        }
        catch (MScanException mte) {
            throw mte;
        }
        finally {
            // Runs whether parsing succeeds or throws, so the file is closed on both paths.
            closeFile();
        }
    }

    public String readLine() throws IOException {
        return super.readLine(true, 0.95);
    }

}
