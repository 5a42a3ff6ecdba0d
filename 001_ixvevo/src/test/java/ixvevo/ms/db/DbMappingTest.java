/*
 * Maps protein ids from database 2 to database 1 through the local UniProt server that is started
 * before the class. That server's id table maps P11111 to 1001 and P22222 to 1002 and 1003. The
 * tests cover lookup in both directions, the worker that prefixes ids with "gi|", the exception
 * when mapping from database 0, and how unknown ids and dotted versions are handled.
 */
package ixvevo.ms.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import ixvevo.common.MScanException;

public class DbMappingTest
{
  @BeforeClass
  public static void startUniprot() throws Exception
  {
    // The mapping lookups in these tests are answered by that local server.
    LocalUniprot.start();
  }

  @Test
  public void mapsIdsForwardAndReverse() throws Exception
  {
    DbMapping mapping = new DbMapping(2, 1, new Vector<String>(List.of("P22222.2", "P11111", "P99999")), true);
    // P22222.2 reaches 1002 and 1003 through its accession; P99999 is not in the id table and is
    // missing from the mapping text.
    assertEquals("P22222.2\t1002, 1003\nP11111\t1001\n", mapping.getMappingString(mapping.getToDbMapping()));
    assertEquals(List.of("P22222.2"), mapping.getFromDbIds("1003"));
    assertEquals(List.of("1001", "1002", "1003"), mapping.getToDbIds(new Vector<String>(List.of("P11111", "P22222.2"))));
    // An id that nothing maps to gives null, not an empty list.
    assertNull(mapping.getFromDbIds("1004"));
  }

  @Test
  public void workerMapsOneIdAndAnUnknownIdToNothing()
  {
    DbMappingWorker worker = new DbMappingWorker(null, "P22222", 2, 1);
    worker.construct();
    // The worker returns the target ids with a "gi|" prefix.
    assertEquals(List.of("gi|1002", "gi|1003"), worker.getToIdsList());
    worker = new DbMappingWorker(null, "P99999", 2, 3);
    worker.construct();
    // P99999 has no entry, so the worker's list stays null.
    assertNull(worker.getToIdsList());
  }

  @Test(expected = MScanException.class)
  public void mappingFromGenericDatabaseIsAQueryError() throws Exception
  {
    new DbMapping(0, 2, new Vector<String>(List.of("P11111")), true);
  }

  @Test
  public void unionSkipsUnmappedIdsAndMapsPlainIdBesideItsDottedVariant() throws Exception
  {
    DbMapping mapping = new DbMapping(2, 1, new Vector<String>(List.of("P22222", "P22222.2", "P11111", "P99999")), true);
    // The unmapped P99999 is skipped, and only P11111's id is returned.
    assertEquals(List.of("1001"), mapping.getToDbIds(new Vector<String>(List.of("P99999", "P11111"))));
    assertEquals(List.of("1002", "1003"), mapping.getToDbIds("P22222"));
    // Both the dotted and the plain form map back from 1002.
    assertEquals(List.of("P22222.2", "P22222"), mapping.getFromDbIds("1002"));
  }
}
