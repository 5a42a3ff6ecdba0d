package ixvevo.ms.msms.io;

/**
 * Options of the writers of query (peak list) files.
 */
public class QueriesFileWriterConfig
{
  /** Writes the whole query label as the title; otherwise only its first word. */
  public boolean mWriteFullLabel = false;
}
