/*
 * Scans a FASTA file once and writes two index files beside it, which FastaIndexedFileReader reads
 * back. The path.idx file holds one id:offset line per parsed header, in file order. The path.tax
 * file holds one organism:offset,offset line per organism, sorted by organism through the TreeMap.
 * Offsets are running totals of line lengths plus the reader's separator length, so they assume
 * every line ends with that separator.
 */
package ixvevo.ms.db.io.fasta;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileReader;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.db.DbTools;

public class FastaIndexBuilder {
	private FastaFileReaderConfig mConfig = null;
	
	private String mFilePath = null;
	
	public FastaIndexBuilder(String filepath, FastaFileReaderConfig config) {
		this.mFilePath = filepath;
		this.mConfig = config;
	}
	
	/**
	 * Writes one key:v1,v2 line per entry, and an empty list gives the key followed by a bare
	 * colon. The writer is closed even when a write fails.
	 */
	private void saveListMap(Map<String, LongList> map, String filePath) throws MScanException {
		MScanTextFileWriter writer = new MScanTextFileWriter(filePath);
		writer.openFile(false);
		StringBuilder line = null;
		LongList list = null;
		try {
			for (Map.Entry<String, LongList> entry : map.entrySet()) {
				line = new StringBuilder(entry.getKey());
				line.append(":");
				list = entry.getValue();
				for (int i = 0; i < list.size(); i++) {
					line.append(list.getLong(i));
					if (i < list.size() - 1)
						line.append(",");
				}
				writer.writeLine(line.toString());
			}
		} catch (IOException ioe) {
			throw new MScanException(ioe.getMessage());
		} finally {
			writer.closeFile();
		}
	}
	
	public void buildIndex() throws MScanException {
		MScanTextFileReader reader = null;
		MScanTextFileWriter writer = null;
		String line = null;
		long processedChars = 0;
		
		// Initialize file reader
		reader = new MScanTextFileReader(this.mFilePath, "\nMissing FASTA file: ");
		int lineSepLen = reader.getLineSeparator().length();
		
		// Initialize file writer
		writer = new MScanTextFileWriter(this.mFilePath+".idx");
		
		Map<String, LongList> organismMap = new TreeMap<String, LongList>();
		
		try {
			reader.openFile();
			writer.openFile(false);
			
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0 && line.charAt(0) == '>') {
					// The offset is taken before this line is counted, so it points at the '>';
					// for example, a first header of 9 characters with a 1-character separator
					// puts the next line at offset 10.
					long position = processedChars;
					FastaRecord record = DbTools.createFastaRecord(line, mConfig.mDb, mConfig.getIdRegExp(), mConfig.getNameRegExp());
					// A header that DbTools cannot turn into a record is left out of both indexes,
					// though its line still advances the offset.
					if (record != null) {
						StringBuilder indexLine = new StringBuilder(record.getId());
						indexLine.append(":");
						indexLine.append(position);
						writer.writeLine(indexLine.toString());
						// add taxonomy-position pair to list
						String organism = record.getOrganism();
						if (organism != null) {
							LongList list = null;
							if ((list = organismMap.get(record.getOrganism())) == null) {
								list = new LongArrayList();
								organismMap.put(record.getOrganism(), list);
							}
							list.add(position);
						}
					}	
				} 				
				// count every line, including its separator
				processedChars += line.length() + lineSepLen;
			}
			// save the taxonomy map file
			saveListMap(organismMap, this.mFilePath + ".tax");
		} catch (Exception e) {
			throw new MScanException(e.getMessage());
		} finally {
			reader.closeFile();
			writer.closeFile();
		}
	}
}
