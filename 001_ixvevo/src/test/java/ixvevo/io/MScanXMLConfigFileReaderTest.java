/*
 * Parses a small XML file and checks several rules at once. Nested elements become keys joined by
 * dots under the root, whose own name is dropped, and values are trimmed (" 10 " becomes 10). Keys
 * stay in document order, and a repeated <db> element overwrites db.decoy while db.file, found
 * only in the first, keeps its value.
 */
package ixvevo.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.common.MScanParameters;

public class MScanXMLConfigFileReaderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private String write(String text) throws Exception
  {
    // newFile() without a name creates a uniquely named empty file, so each call gets its own
    // file.
    File file = mFolder.newFile();
    Files.writeString(file.toPath(), text);
    return file.getPath();
  }

  @Test
  public void nestedElementsGiveDottedKeys() throws Exception
  {
    MScanXMLConfigFileReader reader = new MScanXMLConfigFileReader(write(
        "<?xml version=\"1.0\"?>\n<mscandb>\n  <mass>\n    <parent> 10 </parent>\n    <parent_unit>ppm</parent_unit>\n  </mass>\n"
        + "  <db><file>/data/db.fasta</file><decoy>td</decoy></db>\n  <db><decoy>t</decoy></db>\n</mscandb>\n"));
    reader.parse();
    MScanParameters parameters = reader.getParameters();
    assertEquals("{mass.parent=10, mass.parent_unit=ppm, db.file=/data/db.fasta, db.decoy=t}", parameters.getMap().toString());
    // The stored text "10" is parsed when read as a double; 0 would be returned only for a missing
    // key.
    assertEquals(10d, parameters.getDoubleValue("mass.parent", 0d), 0);
  }
}
