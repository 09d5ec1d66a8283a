/*
 * Holds one archived chart's file name and its display date; both start as empty strings, which
 * ChartListAdapter treats as no date.
 */
package jp.ne.sysazo.music.chart;

public final class ChartArchive {
	private String fileName = "";
	private String date = "";

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getDate() {
		return date;
	}

	public final void setDate(String date) {
		this.date = date;
	}

}
