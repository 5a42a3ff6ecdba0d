/*
 * Exercises the text reader on files in a temporary folder. It covers line reading with progress
 * passed to a worker, detection of the line separator, and gzip content read both from a file path
 * and from a class path resource. It also covers reopening and the exception for a missing file.
 * The gzip input is produced with the project's own text writer, so that test also checks that
 * writer and reader agree on the format.
 */
package ixvevo.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.common.MScanException;
import ixvevo.ui.threads.MScanCalcWorker;
import ixvevo.ui.threads.MScanWorker;

public class MScanTextFileReaderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @Test
  public void readsTextFileWithProgress() throws Exception
  {
    File file = mFolder.newFile("peptides.txt");
    Files.writeString(file.toPath(), "PEPTIDE\r\nK\r\n");
    // The worker is never started; it only serves as the target of the reader's progress updates.
    MScanWorker worker = new MScanCalcWorker(null)
    {
      @Override
      public Object calcValue()
      {
        return null;
      }
    };
    MScanTextFileReader reader = new MScanTextFileReader(file.getPath());
    reader.setWorker(worker);
    // Progress is scaled into 20..60 by the bytes read over the file size: after the first line,
    // 20 + 40 * 9 / 12 = 50.
    reader.setMinWorkerProgress(20);
    reader.setMaxWorkerProgress(60);
    reader.openFile();
    // "PEPTIDE\r\n" is 9 of the file's 12 bytes.
    assertEquals("PEPTIDE", reader.readLine(true, 1));
    // 9 of 12 bytes read
    assertEquals(50d, worker.mProgress, 1e-9);
    assertEquals("K", reader.readLine(true, 1));
    // A null line marks the end of the file.
    assertEquals(null, reader.readLine());
    reader.closeFile();
    // The separator is taken from the file content, here "\r\n", and can still be read after
    // closing.
    assertEquals("\r\n", reader.getLineSeparator());
  }

  @Test
  public void readsGzipFromFileAndFromJar() throws Exception
  {
    File file = mFolder.newFile("spectra.txt.gz");
    MScanTextFileWriter writer = new MScanTextFileWriter(file.getPath());
    writer.setLineSeparator("\n");
    writer.openFile(false, true, null);
    writer.writeLine("BEGIN IONS");
    writer.writeLine("END IONS");
    writer.closeFile();
    // the same file as a class path resource
    Path resource = Paths.get(getClass().getResource("/").toURI()).resolve("ixvevo/io/spectra_test.txt.gz");
    // Files.copy without a replace option throws if the target exists, so the finally block
    // deletes it for later runs.
    Files.copy(file.toPath(), resource);
    try
    {
      // The second reader gets the relative resource name, not a file path, and must still detect
      // gzip and give the same lines.
      for (MScanTextFileReader reader : List.of(new MScanTextFileReader(file.getPath()), new MScanTextFileReader("ixvevo/io/spectra_test.txt.gz", true, null)))
      {
        reader.openFile();
        assertTrue(reader.isGzip());
        assertEquals(List.of("BEGIN IONS", "END IONS"), reader.readLines());
        reader.closeFile();
      }
    }
    finally
    {
      Files.delete(resource);
    }
  }

  @Test
  public void reopenFileReadsFromStart() throws Exception
  {
    File file = mFolder.newFile("lines.txt");
    Files.writeString(file.toPath(), "A\nB\n");
    MScanTextFileReader reader = new MScanTextFileReader(file.getPath());
    reader.openFile();
    assertEquals("A", reader.readLine());
    // After one line has been read, reopening starts again at the first line, so readLines returns
    // both.
    reader.reopenFile();
    assertEquals(List.of("A", "B"), reader.readLines());
    reader.closeFile();
  }

  @Test(expected = MScanException.class)
  public void missingFileFails() throws Exception
  {
    // The constructor itself throws, before openFile is called.
    new MScanTextFileReader(new File(mFolder.getRoot(), "none.txt").getPath());
  }
}
