/*
 * Mutable holder for one chart row: rank, past rank, title, artist and an optional image URL.
 * Ranks start at -1 and the texts at empty strings, which ChartAdapter shows as a blank row and as
 * dashes for the past rank.
 */
package jp.ne.sysazo.music;

public final class ChartEntry {
	
	private int rank = -1;
	private int pastRank = -1;
	private CharSequence title = "";
	private CharSequence artist = ""; 
	private String imageUrl;
	
	public final int getRank() { return rank; }
    public final CharSequence getTitle() { return title; }
	public final void setTitle(CharSequence itemTitle) { title = itemTitle; }
    public final CharSequence getArtist() { return artist; }
	public final void setArtist(CharSequence entryArtist) { artist = entryArtist; }
	public final int getPastRank() { return pastRank; }
	
	public final void setPastRank(int rankPast) { pastRank = rankPast; }
    public final void setRank(int sequenceNo) { rank = sequenceNo; }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
