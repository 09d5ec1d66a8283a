/*
 * Keeps Bitmap objects in one process-wide map keyed by URL, with no size limit or eviction.
 * getBitmap returns null for an unknown URL or for one stored with null.
 */
package jp.ne.sysazo.music.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public final class BitmapCache
{
  private static HashMap cache = new HashMap();
  
  public static Bitmap getBitmap(String aUrl)
  {
    Bitmap bitmap = null;
    if (cache.containsKey(aUrl)) {
      bitmap = (Bitmap)cache.get(aUrl);
    }
    return bitmap;
  }
  
  public static void putBitmap(String aUrl, Bitmap aBitmap)
  {
    cache.put(aUrl, aBitmap);
  }
}
