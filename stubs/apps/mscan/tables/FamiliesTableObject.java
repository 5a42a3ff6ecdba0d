// Stand-in for apps.mscan.tables.FamiliesTableObject, the protein families table of the sibling
// desktop application MScan, which is not part of this project: the two texts its columns show.
package apps.mscan.tables;

import java.util.ArrayList;

import ixvevo.math.MathFun;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.families.MsMsProteinFamily;

public final class FamiliesTableObject
{
  private FamiliesTableObject()
  {
  }


  /**
   * The genes of the family's proteins that have one, comma separated.
   */
  public static String getGeneString(MsMsProteinFamily family)
  {
    ArrayList<String> genes = new ArrayList<String>();

    for (MsMsProteinHit protein : family.getProteins().values())
    {
      if (protein.getGene() != null && !genes.contains(protein.getGene()))
      {
        genes.add(protein.getGene());
      }
    }
    return String.join(",", genes);
  }


  /**
   * The percent coverage of each protein of the family, one decimal, comma separated.
   */
  public static String getCoverageString(MsMsProteinFamily family)
  {
    ArrayList<String> coverages = new ArrayList<String>();

    for (MsMsProteinHit protein : family.getProteins().values())
    {
      coverages.add(String.valueOf(MathFun.toPrecision(protein.getCoverage(), 1)));
    }
    return String.join(",", coverages);
  }
}
