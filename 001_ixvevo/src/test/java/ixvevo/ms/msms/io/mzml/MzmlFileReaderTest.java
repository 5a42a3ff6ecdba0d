/*
 * Tests opening an mzML file through two readers. One is the generic reader that MsMsFileTools
 * picks for format mzML; the other is MzmlFileReaderStAX, whose header carries the instrument and
 * software. The file holds one instrument configuration with source, analyzer and detector
 * components, and an empty spectrum list.
 */
package ixvevo.ms.msms.io.mzml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.model.MsFileHeader;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;

public class MzmlFileReaderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /** The DOM reader opens the file and reads no queries; the StAX reader reads the instrument and software. */
  @Test
  public void readsMzmlFile() throws Exception
  {
    File file = mFolder.newFile("run.mzML");
    // The instrument name is a cvParam in a referenceable param group, not inside the instrument
    // configuration, and the software entry has only an id and a version.
    Files.writeString(file.toPath(), """
      <?xml version="1.0" encoding="UTF-8"?>
      <mzML xmlns="http://psi.hupo.org/ms/mzml" version="1.1.0">
      <referenceableParamGroupList count="1"><referenceableParamGroup id="CommonInstrumentParams">
      <cvParam cvRef="MS" accession="MS:1001742" name="LTQ Orbitrap Velos" value=""/>
      <cvParam cvRef="MS" accession="MS:1000529" name="instrument serial number" value="SN1"/>
      </referenceableParamGroup></referenceableParamGroupList>
      <softwareList count="1"><software id="Xcalibur" version="2.1"/></softwareList>
      <instrumentConfigurationList count="1"><instrumentConfiguration id="IC1"><componentList count="3">
      <source order="1"><cvParam cvRef="MS" accession="MS:1000073" name="electrospray ionization" value=""/></source>
      <analyzer order="2"><cvParam cvRef="MS" accession="MS:1000484" name="orbitrap" value=""/></analyzer>
      <detector order="3"><cvParam cvRef="MS" accession="MS:1000624" name="inductive detector" value=""/></detector>
      </componentList></instrumentConfiguration></instrumentConfigurationList>
      <run id="run1"><spectrumList count="0"/></run>
      </mzML>
      """);
    MsMsFileReader reader = MsMsFileTools.getFileReader(MsMsFileTools.getFileFormat("mzML"), file.getPath(), new MsMsScanConfig());
    reader.readFile();
    MzmlFileReaderStAX stax = new MzmlFileReaderStAX(file.getPath());
    stax.readFile();
    MsFileHeader header = stax.getHeader();

    // A spectrumList with count 0 yields an empty query array, not null.
    assertEquals(0, reader.getQueries().length);
    // The software is expected as its id and version joined by a space, and each component is
    // looked up by its element name.
    assertEquals("LTQ Orbitrap Velos|Xcalibur 2.1|electrospray ionization|orbitrap|inductive detector", String.join("|", header.getInstrument().getName(),
      header.getSoftwareList().get(0).getName() + " " + header.getSoftwareList().get(0).getVersion(), header.getInstrument().getParam("source").getName(),
      header.getInstrument().getParam("analyzer").getName(), header.getInstrument().getParam("detector").getName()));
  }
}
