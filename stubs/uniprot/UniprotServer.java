/*
 * Answers the three UniProt request paths from a local FASTA file and id table, both read once in
 * the constructor, so unlike the public UniProt service it knows only the records and id rows in
 * those two files and leaves out any record it does not hold. The query parameter is read only as
 * a list of ids split on whitespace and commas, not as UniProt search syntax. Each id goes through
 * map, then fasta or mapping, and every reply is plain text with status 200.
 */
package uniprot;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Local replacement of the UniProt web service as ixvevo.ms.db.uniprot.UniprotTools calls it:
 * uniprot/?query=ids&format=fasta, uploadlists/?query=ids&format=fasta&from=F&to=T and
 * mapping/?from=F&to=T&format=tab&query=ids, answered from a FASTA file (records keyed by
 * accession: the second '|' field of the first header word, else that word) and a tab-separated
 * id table (first line: id kinds such as ACC, SGD_ID, TAIR_ID; then one row per entry).
 * Listens on 127.0.0.1. Usage: UniprotServer fasta_file id_table [port]
 */
public class UniprotServer
{
  private final Map<String, String> mRecords = new LinkedHashMap<String, String>();
  private final Map<String, Integer> mColumns = new HashMap<String, Integer>();
  private final List<String[]> mRows = new ArrayList<String[]>();
  private final HttpServer mServer;

  public UniprotServer(String fastaFile, String idTable, int port) throws IOException
  {
    String acc = null;
    for (String line : Files.readAllLines(Paths.get(fastaFile)))
    {
      if (line.startsWith(">"))
      {
        String[] fields = line.substring(1).split("\\s")[0].split("\\|");
        acc = fields.length > 1 ? fields[1] : fields[0];
        mRecords.put(acc, "");
      }
      if (acc != null)
      {
        mRecords.put(acc, mRecords.get(acc) + line + "\n");
      }
    }
    List<String> lines = Files.readAllLines(Paths.get(idTable));
    String[] kinds = lines.get(0).split("\t");
    for (int i = 0; i < kinds.length; i++)
    {
      mColumns.put(kinds[i].trim(), i);
    }
    for (String line : lines.subList(1, lines.size()))
    {
      mRows.add(line.split("\t"));
    }
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    mServer.createContext("/uniprot/", e -> reply(e, fasta(query(e), "ACC", "ACC")));
    mServer.createContext("/uploadlists/", e ->
    {
      Map<String, String> query = query(e);
      reply(e, fasta(query, query.get("from"), query.get("to")));
    });
    mServer.createContext("/mapping/", e -> reply(e, mapping(query(e))));
  }

  public void start()
  {
    mServer.start();
  }

  /** Base address to give ixvevo in the system property ixvevo.uniprot.base. */
  public String getBaseAddress()
  {
    return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
  }

  /** Ids of kind "to" that the id of kind "from" stands for in the table (itself if the kinds match). */
  private List<String> map(String from, String to, String id)
  {
    List<String> targets = new ArrayList<String>();
    Integer fromCol = mColumns.get(from), toCol = mColumns.get(to);
    if (from.equals(to))
    {
      targets.add(id);
    }
    else if (fromCol != null && toCol != null)
    {
      for (String[] row : mRows)
      {
        if (row.length > Math.max(fromCol, toCol) && row[fromCol].trim().equals(id) && !row[toCol].trim().isEmpty()
            && !targets.contains(row[toCol].trim()))
        {
          targets.add(row[toCol].trim());
        }
      }
    }
    return targets;
  }

  private String fasta(Map<String, String> query, String from, String to)
  {
    StringBuilder text = new StringBuilder();
    for (String id : ids(query))
    {
      for (String acc : map(from, to, id))
      {
        if (mRecords.containsKey(acc))
        {
          text.append(mRecords.get(acc));
        }
      }
    }
    return text.toString();
  }

  private String mapping(Map<String, String> query)
  {
    StringBuilder text = new StringBuilder("From\tTo\n");
    for (String id : ids(query))
    {
      for (String target : map(query.get("from"), query.get("to"), id))
      {
        text.append(id).append('\t').append(target).append('\n');
      }
    }
    return text.toString();
  }

  private static String[] ids(Map<String, String> query)
  {
    String ids = query.get("query");
    return ids == null ? new String[0] : ids.trim().split("[\\s,]+");
  }

  private static Map<String, String> query(HttpExchange exchange)
  {
    Map<String, String> query = new HashMap<String, String>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&"))
    {
      int index = pair.indexOf('=');
      if (index > 0)
      {
        query.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  private static void reply(HttpExchange exchange, String text) throws IOException
  {
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException
  {
    UniprotServer server = new UniprotServer(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 8080);
    server.start();
    System.out.println("UniProt replacement at " + server.getBaseAddress());
  }
}
