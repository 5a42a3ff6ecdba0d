/*
 * Writes every assignment of every non-null query in a sample as one tab-separated line to a text
 * file, replacing any earlier content. Each line has sixteen columns: query number, decoy flag,
 * sequence, protein ids, charge, m/z, mass, mass delta, retention time in seconds and precursor
 * intensity, followed by score, score delta, MIT, MHT, e-value and q-value. No header line is
 * written.
 */
package tests;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

class FDRFileWriter {
    private String mFilename = null;

    public FDRFileWriter(String filename) {
        mFilename = filename;
    }

    /**
     * The file is opened anew on each call without append, so writing a second sample with the
     * same instance overwrites the first.
     */
    public void writeSample(Sample sample) throws IOException {
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(mFilename));

            for (MsMsQuery query : sample.getQueries()) {
                if (query != null) {
                    for (MsMsAssignment assignment : query.getAssignmentsList()) {
                        StringBuilder line = new StringBuilder();

                        line.append(query.getNr());
                        line.append("\t");

                        // Decoy codes map 1 to D, 0 to T and 2 to T/D; any other value is written
                        // as a dash.
                        if (assignment.getDecoy() == 1) {
                            line.append("D");
                        } else if (assignment.getDecoy() == 0) {
                            line.append("T");
                        } else if (assignment.getDecoy() == 2) {
                            line.append("T/D");
                        } else {
                            line.append("-");
                        }
                        line.append("\t");


                        line.append(assignment.getSequence());
                        line.append("\t");

                        // Each id is followed by a semicolon, so two hits give "P1;P2;" and no
                        // hits leave the column empty.
                        for (MsMsProteinHit p : assignment.getProteinHits()) {
                            line.append(p.getId());
                            line.append(";");
                        }
                        line.append("\t");

                        line.append(query.getCharge());
                        line.append("\t");

                        line.append(query.getMz());
                        line.append("\t");

                        line.append(query.getMass());
                        line.append("\t");

                        // Assignments marked NA get a dash instead of a mass delta, and their
                        // calculated mass is not read.
                        if (!assignment.isNA()) {
                            line.append(MassTools.getDelta(query.getMass(), assignment.getCalcMass()));
                        } else {
                            line.append("-");
                        }
                        line.append("\t");

                        line.append(query.getRtInSec());
                        line.append("\t");

                        line.append(query.getPrecursorIntensity());
                        line.append("\t");

                        if (!assignment.isNA()) {
                            line.append(assignment.getScore());
                            line.append("\t");

                            line.append(assignment.getScoreDelta());
                            line.append("\t");

                            line.append(query.getMIT());
                            line.append("\t");

                            line.append(query.getMHT());
                            line.append("\t");

                            line.append(assignment.getEValue());
                            line.append("\t");

                            line.append(assignment.getQValue());
                        } else {
                            // Six dashes fill the six score columns, so NA lines keep the same
                            // column count as scored ones.
                            line.append("-\t-\t-\t-\t-\t-");
                        }

                        writer.write(line.toString());
                        writer.newLine();
                    }
                }
            }
        } finally {
            // writer stays null if opening the file throws; close also flushes the buffered lines
            // to disk.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
