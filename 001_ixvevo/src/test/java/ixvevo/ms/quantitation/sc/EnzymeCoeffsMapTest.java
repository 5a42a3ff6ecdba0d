/*
 * Loads the enzyme coefficient map and checks the values stored for trypsin, Lys-C and the "None"
 * enzyme.
 */
package ixvevo.ms.quantitation.sc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.EnzymeMap;

public class EnzymeCoeffsMapTest
{
	@Test
	public void givesTheCoefficientsOfAnEnzyme() throws Exception
	{
		// The map must be filled before any getEnzyme lookup.
		EnzymeCoeffsMap.initMap();

		assertEquals(0.000985, EnzymeCoeffsMap.getEnzyme(Enzyme.TYPSIN).getSlope(), 1e-12);
		assertEquals(1, EnzymeCoeffsMap.getEnzyme(EnzymeMap.getEnzyme("Lys-C")).getIntercept(), 1e-12);
		assertEquals(0, EnzymeCoeffsMap.getEnzyme(EnzymeMap.getEnzyme("None")).getSlope(), 1e-12);
	}
}
