/*
 * Checks that MsMsFragmentationRulesMap reads an instrument rules file and gives each instrument's
 * rule numbers and internal-mass limits.
 */
package ixvevo.ms.msms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MsMsFragmentationRulesMapTest
{
	@Test
	public void givesAnInstrumentsRulesFromTheFile() throws Exception
	{
		File file = File.createTempFile("fragmentation_rules", "");
		file.deleteOnExit();
		// Lines starting with '#' are comments; each block starts with title:, lists rule numbers
		// and optional min/max internal mass lines, and ends with '*'.
		Files.writeString(file.toPath(), "# test\ntitle:ESI-TRAP\n1\n2\n8\n13\n*\ntitle:MALDI-TOF-TOF\n1\n17\nminInternalMass 0.0\nmaxInternalMass 700.0\n*\n");

		MsMsFragmentationRulesMap.initMap(file.getPath());

		// A Default entry follows the titles read from the file.
		assertArrayEquals(new String[]{"ESI-TRAP", "MALDI-TOF-TOF", "Default"}, MsMsFragmentationRulesMap.getNames());
		assertEquals("1,2,8,13", MsMsFragmentationRulesMap.getRules("ESI-TRAP").getRulesStr());
		assertEquals(700.0, MsMsFragmentationRulesMap.getRules("MALDI-TOF-TOF").getMaxInternalMass(), 0);
		// Reloads the standard rules so the static map doesn't keep the test file's content.
		MsMsFragmentationRulesMap.initMap();
	}
}
