/*
 * Serializable description of one chart: an English name, a Japanese name, its URL and a country
 * code. VariousChartsLoader builds billboard items with the setters and reads itunes items from a
 * serialized list.
 */
package jp.ne.sysazo.music.chart.type;

import java.io.Serializable;

public class VariousChartsItem implements Serializable{
	/**
	 * Must match the class version stored in chartlist/itunes.bin; otherwise readObject throws and
	 * the itunes list stays empty.
	 */
	private static final long serialVersionUID = -6552848160174384823L;
	private String chartName;
	private String chartNameJp;
	private String chartUrl;
	/**
	 * Has no setter: its value arrives only through deserialization, and it stays null for
	 * billboard items.
	 */
	private String countryCode;

	public final String getChartName() {
		return chartName;
	}

	public final void setChartName(String chartName) {
		this.chartName = chartName;
	}
	
	public final String getChartNameJp() {
		return chartNameJp;
	}

	public final void setChartNameJp(String chartNameJp) {
		this.chartNameJp = chartNameJp;
	}
	
	public final String getChartUrl() {
		return chartUrl;
	}

	public final void setChartUrl(String chartUrl) {
		this.chartUrl = chartUrl;
	}
	
	public final String getCountryCode() {
		return countryCode;
	}

}
