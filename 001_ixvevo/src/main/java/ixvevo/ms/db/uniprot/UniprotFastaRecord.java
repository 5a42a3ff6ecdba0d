/*
 * Parses a UniProt-style FASTA header held in the inherited mDescription into id, accession, name,
 * taxonomy and gene-symbol fields, and rebuilds a header from those fields. parseDescription runs
 * each private parser in turn on the same description string. createDescription goes the other
 * way, writing only the five fields back, so any OX, PE and SV parts of the original header are
 * not carried into a rebuilt one.
 */
package ixvevo.ms.db.uniprot;

import java.io.Serializable;

import ixvevo.ms.db.DbTools;
import ixvevo.ms.db.io.fasta.FastaRecord;

/**
 * The Class UniprotFastaRecord.
 */
public final class UniprotFastaRecord extends FastaRecord implements Serializable {

    private static final long serialVersionUID = -2003672056492480354L;

    /** The Constant UNIPROT_REGEXPR_ID. */
    public static final String UNIPROT_REGEXPR_ID = "sp\\|([^\\|]*)";

    /** The Constant UNIPROT_REGEXPR_NAME. */
    public static final String UNIPROT_REGEXPR_NAME = "[^ ]* (.*)";

    /**
     * Instantiates a new uniprot fasta record.
     *
     * @param description the description
     */
    public UniprotFastaRecord(String description) {
        super(description);
        // Sets the inherited database code to 2, the same value createDescription passes to
        // DbTools.getFastaId when it writes the header prefix.
        mDb = 2;
    }

    /**
     * Instantiates a new uniprot fasta record.
     *
     * @param record the record
     */
    public UniprotFastaRecord(FastaRecord record) {
        super(record);
        mDb = 2;
    }

    /*
     * (non-Javadoc)
     * @see ixvevo.ms.db.io.fasta.FastaRecord#parseDescription()
     */
    @Override
    protected void parseDescription() {
        // With no description every field keeps its current value. For ">sp|P69905|HBA_HUMAN
        // Hemoglobin subunit alpha OS=Homo sapiens OX=9606 GN=HBA1 PE=1 SV=2" the parsers yield id
        // P69905, acc HBA_HUMAN, name "Hemoglobin subunit alpha", taxonomy "Homo sapiens" and
        // symbol HBA1.
        if (mDescription != null) {
            mId = parseId();
            mAcc = parseAcc();
            mName = parseName();
            mTaxonomy = parseTaxonomy();
            mSymbol = parseGene();
        }
    }

    /*
     * (non-Javadoc)
     * @see ixvevo.ms.db.io.fasta.FastaRecord#createDescription()
     */
    @Override
    protected void createDescription() {
        StringBuffer description = null;
        // A header is only built when an id is present; otherwise mDescription is left unchanged.
        if ((mId != null) && (mId.length() != 0)) {
            description = new StringBuffer(">");
            description.append(DbTools.getFastaId(2));
            description.append(mId);
            if ((mAcc != null) && (mAcc.length() > 0)) {
                description.append("|");
                description.append(mAcc);
            }
            if ((mName != null) && (mName.length() > 0)) {
                description.append(" ");
                description.append(mName);
            }
            if ((mTaxonomy != null) && (mTaxonomy.length() > 0)) {
                description.append(" OS=");
                description.append(mTaxonomy);
            }
            if ((mSymbol != null) && (mSymbol.length() > 0)) {
                description.append(" GN=");
                description.append(mSymbol);
            }
            mDescription = description.toString();
        }
    }

    /**
     * Parses the id.
     *
     * @return the string
     */
    private String parseId() {
        String id = null;
        int index1 = 0, index2 = 0;
        // "sp|" is searched before "tr|", and the 3 skips the marker itself.
        if (((index1 = mDescription.indexOf("sp|")) != -1)
                || ((index1 = mDescription.indexOf("tr|")) != -1)) {
            if ((index2 = mDescription.indexOf("|", index1 + 3)) != -1) {
                id = mDescription.substring(index1 + 3, index2);
            } else {
                id = mDescription.substring(index1 + 3);
            }
        } else if ((index1 = mDescription.indexOf("|")) != -1) {
            // Without a marker the id runs from the second character, past the leading '>', up to
            // the first pipe, or to the end when there is no pipe.
            id = mDescription.substring(1, index1);
        } else {
            id = mDescription.substring(1);
        }
        return id;
    }

    /**
     * Parses the acc.
     *
     * @return the string
     */
    private String parseAcc() {
        String acc = null;
        int index1 = 0, index2 = 0;
        // The accession is the text after the last pipe, up to the next space; it stays null when
        // the pipe is the final character or no space follows it.
        if (((index1 = mDescription.lastIndexOf("|")) != -1)
                && (index1 < mDescription.length() - 1)) {
            if ((index2 = mDescription.indexOf(" ", index1 + 1)) > index1) {
                acc = mDescription.substring(index1 + 1, index2);
            }
        }
        return acc;
    }

    /**
     * Parses the name.
     *
     * @return the string
     */
    private String parseName() {
        String name = null;
        int index = 0;
        if (((index = mDescription.indexOf(" ")) != -1)
                && (index < (mDescription.length() - 1))) {
            // The name starts after the first space, and each marker below cuts it at its own
            // position, so whichever marker appears earliest wins.
            name = mDescription.substring(index + 1).trim();
            // Skip :
            // " SV="
            if ((index = name.indexOf(" SV=")) != -1) {
                name = name.substring(0, index);
            }
            // PE=
            if ((index = name.indexOf(" PE=")) != -1) {
                name = name.substring(0, index);
            }
            // GN=
            if ((index = name.indexOf(" GN=")) != -1) {
                name = name.substring(0, index);
            }
            // OS=
            if ((index = name.indexOf(" OS=")) != -1) {
                name = name.substring(0, index);
            }
            // OX=
            if ((index = name.indexOf(" OX=")) != -1) {
                name = name.substring(0, index);
            }
            // Leading token containing an early underscore is dropped
            if (((index = name.indexOf("_")) <= 6) && (index > 0)) {
                if ((index = name.indexOf(" ")) > 6) {
                    name = name.substring(index + 1);
                }
            }
        }
        return name;
    }

    /**
     * Parses the taxonomy.
     *
     * @return the string
     */
    private String parseTaxonomy() {
        String taxonomy = null;
        int index = -1;
        if ((index = mDescription.indexOf(" OS=")) != -1) {
            taxonomy = mDescription.substring(index + 4);
            // OX=
            if ((index = taxonomy.indexOf(" OX=")) != -1) {
                taxonomy = taxonomy.substring(0, index);
            } // GN=
            else if ((index = taxonomy.indexOf(" GN=")) != -1) {
                taxonomy = taxonomy.substring(0, index);
            } // PE=
            else if ((index = taxonomy.indexOf(" PE=")) != -1) {
                taxonomy = taxonomy.substring(0, index);
            } // SV=
            else if ((index = taxonomy.indexOf(" SV=")) != -1) {
                taxonomy = taxonomy.substring(0, index);
            }
        }
        return taxonomy;
    }

    /**
     * Parses the gene.
     *
     * @return the string
     */
    private String parseGene() {
        String geneName = null;
        int index = -1;
        if ((index = mDescription.indexOf(" GN=")) != -1) {
            geneName = mDescription.substring(index + 4);
            // PE=
            if ((index = geneName.indexOf(" PE=")) != -1) {
                geneName = geneName.substring(0, index);
            } // SV=
            else if ((index = geneName.indexOf(" SV=")) != -1) {
                geneName = geneName.substring(0, index);
            }
            // Only the first word is kept, so "HBA1 PE=1" first loses " PE=1" and would also stop
            // at any later space.
            if ((index = geneName.indexOf(" ")) != -1) {
                geneName = geneName.substring(0, index);
            }
        }
        return geneName;
    }
}
