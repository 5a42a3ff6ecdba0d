package ixvevo.ms.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import uniprot.UniprotServer;

/**
 * Starts the local UniProt replacement once per test JVM on a free port of 127.0.0.1 and points
 * UniprotTools at it; call it before UniprotTools is first used.
 */
public final class LocalUniprot
{
  public static final String FASTA = ">sp|P11111|AAA_HUMAN Protein A OS=Homo sapiens GN=GENA PE=1 SV=1\nMKVLAAGIVGPEPTIDEK\n"
      + ">sp|P22222|BBB_YEAST Protein B OS=Saccharomyces cerevisiae GN=GENB PE=1 SV=2\nMSTNPKPQRK\n";

  private static UniprotServer sServer = null;

  private LocalUniprot()
  {
  }

  public static synchronized void start() throws IOException
  {
    if (sServer == null)
    {
      File fasta = File.createTempFile("uniprot", ".fasta");
      File ids = File.createTempFile("uniprot", ".tsv");
      fasta.deleteOnExit();
      ids.deleteOnExit();
      Files.writeString(fasta.toPath(), FASTA);
      Files.writeString(ids.toPath(), "ACC\tSGD_ID\tP_GI\nP11111\t\t1001\nP22222\tS000001\t1002\nP22222\t\t1003\n");
      sServer = new UniprotServer(fasta.getPath(), ids.getPath(), 0);
      sServer.start();
      System.setProperty("ixvevo.uniprot.base", sServer.getBaseAddress());
    }
  }
}
