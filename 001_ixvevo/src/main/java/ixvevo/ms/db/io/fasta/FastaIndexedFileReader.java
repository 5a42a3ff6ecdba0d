/*
 * Gives random access to FASTA records through the .idx and .tax files stored beside the data
 * file. open loads both indexes, opens the file and maps each record's start offset to the next
 * one, so a record's bytes can be read after a single seek; open must run before any other call.
 * Records can be walked by position, optionally limited to one organism through setOrganism, with
 * currentRecord as the cursor. They can also be fetched directly by ID.
 */
package ixvevo.ms.db.io.fasta;

import it.unimi.dsi.fastutil.objects.Object2LongRBTreeMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ixvevo.ms.db.DbTools;

public class FastaIndexedFileReader {
	private String mFilePath = null;
	private FastaFileReaderConfig mConfig = null;
	
	private RandomAccessFile raf = null;
	
	/**
	 * Maps each ID to its start offset in index-file order, while organismHashMap gives each
	 * organism's start offsets.
	 */
	private Map<String, Long> idHashMap = null;
	private Map<String, ArrayList<Long>> organismHashMap = null;
	
	/**
	 * Holds every start offset in index order, duplicates included, and positionsMap gives each
	 * start offset its end.
	 */
	private List<Long> positionsList = null;
	private HashMap<Long, Long> positionsMap = null;
	
	/**
	 * Cursor into whichever list is active, where -1 means before the first record;
	 * organismPositionsList is null when no organism filter is set.
	 */
	private int currentRecord = -1;
	private ArrayList<Long> organismPositionsList = null;
	
	public FastaIndexedFileReader(String filePath, FastaFileReaderConfig config) {
		mFilePath = filePath;
		mConfig = config;
	}
	
	public void open() throws IOException {
		positionsList = new ArrayList<Long>();
		readIndex();
		raf = new RandomAccessFile(mFilePath,"r");
		
		// Each record's end is the next offset of the index, in file order. For example, offsets
		// 0 and 120 make record 0 span 120 bytes.
		positionsMap = new HashMap<Long, Long>();
		
		for (int i = 0; i<positionsList.size()-1; i++) {
			positionsMap.put(positionsList.get(i), positionsList.get(i+1));
		}
		
		if (!positionsList.isEmpty()) {
			// The last record runs to the end of the file.
			positionsMap.put(positionsList.get(positionsList.size()-1), raf.length());
		}
	}
	
	public void close() throws IOException {
		raf.close();
	}
	
	public boolean setOrganism(String organism) {
		boolean result = false;
		// A null organism removes the filter, while an unknown one returns false and leaves the
		// filter and cursor unchanged. Both successful cases reset the cursor.
		if (organism == null) {
			organismPositionsList = null;
			currentRecord = -1;
			result = true;
		} else if (organismHashMap.get(organism) != null) {
			organismPositionsList = organismHashMap.get(organism);
			currentRecord = -1;
			result = true;
		}
		return result;
	}
	
	public int getRecordsCount() {
		// Counts the organism's records when a filter is set, and all records otherwise.
		if (organismPositionsList != null) return organismPositionsList.size();
		return positionsList.size();
	}
	
	public boolean hasNextRecord() {
		if (currentRecord < getRecordsCount() - 1) return true;
		return false;
	}
	
	public FastaRecord getNextRecord() {
		FastaRecord record = null;
		if (hasNextRecord()) {
			// Advances by reading the record after the cursor, and returns null once the end is
			// reached.
			record = getRecord(currentRecord+1);
		}
		return record;
	}
	
	public FastaRecord getRecord(int n) {
		FastaRecord record = null;
		if (n>=0 && n < getRecordsCount()) {
			// The cursor moves to n before reading, so it advances even when the read fails and
			// null is returned.
			currentRecord = n;
			try {
				record = readRecord(getStartPos(n));
			} catch (IOException ioe) {
				record = null;
			}
		}
		return record;
	}
	
	public FastaRecord getRecord(String id) {
		FastaRecord record = null;
		Long startPos = null;
		// A lookup by ID does not move the cursor, and an unknown ID or a read error gives null.
		if ((startPos = idHashMap.get(id)) != null) {
			try {
				record = readRecord(startPos);
			} catch (IOException ioe) {
				record = null;
			}
		}
		return record;
	}
	
	private long getStartPos(int n) {
		long startPos = -1;
		if (organismPositionsList != null) {
			startPos = organismPositionsList.get(n);
		} else {
			startPos = positionsList.get(n);
		}
		return startPos;
	}
	
	private FastaRecord readRecord(long startPos) throws IOException {
		FastaRecord record = null;
		// The start must be one of the index offsets so that this lookup finds its end. The length
		// is cast to int, so each record is read into one byte array.
		long endPos = positionsMap.get(startPos);
		int len = (int) (endPos - startPos);

		byte buffer[] = new byte[len];
		
		raf.seek(startPos);
		raf.read(buffer, 0, len);
		// Bytes are decoded with the platform charset. The header is the text before the first
		// newline, trimmed so that a carriage return is dropped.
		String s = new String(buffer);
		int index = s.indexOf('\n');
		record = DbTools.createFastaRecord(s.substring(0, index).trim(), mConfig.mDb, mConfig.getIdRegExp(), mConfig.getNameRegExp());
		// Lines that start with the comment marker are removed, along with all whitespace, which
		// leaves the residues as one string.
		record.setSequence(s.substring(index + 1).replaceAll("(?m)^" + FastaFileReader2.COMMENT + ".*|\\s", ""));

		return record;
	}
	
	private void readIndex() throws IOException {
		idHashMap = readIdIndex(mFilePath+".idx" );
		organismHashMap = readOrganismIndex(mFilePath+".tax");
	}
	
	@SuppressWarnings("unused")
	private Map<String, Long> readIdIndex(String filepath) throws IOException {
		// LinkedHashMap keeps index order. For a repeated ID the later offset replaces the earlier
		// one in the map, but both stay in positionsList.
		Map<String, Long> map = new LinkedHashMap<String, Long>();
		
		String line = null;
		int index = -1;
		
		Map<String, Long> sortedIndex = new Object2LongRBTreeMap<String>();
				
		BufferedReader reader = null;
		try {
			long counter = 0;
			reader = new BufferedReader(new FileReader(filepath));
			
			while ((line = reader.readLine()) != null) {
				if ((index = line.lastIndexOf(":")) != -1) {
					// Each line is split at the last ':'. For example, "P1:120" gives key P1 and
					// offset 120.
					positionsList.add(Long.parseLong(line.substring(index+1)));
					map.put(line.substring(0, index), positionsList.get(positionsList.size()-1));
				}
				counter++;
				// Prints progress every million lines, then the total count at the end.
				if (counter%1000000 == 0) System.out.println(counter/1000000);
			}
			System.out.println(counter);
		} finally {
			if (reader != null) reader.close();
		}
		
		return map;
	}

	@SuppressWarnings("unused")
	private Map<String, ArrayList<Long>> readOrganismIndex(String filepath) throws IOException {
		Map<String, ArrayList<Long>> map = new HashMap<String, ArrayList<Long>>();
		
		String line = null;
		int index = -1;
			
		// Lines without ':' are ignored, and a line with nothing after the colon gives an empty
		// list.
		BufferedReader reader = new BufferedReader(new FileReader(filepath));
		
		while ((line = reader.readLine()) != null) {
			// Expects "key:v1,v2,..." lines (as FastaIndexBuilder writes them) split at the last ':'.
			if ((index = line.lastIndexOf(":")) != -1) {
				String key = line.substring(0, index);
				ArrayList<Long> value = new ArrayList<Long>();
				StringTokenizer tokenizer = new StringTokenizer(line.substring(index+1), ",");
				while (tokenizer.hasMoreTokens()) {
					value.add(Long.parseLong(tokenizer.nextToken()));
				}
				map.put(key, value);
			}
		}
		reader.close();
		
		return map;
	}
}
