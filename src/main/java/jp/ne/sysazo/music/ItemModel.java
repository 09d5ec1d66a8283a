/*
 * Serializable value for one chart item: title, artist, position and last-week position, read
 * through getters only and starting at empty strings and -1.
 */
package jp.ne.sysazo.music;

import java.io.Serializable;

public class ItemModel implements Serializable {

    private static final long serialVersionUID = -2025163831272520471L;

    private String title = "";
    private String artist = "";

    private int pos = -1;
    private int lastWeekPos = -1;

    public final String getTitle() { return title; }
    public final String getArtist() { return artist; }
    public final int getPosition() { return pos; }
    public final int getLastWeekPosition() { return lastWeekPos; }
}
