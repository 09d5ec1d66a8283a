/*
 * Downloads a chart feed over HTTP, turns its XML into a line-based text of item, title,
 * lastWeekRank, pubDate and item_end lines, and saves it in the app's private files. refreshChart
 * runs the chain: fetchStream opens the response, and parseFeed builds the text and records the
 * first pubDate. Files are written only when that date is new. If the file from seven days earlier
 * exists, readRankMap turns it into a rank-to-title map, and appendLastWeekRanks adds last-week
 * positions before saving.
 */
package jp.ne.sysazo.music.util;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import jp.ne.sysazo.music.ChartEntry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

public final class ChartLoader
{
  /**
   * Stays null until parseFeed meets a pubDate, and is then never replaced for the life of this
   * loader.
   */
  private Date    pubDate     = null;
  private Context context = null;
  
  public ChartLoader(Context aContext)
  {
    this.context = aContext;
  }
  
  /**
   * Returns the open response body, or null on any failure. The caller must close a non-null
   * stream, as refreshChart does.
   */
  public static InputStream fetchStream(String aUrl)
  {
    InputStream stream = null;
    try
    {
      HttpClient client = new DefaultHttpClient();
      HttpParams params = client.getParams();
      HttpConnectionParams.setConnectionTimeout(params, 2000);
      HttpConnectionParams.setSoTimeout(params, 4000);
      HttpUriRequest request = new HttpGet(URI.create(feedUrl(aUrl)));
      HttpResponse response = client.execute(request);
      // An answer other than 200 OK, such as a missing feed, is a failure too.
      if (response.getStatusLine().getStatusCode() == 200) {
        stream = response.getEntity().getContent();
      }
    }
    catch (ConnectTimeoutException e)
    {
      e.printStackTrace();
    }
    catch (UnknownHostException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return stream;
  }
  
  /**
   * Where the system property chart.feed.base is set (say http://127.0.0.1:8080), it replaces the
   * scheme and host of aUrl, so that the feeds are read from that server.
   */
  public static String feedUrl(String aUrl)
  {
    String base = System.getProperty("chart.feed.base");
    return base == null ? aUrl : aUrl.replaceFirst("^[^:/]+://[^/]+", base);
  }
  
  // Copies the chart text and adds a "lastWeekRank" line after each ranked title
  public static String appendLastWeekRanks(String aChartStr, Map aLastRankMap)
  {
    // lastWeekCount is the size of last week's list. Ranks above it get no lookup.
    int lastWeekCount = 0;
    if (aLastRankMap != null) {
      lastWeekCount = aLastRankMap.size();
    }
    // Stays null if the Scanner cannot be built, for example on null input, so the caller then
    // gets null instead of text.
    String str = null;
    try
    {
      Scanner scanner = new Scanner(aChartStr);
      str = "";
      while (scanner.hasNextLine())
      {
        String line = scanner.nextLine();
        str = str + line + "\n";
        if ((!line.equals("item")) && (!line.equals("item_end"))) {
          if (line.split("\t")[0].equals("title"))
          {
            // For "title\t3: Song,Artist" this gives ["3", " Song"], so rank is 3. A title without a
            // colon leaves rank at -1.
            String[] rankParts = line.split("\t")[1].split(",")[0].split(":");
            int rank = -1;
            
            if (rankParts.length >= 2) {
              // A non-numeric rank throws here, and the catch then returns only the text built so
              // far.
              rank = Integer.parseInt(rankParts[0]);
            }
            if ((aLastRankMap != null) && (rank != -1) && (rank <= lastWeekCount))
            {
              // Entries are tried in the map's order, and the first title found anywhere in the
              // line wins. A readRankMap value such as Song,Artist matches the line title\t3:
              // Song,Artist. A rank within range that matches nothing gets no line.
              Iterator iterator = aLastRankMap.entrySet().iterator();
              while (iterator.hasNext())
              {
                Map.Entry entry = (Map.Entry)iterator.next();
                if (line.indexOf((String)entry.getValue()) >= 0) {
                  str = str + "lastWeekRank\t" + entry.getKey() + "\n";
                  break;
                }
              }
            }
            else if ((lastWeekCount > 0) && (rank > 0))
            {
              // A rank past last week's list size, say 101 against 100 saved titles, is marked
              // with -100.
              str = str + "lastWeekRank\t-100\n";
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return str;
  }
  
  public final String parseFeed(InputStream aContent) throws Exception
  {
    String str = "";
    
    XmlPullParser parser = Xml.newPullParser();
    try
    {
      parser.setInput(aContent, null);
      
      int eventType = parser.getEventType();
      
      // Set by the first item start and never cleared. A title seen before any item therefore ends
      // its own line, while item titles wait for the artist.
      int inItems = 0;
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        String tagName;
        switch (eventType)
        {
        case XmlPullParser.START_TAG: 
          tagName = parser.getName();
          if (tagName.equals("item"))
          {
            inItems = 1;
            str = str + "item\n";
          }
          else
          {
            String text;
            if (tagName.equals("title"))
            {
              text = parser.nextText();
              // Inside an item the line is left open. The following artist element adds ,artist
              // and the newline, giving title\t3: Song,Artist.
              str = str + tagName + "\t" + text;
              if (inItems == 0) {
                str = str + "\n";
              }
            }
            else if (tagName.equals("rank_last_week"))
            {
              text = parser.nextText();
              // A last-week rank of 0 writes no line.
              if (!text.equals("0")) {
                str = str + "lastWeekRank\t" + text + "\n";
              }
            }
            else if (tagName.equals("artist"))
            {
              text = parser.nextText();
              str = str + "," + text + "\n";
            }
            else if (tagName.equals("pubDate"))
            {
              text = parser.nextText();
              
              str = str + tagName + "\t" + text + "\n";
              // Only the first pubDate in the feed is kept. A parse error stops the loop and is
              // thrown on, like any failure to read the whole feed.
              if (this.pubDate == null) {
                this.pubDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US).parse(text.trim());
              }
            }
          }
          break;
        case XmlPullParser.END_TAG: 
          if (parser.getName().equals("item")) {
            str = str + "item_end\n";
          }
          break;
        }
        // Tags read with nextText end on their END_TAG, which next() steps past, so only the item
        // END_TAG reaches the switch.
        eventType = parser.next();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
    return str;
  }
  
  public final Date getPubDate()
  {
    return this.pubDate;
  }
  
  /**
   * Saves only when the feed's pubDate, as yyyy_MM_dd, differs from aLatestDate. True means new
   * files were written.
   */
  public final boolean refreshChart(String url, String aLatestDate)
  {
    boolean result = false;
    InputStream stream = fetchStream(url);
    if (stream != null) {
      try
      {
        // Parsing sets pubDate. If the feed has none, nothing is written and the result is false.
        String chartStr = parseFeed(stream);
        
        DateUtil dateUtil = new DateUtil();
        if (this.pubDate != null)
        {
          // A null aLatestDate throws on the next line and is caught, so nothing is saved and the
          // result is false.
          String srcdate = DateUtil.formatDateWith(this.pubDate, "yyyy_MM_dd", Locale.getDefault());
          if (!aLatestDate.equals(srcdate))
          {
            // hasWeeklyFile stores the found name in dateUtil, and getFileName returns it, so
            // these two calls must stay in this order.
            if (dateUtil.hasWeeklyFile(this.pubDate, "CHART_", ".txt", context)) {
              chartStr = appendLastWeekRanks(chartStr, readRankMap(dateUtil.getFileName()));
            }
            writeFile(chartStr, "chart.txt");
            writeFile(chartStr, "CHART_" + srcdate + ".txt");
            result = true;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (stream != null) {
          try
          {
            stream.close();
          }
          catch (Exception e1)
          {
            e1.printStackTrace();
          }
        }
      }
    }
    return result;
  }
  
  // Reads a saved chart file into a map of rank to title
  public final Map readRankMap(String aFileName)
  {
    // Returns an empty map when the file is missing, and a partial map when a line fails. Keys are
    // Integer ranks; values are the trimmed text after the colon, such as Song,Artist.
    Map map = null;
    BufferedReader in = null;
    try
    {
      map = new LinkedHashMap();
      
      FileInputStream fis = this.context.openFileInput(aFileName);
      in = new BufferedReader(new InputStreamReader(fis));
      
      String title = "";
      String line = "";
      String rank = "";
      ChartEntry entry = null;
      // Counts the entries added so far. Ranks 1, 2, 3 all go in, but a later item with rank 2
      // does not, since 2 > 3 is false.
      int index = 0;
      while ((line = in.readLine()) != null)
      {
        if (line.equals("item")) {
          entry = new ChartEntry();
        } else if (line.equals("item_end"))
        {
          if (entry.getRank() > index)
          {
            map.put(Integer.parseInt(rank), title);
            index++;
          }
        }
        else if (entry != null)
        {
          String[] outer = line.split("\t");
          if (outer[0].equals("title"))
          {
            // A title with no colon throws on inner[1] and ends the read. A title with more colons
            // keeps only the part between the first and second colon.
            String[] inner = outer[1].split(":");
            entry.setRank(Integer.parseInt(inner[0]));
            rank = inner[0];
            
            entry.setTitle(inner[1].trim());
            title = inner[1].trim();
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (in != null) {
        try
        {
          in.close();
        }
        catch (Exception e1) {}
      }
    }
    return map;
  }
  
  public final void writeFile(String aSource, String aFileName)
  {
    FileOutputStream fos = null;
    try
    {
      // Replaces any existing file of that name.
      fos = this.context.openFileOutput(aFileName, Context.MODE_PRIVATE);
      
      // Closing out closes fos as well; the finally block covers the paths where that never ran.
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
      out.write(aSource);
      out.flush();
      out.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (fos != null) {
        try
        {
          fos.close();
        }
        catch (IOException e1) {}
      }
    }
  }
}
