/*
 * Formats and parses dates for display and for file names, and finds the chart file saved a week
 * before a given date. hasWeeklyFile must return true before getFileName gives that file's name,
 * which otherwise stays empty. Failures are printed and turned into a fallback value rather than
 * thrown.
 */
package jp.ne.sysazo.music.util;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil
{
  private String fileName = null;
  
  public DateUtil()
  {
    this.fileName = "";
  }
  
  public static String formatDate(Date aDate)
  {
    // formatDateWith already returns an empty string on failure, so a null date gives an empty
    // string here, not null.
    String str = null;
    try
    {
      if (Locale.JAPAN.equals(Locale.getDefault())) {
        str = formatDateWith(aDate, "yyyy/MM/dd", Locale.JAPAN);
      } else {
        str = formatDateWith(aDate, "MMM dd, yyyy", Locale.US);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return str;
  }
  
  public static String formatDateWith(Date aDate, String aFormat, Locale aLocale)
  {
    String str = "";
    try
    {
      str = new SimpleDateFormat(aFormat, aLocale).format(aDate);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return str;
  }
  
  public static Date parseDate(String aDate)
  {
    Date date = null;
    try
    {
      // Uses the same two patterns as formatDate, so it reads back what formatDate wrote under the
      // same default locale. Returns null on failure.
      if (Locale.JAPAN.equals(Locale.getDefault())) {
        date = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).parse(aDate);
      } else {
        date = new SimpleDateFormat("MMM dd, yyyy", Locale.US).parse(aDate);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return date;
  }
  
  public static Date parseDateWithPattern(String str, String pattern)
  {
    Date rtn = null;
    try
    {
      // The pattern is read in the default locale, unlike the methods above.
      rtn = new SimpleDateFormat(pattern).parse(str);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return rtn;
  }
  
  public static boolean isAfterDays(Date date, int days)
  {
    boolean rtn = false;
    try
    {
      if (date != null)
      {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        // True once now reaches date plus days. For days 7, it turns true seven days after date; a
        // null date gives false.
        if (now.compareTo(cal) >= 0) {
          rtn = true;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return rtn;
  }
  
  public static Calendar addDays(Date targetDate, int days)
  {
    Calendar cal = Calendar.getInstance();
    try
    {
      // A null date returns the current time unchanged.
      if (targetDate != null)
      {
        cal.setTime(targetDate);
        cal.add(Calendar.DATE, days);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return cal;
  }
  
  public static Date parseLosAngelesTime(String aDateStr)
  {
    Date date = new Date();
    TimeZone tz = TimeZone.getDefault();
    try
    {
      // Changes the default zone for the whole process. The SimpleDateFormat below is built while
      // it is set, so the string is read as Los Angeles time, and both paths restore the old zone.
      TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
      
      // Fails for strings shorter than "yyyy-MM-ddTHH:mm:ss"
      aDateStr.substring(0, 19);
      // Text past the seconds is ignored by parse. On any failure the current time is returned.
      date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(aDateStr);
      
      System.out.println("アメリカ　：" + date);
      
      TimeZone.setDefault(tz);
      
      System.out.println("システム時間：" + date);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      TimeZone.setDefault(tz);
    }
    return date;
  }
  
  public final String getFileName()
  {
    return this.fileName;
  }
  
  public final boolean hasWeeklyFile(Date aDate, String aSourceName, String aFormat, Context context)
  {
    boolean found = false;
    try
    {
      if (aDate != null)
      {
        Calendar cal = Calendar.getInstance();
        cal.setTime(aDate);
        
        // Looks for the file dated seven days before aDate.
        cal.add(Calendar.DATE, -7);
        
        String str = formatDateWith(cal.getTime(), "yyyy_MM_dd", Locale.getDefault());
        
        // The app's private files directory, where ChartLoader.writeFile stores the CHART_ files.
        File file = new File(context.getFilesDir(), aSourceName + str + aFormat);
        if (file.exists())
        {
          found = true;
          
          // Only a found file updates the name, so a miss keeps the name of an earlier hit or the
          // empty string.
          this.fileName = (aSourceName + str + aFormat);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return found;
  }
}
