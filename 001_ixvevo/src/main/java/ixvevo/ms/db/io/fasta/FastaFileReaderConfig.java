/*
 * Holds the settings the FASTA readers consult: the mDb selector, the regular expressions passed
 * to DbTools.createFastaRecord for ids and names, an organism pattern, and an ordered list of
 * filters applied to each parsed record.
 */
package ixvevo.ms.db.io.fasta;

import java.util.ArrayList;
import java.util.List;

import ixvevo.ms.db.io.fasta.filters.FastaFilter;
import ixvevo.ms.db.io.fasta.filters.FastaOrganismFilter;

public class FastaFileReaderConfig {
    
    public int mDb                    = 0;
    
    /**
     * For ">sp|P1 Foo bar", this pattern's first group matches "sp", the text after '>' up to the
     * first '|' or space. The name pattern's group matches "Foo bar", everything after the first
     * space.
     */
    private String mIdRegExp      = ">([^\\| ]*)";
    private String mNameRegExp    = "[^ ]* (.*)";
    private String mOrganismRegExp = null;
    
    public List<FastaFilter> mFilters = null;
    
    public FastaFileReaderConfig() {
        
    }
    
    public FastaFileReaderConfig(int db) {
        mDb = db;
    }
    
    
    public int getDb() {
        return mDb;
    }
    
    public String getIdRegExp() {
        return mIdRegExp;
    }
    
    public String getNameRegExp() {
        return mNameRegExp;
    }
    
    public String getOrganismRegExp() {
        return mOrganismRegExp;
    }
    
    public List<FastaFilter> getFilters() {
        return mFilters;
    }
    
    
    public void setDb(int db) {
        mDb = db;
    }
    
    public void setIdRegExp(String idRegExp) {
        mIdRegExp = idRegExp;
    }
    
    public void setNameRegExp(String nameRegExp) {
        mNameRegExp = nameRegExp;
    }
    
    public void setOrganismRegExp(String organismRegExp) {
        mOrganismRegExp = organismRegExp;
    }
    
    /**
     * Adds a FastaOrganismFilter to the existing filters rather than replacing them.
     */
    public void setOrganism(String organism) {
        addFilter(new FastaOrganismFilter(organism));
    }
    
    public void setFilters(List<FastaFilter> filters) {
        mFilters = filters;
    }
    
    /**
     * Null filters are ignored, and the list is created on first use.
     */
    public void addFilter(FastaFilter filter) {
        if (filter != null) {
            
            if (mFilters == null) {
                mFilters = new ArrayList<FastaFilter>();
            }
            
            mFilters.add(filter);
        }
    }
    
    /**
     * A null list makes the readers skip filtering, so every record is accepted.
     */
    public void clearFilters() {
        mFilters = null;
    }
}
