/*
 * A SAX handler that turns pepXML start tags into MsMsQuery objects appended to the vector the
 * reader passed in. All work happens in startElement, because endElement is empty. Context passes
 * between elements through shared fields: spectrum_query sets currentQuery, search_hit adds an
 * assignment to it and sets currentAssignment, and search_score writes scores onto that
 * assignment. The code therefore relies on search_hit nesting inside a spectrum_query and
 * search_score inside a search_hit. An earlier msms_run_summary whose raw file exists sets
 * mzXMLParser, and from then on each query also gets its peaks.
 */
package ixvevo.ms.msms.io.pepxml;

import java.io.File;
import java.util.Vector;

import ixvevo.io.MScanXMLFileReaderSAX;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

import org.systemsbiology.jrap.stax.MSXMLParser;
import org.systemsbiology.jrap.stax.Scan;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The PepXMLParser parses pepXML files.
 */
class PepXMLParser extends MScanXMLFileReaderSAX {

    private PepXMLFileReader mReader = null;
    /**
     * The vector is shared with the reader, which reads it once parsing ends; the parser only
     * appends to it.
     */
    private Vector<MsMsQuery> queries = null;
    /**
     * Holds the latest spectrum_query, so later search_hit elements attach to the most recent
     * query.
     */
    private MsMsQuery currentQuery = null;
    private MsMsAssignment currentAssignment = null;
    /**
     * Stays null unless a run summary points at an existing raw file; while it is null, queries
     * get no spectrum.
     */
    private MSXMLParser mzXMLParser = null;


    public PepXMLParser(PepXMLFileReader reader,
                        Vector<MsMsQuery> queries) {
        super(reader.getPath(), false);
        mReader = reader;
        this.queries = queries;
    }


    /**
     * {@inheritDoc}
     */
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) throws SAXException {
        String value;
        String filename;
        String extension;
        double[] mz;
        float[] intensity;
        MsMsSpectrum spectrum;
        Scan scan;
        File f;
        MsMsProteinHit protein;

        if (qName.equals("msms_run_summary")) {

            // msms_run_summary
            if ((filename = attributes.getValue("base_name")) != null &&
                (extension = attributes.getValue("raw_data")) != null) {
                // The path joins base_name and raw_data directly, so "run1" and ".mzXML" give
                // "run1.mzXML". A relative result resolves against the working directory.
                f = new File(filename + extension);
                if (f.exists()) {
                    mzXMLParser = new MSXMLParser(filename + extension);
                }
            }
        }
        else if (qName.equals("spectrum_query")) {

            // spectrum_query
            currentQuery = new MsMsQuery(queries.size() + 1);
            // The query number is one-based and taken from the vector size before this add, so the
            // third query gets number 3.
            queries.add(currentQuery);
            if ((value = attributes.getValue("assumed_charge")) != null) {
                // The charge is set before the mass so that the m/z computed from the neutral mass
                // uses this query's charge. Without assumed_charge, the query's default charge is
                // used.
                currentQuery.setCharge(Integer.parseInt(value));
            }
            if ((value = attributes.getValue("precursor_neutral_mass")) != null) {
                currentQuery.setMass(Double.parseDouble(value));
                currentQuery.setMz(MassTools.getMz(Double.parseDouble(value),
                                                    currentQuery.getCharge()));
            }
            if ((value = attributes.getValue("retention_time_sec")) != null) {
                currentQuery.setRtInSec((float) Double.parseDouble(value));
            }

            // if the raw data file referenced by the run summary exists,
            // the spectrum can be loaded immediately
            if (mzXMLParser != null) {
                if ((value = attributes.getValue("start_scan")) != null) {
                     // Reads the scan numbered by start_scan. Row 0 of the mass-intensity list
                     // holds m/z values and row 1 the matching intensities, which are narrowed to
                     // float below.
                     scan = mzXMLParser.rap(Integer.parseInt(value));
                     mz = scan.getMassIntensityList()[0];
                     intensity = new float[mz.length];
                     for (int i = 0; i < intensity.length; i++) {
                         intensity[i] = (float) scan.getMassIntensityList()[1][i];
                     }
                     spectrum = new MsMsSpectrum();
                     spectrum.setPeaks(mz, intensity);
                     currentQuery.setSpectrum(spectrum);
                 }
            }
        }
        else if (qName.equals("search_hit")) {

            // search_hit
            currentAssignment = new MsMsAssignment("", "");
            // The assignment starts with empty strings and is filled from the attributes that
            // follow. Any later search_score elements update this object.
            currentQuery.addAssignment(currentAssignment, true);
            if ((value = attributes.getValue("peptide")) != null) {
                currentAssignment.setSequence(value);
            }
            if ((value = attributes.getValue("protein")) != null) {
                if (value.contains("DECOY")) {
                    // Only the first "DECOY" is renamed, so "DECOY_P1" becomes "RS_P1".
                    value = value.replaceFirst("DECOY", "RS");
                }
                protein = new MsMsProteinHit(value);
                currentAssignment.addProteinHit(protein, null, null);
            }
        }
        else if (qName.equals("search_score")) {

            // search_score
            if ((value = attributes.getValue("name")) != null) {
                // Only xcorr becomes the score and deltacn the score delta; other score names are
                // ignored.
                if (value.equals("xcorr")) {
                    currentAssignment.
                        setScore(Double.parseDouble(attributes.getValue("value")));
                }
                else if (value.equals("deltacn")) {
                    currentAssignment.
                        setScoreDelta(Double.parseDouble(attributes.getValue("value")));
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

}
