/*
 * Lists the charts the app can show, as display name to feed URL, filled once when the class
 * loads. The LinkedHashMap keeps the 21 entries in the order they are put below.
 */
package jp.ne.sysazo.music.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChartUrls
{
  // 设置显示排行榜列表
  public static final Map<String, String> chartUrls = new LinkedHashMap<String, String>();
  
  static
  {
	chartUrls.put("Hot 100 Chart", "http://www.billboard.com/rss/charts/hot-100");
    chartUrls.put("Hot Digital Songs Chart", "http://www.billboard.com/rss/charts/digital-songs");
    chartUrls.put("Radio Songs Chart", "http://www.billboard.com/rss/charts/radio-songs");
    chartUrls.put("The Official U.K. Singles Chart", "http://www.billboard.com/rss/charts/united-kingdom-songs");
    chartUrls.put("Canadian Hot 100 Chart", "http://www.billboard.com/rss/charts/canadian-hot-100");
    chartUrls.put("Germany Songs Chart", "http://www.billboard.com/rss/charts/germany-songs");
    chartUrls.put("Japan Hot 100 Chart", "http://www.billboard.com/rss/charts/japan-hot-100");
    chartUrls.put("Korea K-Pop Hot 100 Chart", "http://www.billboard.com/rss/charts/k-pop-hot-100");
    
    // A second group of twelve follows the first eight, and one more entry closes the list.
    // Anything iterating the map sees this order.
    chartUrls.put("R&B/Hip-Hop Songs Chart", "http://www.billboard.com/rss/charts/r-b-hip-hop-songs");
    chartUrls.put("Country Songs Chart", "http://www.billboard.com/rss/charts/country-songs");
    chartUrls.put("Rock Songs Chart", "http://www.billboard.com/rss/charts/rock-songs");
    chartUrls.put("Latin Songs Chart", "http://www.billboard.com/rss/charts/latin-songs");
    chartUrls.put("Pop Songs Chart", "http://www.billboard.com/rss/charts/pop-songs");
    chartUrls.put("Dance/Club Play Songs Chart", "http://www.billboard.com/rss/charts/dance-club-play-songs");
    chartUrls.put("Jazz Songs Chart", "http://www.billboard.com/rss/charts/jazz-songs");
    chartUrls.put("Gospel Songs Chart", "http://www.billboard.com/rss/charts/gospel-songs");
    chartUrls.put("Christian Songs Chart", "http://www.billboard.com/rss/charts/christian-songs");
    chartUrls.put("Alternative Songs Chart", "http://www.billboard.com/rss/charts/alternative-songs");
    chartUrls.put("Rap Songs Chart", "http://www.billboard.com/rss/charts/rap-songs");
    chartUrls.put("Adult Pop Songs Chart", "http://www.billboard.com/rss/charts/adult-pop-songs");
    
    chartUrls.put("200 Chart", "http://www.billboard.com/rss/charts/billboard-200");
  }
}
