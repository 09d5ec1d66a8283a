/*
 * Sorts files newest first by comparing their last-modified times in reverse; equal times compare
 * as 0.
 */
package jp.ne.sysazo.music.util;

import java.io.File;
import java.util.Comparator;

public final class FileDateComparator
  implements Comparator
{
  public final int compare(Object aObject1, Object aObject2)
  {
    File a = (File)aObject1;
    File b = (File)aObject2;
    
    Long bModified = new Long(b.lastModified());
    Long aModified = new Long(a.lastModified());
    
    return bModified.compareTo(aModified);
  }
}
