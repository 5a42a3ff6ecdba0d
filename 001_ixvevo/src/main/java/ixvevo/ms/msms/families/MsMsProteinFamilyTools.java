package ixvevo.ms.msms.families;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import ixvevo.io.MScanTextFileReader;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.msms.MsMsProteinHit;

/**
 * Reads and writes the families section of experiment files: one line per family between
 * "<family>" and "</family>", holding id, name and protein ids (comma separated), tab separated.
 */
public final class MsMsProteinFamilyTools
{
  private MsMsProteinFamilyTools()
  {
  }


  /**
   * Reads the families up to "</families>" (the line holding "<families>" has been read). The
   * threshold is not applied: families are stored whole.
   */
  public static LinkedHashMap<String, MsMsProteinFamily> readFamilies(MScanTextFileReader reader, double threshold) throws IOException
  {
    LinkedHashMap<String, MsMsProteinFamily> families = new LinkedHashMap<String, MsMsProteinFamily>();
    MsMsProteinFamily family = null;
    StringTokenizer tokens = null;
    String line = null;

    while ((line = reader.readLine()) != null && !line.startsWith("</families>"))
    {
      if (line.startsWith("<family>"))
      {
        tokens = new StringTokenizer(line.substring(8, line.length() - 9), "\t");
        family = new MsMsProteinFamily(tokens.nextToken(), tokens.nextToken());
        tokens = new StringTokenizer(tokens.nextToken(), ",");
        while (tokens.hasMoreTokens())
        {
          family.addProtein(new MsMsProteinHit(tokens.nextToken()));
        }
        families.put(family.getId(), family);
      }
    }
    return families;
  }


  /**
   * Writes the families section, tags included. The threshold is not applied.
   */
  public static void writeFamilies(MScanTextFileWriter writer, LinkedHashMap<String, MsMsProteinFamily> families, double threshold) throws IOException
  {
    writer.writeLine("<families>");
    for (MsMsProteinFamily family : families.values())
    {
      writer.writeLine("<family>" + family.getId() + "\t" + family.getName() + "\t"
        + String.join(",", family.getProteins().keySet()) + "</family>");
    }
    writer.writeLine("</families>");
  }
}
