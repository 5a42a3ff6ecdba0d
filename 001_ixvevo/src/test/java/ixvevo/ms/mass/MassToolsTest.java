/*
 * Checks that MassTools.initMaps loads the element, amino acid, PTM, enzyme, coefficient and
 * fragmentation-rule maps, and that updateMaps overrides the maps from the XML files in a folder.
 * The maps are static, so the mass maps are rebuilt after each test to keep the changed oxygen
 * mass out of other tests.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.msms.MsMsFragmentationRulesMap;
import ixvevo.ms.quantitation.sc.EnzymeCoeffsMap;

public class MassToolsTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Runs after each test so the heavier oxygen from updateMaps doesn't leak into other tests
	 * that share the static maps.
	 */
	@After
	public void reload() throws Exception
	{
		ElementMap.initMap();
		AminoAcidMap.initMap();
		PTMMap.initMap();
	}

	@Test
	public void initMapsLoadsTheResources() throws Exception
	{
		MassTools.initMaps();

		assertTrue(MassTools.isInitMaps() && EnzymeCoeffsMap.isInitalized() && MsMsFragmentationRulesMap.isInitalized());
		assertEquals(79.9165213, ElementMap.getElement("Se").getMonoMass(), 1e-7);
		assertEquals(128.094963, AminoAcidMap.getAminoAcidByShortName("Lys").getMonoMass(), 1e-6);
		assertEquals(79.966331, PTMMap.getPTM("Phospho (ST)").getMonoMass(), 1e-6);
		assertEquals(229.162932, PTMMap.getPTM("TMT6plex (K)").getMonoMass(), 1e-6);
		assertEquals("Trypsin", EnzymeMap.getEnzyme("Trypsin").getName());
		assertTrue(MsMsFragmentationRulesMap.getRules("ESI-TRAP") != null);
	}

	@Test
	public void updateMapsOverridesFromAFolder() throws Exception
	{
		File dir = mFolder.getRoot();
		// oxygen 1 Da heavier: residues, the C-terminal OH and PTM compositions follow
		Files.writeString(new File(dir, "elements.xml").toPath(), "<elements><element symbol=\"O\" mono=\"16.99491461956\" avg=\"16.9994\"/></elements>");
		// The mass is read before the update so the shift can be compared.
		double peptide = new AminoAcidSequence("GAK").getMonoMass();

		List<String> warnings = MassTools.updateMaps(dir.getPath());

		assertEquals(5, warnings.size());
		// GAK holds four oxygens, one in each residue and one in the water, so it gains 4 Da.
		assertEquals(peptide + 4, new AminoAcidSequence("GAK").getMonoMass(), 1e-9);
		// HPO3 holds three oxygens, so phospho goes from 79.966331 to 82.966331.
		assertEquals(82.966331, PTMMap.getPTM("Phospho (ST)").getMonoMass(), 1e-6);
	}
}
