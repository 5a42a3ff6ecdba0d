/*
 * Describes one sequence database as a serializable bean. It holds the id, the type index and its
 * type name, name, version, file and format, id and name patterns, taxonomy, sequence and residue
 * counts, and the target/decoy setting. The type name is derived from the type index through
 * DbTools.getDbName in the constructor and in setDbType, so the two stay in step unless
 * setDbTypeName is called directly. setParameters fills the object from configuration keys under
 * "db.", and getDbString, getTaxonomyString, toString and toHtmlString render it as text or HTML.
 * equals and hashCode use the same set of fields and leave out the three counts.
 */
package ixvevo.ms.db;

import java.io.Serializable;

import ixvevo.common.MScanParameters;
import ixvevo.system.MScanSystemTools;

public class DB implements Serializable {
	
	
	/**
	 * Fixed stream id: changing it makes DB objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 8665990146453505159L;

	/**
	 * mDbId stays -1 until setDbId is called; mDbType is the index that DbTools.getDbName turns
	 * into mDbTypeName.
	 */
	private int 
		mDbId = -1,
		mDbType = 0;
	
	/**
	 * The type name initializer runs with type 0 before any constructor body, and each constructor
	 * then recomputes it for the real type. The pattern and taxonomy fields start as null, so the
	 * display methods test them for null.
	 */
	private String 
		mDbName = "",
		mDbTypeName = DbTools.getDbName(mDbType),
		mDbVersion = "",
		mDbFilename = "",
		mDbFileFormat = "FASTA",
		mIdRegExp = null,
		mNameRegExp = null,
		mTaxonomy = null,
		mDecoyId = "";
	
	/**
	 * A value of -1 marks a count as unknown. getDbString and getTaxonomyString print a count only
	 * when it is above zero, but toHtmlString prints the sequence and residue counts as they are,
	 * so -1 can appear there.
	 */
	private long 
		mTaxonomyId = -1,
		mSequencesCount = -1,
		mResiduesCount = -1,
	 	mTaxonomySequencesCount = -1;
	
	/**
	 * setParameters sets this to -1 for "db.decoy" = "t", to -2 for "d", and to 0 for anything
	 * else.
	 */
	private int mTargetDecoy = 0;

	/**
	 * Copied, hashed and compared like the other fields; no setter is shown, so it keeps its value
	 * of 0 except through the copy constructor.
	 */
	private int mRandomization = 0;
	
	
	
	public DB(int db) {
		mDbType = db;
		mDbTypeName = DbTools.getDbName(mDbType);
	}

	
	/**
	 * Chains to DB(int) so the type name is derived before the name and version are set.
	 */
	public DB(int db, String name, String version) {
		this(db);
		mDbName = name;
		mDbVersion = version;
	}
	
	
	/**
	 * Copies field by field, including the counts and mRandomization. Strings are immutable, so
	 * sharing them keeps the copy independent of the source.
	 */
	public DB(DB db) {
		this.mDbId = db.mDbId;
		this.mDbName = db.mDbName;
		this.mDbVersion = db.mDbVersion;
		this.mDbType = db.mDbType;
		this.mDbTypeName = db.mDbTypeName;
		this.mDbFilename = db.mDbFilename;
		this.mDbFileFormat = db.mDbFileFormat;
		this.mIdRegExp = db.mIdRegExp;
		this.mNameRegExp = db.mNameRegExp;
		this.mTaxonomy = db.mTaxonomy;
		this.mTaxonomyId = db.mTaxonomyId;
		this.mSequencesCount = db.mSequencesCount;
		this.mResiduesCount = db.mResiduesCount;
		this.mTaxonomySequencesCount = db.mTaxonomySequencesCount;
		this.mTargetDecoy = db.mTargetDecoy;
		this.mRandomization = db.mRandomization;
		this.mDecoyId = db.mDecoyId;
	}
	
	
	public int getDbId() {
		return mDbId;
	}
	public int getDbType() {
		return mDbType;
	}
	public String getDbTypeName() {
		return mDbTypeName;
	}
	public String getDbName() {
		return mDbName;
	}
	public String getDbVersion() {
		return mDbVersion;
	}
	public String getDbFilename() {
		return mDbFilename;
	}	
	public String getDbFileFormat() {
		return mDbFileFormat;
	}	
	public String getIdRegExp() {
		return mIdRegExp;
	}
	public String getNameRegExp() {
		return mNameRegExp;
	}
	public String getTaxonomy() {
		return mTaxonomy;
	}
	public long getTaxonomyId() {
		return mTaxonomyId;
	}
	public long getSequencesCount() {
		return mSequencesCount;
	}	
	public long getResiduesCount() {
		return mResiduesCount;
	}
	public long getTaxonomySequencesCount() {
		return mTaxonomySequencesCount;
	}	
	public int getTargetDecoy() {
		return mTargetDecoy;
	}
	public String getDecoyId() {
		return mDecoyId;
	}
	
	
	/*
	 * Returns single-line description containing db name 
	 * and number of sequences and residues in it
	 */
	public String getDbString() {
		// Example: name "Swiss", 500 sequences and 0 residues gives "Swiss [500 seq.]"; with 9000
		// residues as well it gives "Swiss [500 seq. 9000 res.]"; with neither count above zero it
		// gives just "Swiss". A null name is shown as "Unknown".
		StringBuffer strBuff = null;
		
		strBuff = new StringBuffer((mDbName != null ? mDbName : "Unknown"));
		if(mSequencesCount > 0 || mResiduesCount > 0) {
			strBuff.append(" [");
			if(mSequencesCount > 0) {
				strBuff.append(mSequencesCount);
				strBuff.append(" seq.");
			}
			if(mResiduesCount > 0) {
				strBuff.append(" ");
				strBuff.append(mResiduesCount);
				strBuff.append(" res.");
			}
			strBuff.append("]");
		}
		
		return strBuff.toString();
	}

	
	/**
	 * Returns "" when the taxonomy is null. Otherwise it returns the taxonomy, followed by " [n
	 * seq.]" only when the taxonomy sequence count is above zero.
	 */
	public String getTaxonomyString() {
		StringBuffer strBuff = null;
		
		strBuff = new StringBuffer("");
		if(mTaxonomy != null) {
			strBuff.append(mTaxonomy);
			if(mTaxonomySequencesCount > 0) {
				strBuff.append(" [");
				strBuff.append(mTaxonomySequencesCount);
				strBuff.append(" seq.]");
			}
		}
		
		return strBuff.toString();
	}
	
	
	public void setDbId(int id) {
		mDbId = id;
	}	
	/**
	 * Recomputes the type name so it keeps matching the new index.
	 */
	public void setDbType(int db) {
		mDbType = db;
		mDbTypeName = DbTools.getDbName(mDbType);
	}
	/**
	 * Overrides the derived name; a later setDbType call replaces it again.
	 */
	public void setDbTypeName(String dbTypeName) {
		mDbTypeName = dbTypeName;
	}
	public void setDbName(String dbName) {
		mDbName = dbName;
	}	
	public void setDbVersion(String dbVersion) {
		mDbVersion = dbVersion;
	}	
	public void setDbFilename(String dbFilename) {
		mDbFilename = dbFilename;
	}	
	public void setDbFileFormat(String dbFileFormat) {
		mDbFileFormat = dbFileFormat;
	}
	public void setIdRegExp(String idRegExp) {
		mIdRegExp = idRegExp;
	}
	public void setNameRegExp(String nameRegExp) {
		mNameRegExp = nameRegExp;
	}
	public void setTaxonomy(String taxonomy) {
		mTaxonomy = taxonomy;
	}	
	public void setTaxonomyId(long taxonomyId) {
		mTaxonomyId = taxonomyId;
	}
	public void setSequencesCount(long sequencesCount) {
		mSequencesCount = sequencesCount;
	}
	public void setResiduesCount(long residuesCount) {
		mResiduesCount = residuesCount;
	}
	public void setTaxonomySequencesCount(long taxonomySequencesCount) {
		mTaxonomySequencesCount = taxonomySequencesCount;
	}	
	public void setTargetDecoy(int targetDecoy) {
		mTargetDecoy = targetDecoy;
	}
	public void setDecoyId(String decoyId) {
		mDecoyId = decoyId;
	}
	
	
	/**
	 * The file path is expanded before it is stored. The type text is turned into an index and
	 * passed through setDbType, so the type name follows it. Name and version fall back to "N/A"
	 * when they are missing.
	 */
	public void setParameters(MScanParameters params) {
		setDbFilename(MScanSystemTools.expandPath(params.getValue("db.file")));
		setDbType(DbTools.getDbIndex(params.getValue("db.type")));
		setDbName(params.getValue("db.name", "N/A"));
		setDbVersion(params.getValue("db.version", "N/A"));
		setIdRegExp(params.getValue("db.regexp_id"));
		setNameRegExp(params.getValue("db.regexp_name"));
		String decoy;
		
		// The default "td", like any value other than "t" or "d", lands in the default branch and
		// gives 0.
		decoy = params.getValue("db.decoy", "td");
		switch(decoy) {
		    case "t":
				setTargetDecoy(-1);
				break;
		    
		    case "d":
				setTargetDecoy(-2);
				break;

		    default:
				setTargetDecoy(0);
		    	break;
		}
		setDecoyId(params.getValue("db.decoy_id"));
	}	
	
	
	/**
	 * String concatenation prints null fields as "null".
	 */
	public String toString() {
		return mDbName + " ver." + mDbVersion + " (type: " + mDbTypeName + ", file: " + mDbFilename +  ")";
	}
	
	
	/**
	 * Builds an HTML fragment: the name as a red heading, then one table row per field. The Type
	 * row appears only when the index is 0 or more and takes its text fresh from DbTools.getDbName
	 * rather than from mDbTypeName. File and Format rows need a non-empty filename. Revision and
	 * Taxonomy rows need non-empty values. The Sequences and Residues rows are always written.
	 */
	public String toHtmlString() {
		StringBuffer strBuff = null;
		
		strBuff = new StringBuffer("<html>");
		strBuff.append("<table>");
		strBuff.append("<tr><td><b><font color=#ff0000 size=2>");
		strBuff.append(mDbName);
		strBuff.append("</font></b></td></tr>");
		strBuff.append("</table>");
		strBuff.append("<hr>");
		
		strBuff.append("<table>");
		
		if(mDbType >= 0) {
			strBuff.append("<tr><td><b><font color=#505050 size=2><b>Type:</font></b></td> <td><font size=2>");
			strBuff.append(DbTools.getDbName(mDbType));
			strBuff.append("</font></td></tr>");
		}
		
		if(mDbFilename != null && mDbFilename.length() > 0) {
			strBuff.append("<tr><td><b><font color=#505050 size=2><b>File:</font></b></td> <td><font size=2>");
			strBuff.append(mDbFilename);
			strBuff.append("</font></td></tr>");
			
			strBuff.append("<tr><td><b><font color=#505050 size=2><b>Format:</font></b></td> <td><font size=2>");
			strBuff.append(mDbFileFormat);
			strBuff.append("</font></td></tr>");
		}
		
		if(mDbVersion != null && mDbVersion.length() > 0) {
			strBuff.append("<tr><td><b><font color=#505050 size=2><b>Revision:</font></b></td> <td><font size=2>");
			strBuff.append(mDbVersion);
			strBuff.append("</font></td></tr>");
		}
		
		if(mTaxonomy != null && mTaxonomy.length() > 0) {
			strBuff.append("<tr><td><b><font color=#505050 size=2><b>Taxonomy:</font></b></td> <td><font size=2>");
			strBuff.append(mTaxonomy);
			// The taxonomy id is appended only when it is positive, so the default -1 is hidden.
			if(mTaxonomyId > 0) {
				strBuff.append(" [");
				strBuff.append(mTaxonomyId);
				strBuff.append("]");
			}
			strBuff.append("</font></td></tr>");
		}
		
		strBuff.append("<tr><td><b><font color=#505050 size=2><b>Sequences:</font></b></td> <td><font size=2>");
		strBuff.append(mSequencesCount);
		strBuff.append(" (");
		strBuff.append(mTaxonomySequencesCount);
		strBuff.append(" in taxonomy)</font></td></tr>");
		
		strBuff.append("<tr><td><b><font color=#505050 size=2><b>Residues:</font></b></td> <td><font size=2>");
		strBuff.append(mResiduesCount);
		strBuff.append("</font></td></tr>");
		
		strBuff.append("</table>");
		strBuff.append("</html>");
		
		return strBuff.toString();
	}


	/**
	 * Hashes the same fields that equals compares, so equal objects get equal hashes; the three
	 * counts are left out of both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((mDbFileFormat == null) ? 0 : mDbFileFormat
						.hashCode());
		result = prime * result
				+ ((mDbFilename == null) ? 0 : mDbFilename.hashCode());
		result = prime * result + mDbId;
		result = prime * result + ((mDbName == null) ? 0 : mDbName.hashCode());
		result = prime * result + mDbType;
		result = prime * result
				+ ((mDbTypeName == null) ? 0 : mDbTypeName.hashCode());
		result = prime * result
				+ ((mDbVersion == null) ? 0 : mDbVersion.hashCode());
		result = prime * result
				+ ((mDecoyId == null) ? 0 : mDecoyId.hashCode());
		result = prime * result
				+ ((mIdRegExp == null) ? 0 : mIdRegExp.hashCode());
		result = prime * result
				+ ((mNameRegExp == null) ? 0 : mNameRegExp.hashCode());
		result = prime * result + mRandomization;
		result = prime * result + mTargetDecoy;
		result = prime * result
				+ ((mTaxonomy == null) ? 0 : mTaxonomy.hashCode());
		// Folds the 64-bit id into an int by XOR-ing its high and low halves.
		result = prime * result
				+ (int) (mTaxonomyId ^ (mTaxonomyId >>> 32));
		return result;
	}


	/**
	 * Requires the exact same runtime class, so an instance of a subclass never equals a plain DB.
	 * String fields compare null-safely: two nulls match, and null against a value does not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DB other = (DB) obj;
		if (mDbFileFormat == null) {
			if (other.mDbFileFormat != null)
				return false;
		} else if (!mDbFileFormat.equals(other.mDbFileFormat))
			return false;
		if (mDbFilename == null) {
			if (other.mDbFilename != null)
				return false;
		} else if (!mDbFilename.equals(other.mDbFilename))
			return false;
		if (mDbId != other.mDbId)
			return false;
		if (mDbName == null) {
			if (other.mDbName != null)
				return false;
		} else if (!mDbName.equals(other.mDbName))
			return false;
		if (mDbType != other.mDbType)
			return false;
		if (mDbTypeName == null) {
			if (other.mDbTypeName != null)
				return false;
		} else if (!mDbTypeName.equals(other.mDbTypeName))
			return false;
		if (mDbVersion == null) {
			if (other.mDbVersion != null)
				return false;
		} else if (!mDbVersion.equals(other.mDbVersion))
			return false;
		if (mDecoyId == null) {
			if (other.mDecoyId != null)
				return false;
		} else if (!mDecoyId.equals(other.mDecoyId))
			return false;
		if (mIdRegExp == null) {
			if (other.mIdRegExp != null)
				return false;
		} else if (!mIdRegExp.equals(other.mIdRegExp))
			return false;
		if (mNameRegExp == null) {
			if (other.mNameRegExp != null)
				return false;
		} else if (!mNameRegExp.equals(other.mNameRegExp))
			return false;
		if (mRandomization != other.mRandomization)
			return false;
		if (mTargetDecoy != other.mTargetDecoy)
			return false;
		if (mTaxonomy == null) {
			if (other.mTaxonomy != null)
				return false;
		} else if (!mTaxonomy.equals(other.mTaxonomy))
			return false;
		if (mTaxonomyId != other.mTaxonomyId)
			return false;
		return true;
	}

}
