/*
 * Loads a music chart on a background thread into the ChartAdapter handed to the constructor,
 * choosing the source from the first argument: a fetched feed that is cached to files and read
 * back, a cached text file, a serialized asset, or a URL parsed as Atom or RSS. Every loader
 * appends to the same shared chartList and may set chartDate and titleText. onPostExecute then
 * runs on the UI thread: it shows an error dialog or installs the adapter, writes the title bar
 * with the chart date, and shows an update notice when a refresh found a new chart date.
 */
package jp.ne.sysazo.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.ne.sysazo.music.util.ChartLoader;
import jp.ne.sysazo.music.util.ChartUrls;
import jp.ne.sysazo.music.util.DateUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * チャートロードタスク。
 * 
 */
public final class ChartLoadTask extends AsyncTask<String, Integer, ChartAdapter> {
	/**
	 * Package-private so ResultOkClickListener can reach the activity to set its result.
	 */
	HotMusicActivity activity;

	/**
	 * Shared adapter that every loader appends into and returns, so entries accumulate rather than
	 * replace earlier ones.
	 */
	private ChartAdapter chartList;
	/**
	 * Stays null until a source supplies a date; the parsers set it only while null, so the first
	 * date found wins, and null means no date suffix in the title.
	 */
	private Date chartDate;
    private String titleText = null;
    
    /**
     * Set only on the refresh path, when the stored latest chart date differs from the new one.
     */
    private boolean newChartAvailable;

	public ChartLoadTask(HotMusicActivity activity, final ChartAdapter chartList) {
		this.activity = activity;
		this.chartList = chartList;
		this.chartDate = null;
		this.titleText = this.activity.getResources().getText(R.string.title_bar).toString();
	}

	/**
	 * rssをリストに変換
	 * 
	 * @return list
	 */
	private ChartAdapter parseRssFeed(InputStream is) {
		// Count of items added so far; an item is kept only when its rank exceeds it, e.g. ranks
		// 1, 2, 2 keep the first two and drop the repeated 2.
		int listCount = 0;
		ChartEntry entry = null;
		XmlPullParser xml = Xml.newPullParser();
		try {
			xml.setInput(is, null);
			int event = xml.getEventType();
			MAIN:
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						final String tag = xml.getName();
						// A title seen before the first item belongs to the channel, so it is
						// consumed and ignored below.
						if (tag.equals("item")) {
							entry = new ChartEntry();
						} else if (entry == null && tag.equals("title")) {
							xml.nextText();
						} else if (entry != null) {
							if (tag.equals("title")) {
								String text = xml.nextText();
								// Titles are expected as "rank: song", e.g. "12: Name" gives rank
								// 12 and title "Name"; with more colons only the second piece is
								// kept.
								String[] rankAndTitle = text.split(":");
								entry.setRank(Integer.parseInt(rankAndTitle[0]));
								// Parsing stops at the first rank above 200; that entry never
								// reaches its end tag, so it is not added.
								if (Integer.parseInt(rankAndTitle[0]) > 200) {
									break MAIN;
								}
								entry.setTitle(rankAndTitle[1].trim());
							} else if (tag.equals("artist")) {
								entry.setArtist(xml.nextText());
							} else if (tag.equals("rank_last_week")) {
								String text = xml.nextText();
								entry.setPastRank(Integer.parseInt(text));
								// One item with a last-week rank is enough to switch the adapter
								// to showing past ranks.
								chartList.enablePastRanks();
							} else if (tag.equals("description")) {
								// 説明文は使用しない
							} else if (tag.equals("pubDate")) {
								final String text = xml.nextText();
								if (chartDate == null) {
									// Locale.US makes English day and month names parse regardless
									// of the device locale.
									final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z",
											Locale.US);
									chartDate = sdf.parse(text.trim());
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String end = xml.getName();
						if (end.equals("item")) {
							if (entry.getRank() > listCount) {
								chartList.add(entry);
								listCount++;
							}
						}
				}
				event = xml.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chartList;
	}

    private ChartAdapter loadCachedChart(String filename) {
    	ChartEntry entry = null;
    	int listCount = 0;
    	BufferedReader reader = null;
    	try {
    		// Cache format: an "item" line opens an entry, "item_end" closes it, and lines between
    		// are "key<TAB>value"; lines before the first "item" are ignored.
    		FileInputStream fis = activity.openFileInput(filename);
    		reader = new BufferedReader(new InputStreamReader(fis));
    		for (;;) {
    			String line = reader.readLine();
    			if (line == null) {
    				break;
    			}
    			if (line.equals("item")) {
    				entry = new ChartEntry();
    			} else if (line.equals("item_end")) {
    				if (entry.getRank() > listCount) {
    					chartList.add(entry);
            			listCount++;
    				}
    			} else if (entry != null) {
    				String[] keyAndValue = line.split("\t");
    				if (keyAndValue[0].equals("title")) {
    					// The title value is "rank:title,artist", e.g. "3:Song,Singer" gives rank
    					// 3, title "Song", artist "Singer"; without a comma the artist is left
    					// unset.
    					String[] titleAndArtist = keyAndValue[1].split(",");
    					String[] rankAndTitle = titleAndArtist[0].split(":");
						entry.setRank(Integer.parseInt(rankAndTitle[0]));
       					entry.setTitle(rankAndTitle[1].trim());
       					if (titleAndArtist.length > 1) {
       						entry.setArtist(titleAndArtist[1]);
       					}
    				} else if (keyAndValue[0].equals("lastWeekRank")) {
						entry.setPastRank(Integer.parseInt(keyAndValue[1]));
						chartList.enablePastRanks();
					} else if (keyAndValue[0].equals("description")) {
						// 説明文は使用しない
					} else if (keyAndValue[0].equals("pubDate")) {
						// On the refresh path chartDate is already set from the feed, so cached
						// pubDate lines are skipped.
						if (chartDate == null) {
							final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z",
									Locale.US);
							chartDate = sdf.parse(keyAndValue[1].trim());
						}
					}
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			if (reader != null) {
    				reader.close();
    			}
    		} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
    	return chartList;
	}

    private ChartAdapter loadChart(String... url) {
    	ChartAdapter list = null;
    	InputStream is = null;
    	try {
    		// An action matching none of these branches leaves list null, which onPostExecute
    		// reports as a connection timeout.
    		if (url[0].equals("ACTION_REFRESH")) {
    			// 再読込みの場合
    			if (url.length >= 2 && url[1] != null) {
    				activity.setChartUrl(url[1]);
    				activity.setChartTitle(activity.getResources().getText(R.string.title_bar).toString());
    				final ChartLoader loader = new ChartLoader(activity.getApplicationContext());
    				is = ChartLoader.fetchStream(url[1]);
        			if (is != null) {
        				String s = loader.parseFeed(is);

        				// LATEST_CHART_DATE
        				chartDate = loader.getPubDate();
        				final DateUtil dateUtil = new DateUtil();
        				final SharedPreferences pref = activity.getSharedPreferences("pref", Activity.MODE_PRIVATE);
        				// An absent stored date reads as an empty string.
        				final String latestChartDate = pref.getString("latest_chart_date", "");
        				final String newChartDate = DateUtil.formatDateWith(loader.getPubDate(), "yyyy_MM_dd",
        						Locale.getDefault());
        				// Dates are compared at day granularity, so a second update on the same
        				// day does not count as new.
        				if (!latestChartDate.equals(newChartDate)) {
        					newChartAvailable = true;
        				}

                    	// 先週の順位を付与
        				s = ChartLoader.appendLastWeekRanks(s,
        						dateUtil.hasWeeklyFile(loader.getPubDate(), "CHART_", ".txt",
        								activity.getApplicationContext())
        								? loader.readRankMap(dateUtil.getFileName())
        								: null);

        				// キャッシュ保存
        				loader.writeFile(s, "chart.txt");
        				// A dated copy is kept beside chart.txt.
        				loader.writeFile(s, "CHART_" + newChartDate + ".txt");

        				// pref
        				final SharedPreferences.Editor editor = pref.edit();
        				editor.putString("latest_chart_date", newChartDate);
        				editor.commit();

    	        		list = loadCachedChart("chart.txt");
        			}
    			}
    		} else if (url[0].equals("ACTION_LOCAL_FILE")) {
    			if (url.length >= 2 && url[1] != null) {
    				activity.setChartUrl(ChartUrls.chartUrls.get("Hot 100 Chart"));
    				activity.setChartTitle(activity.getResources().getText(R.string.title_bar).toString());
    				list = loadCachedChart(url[1]);
    			}
    		} else if (url[0].equals("ACTION_LEGEND_FILE")) {
    			if (url.length >= 3 && url[1] != null && url[2] != null) {
    				activity.setChartUrl(ChartUrls.chartUrls.get("Hot 100 Chart"));
    				activity.setChartTitle(activity.getResources().getText(R.string.title_bar_legend).toString());
    				// An empty third argument keeps the default title text.
    				if (!url[2].equals("")) {
    					titleText = url[2];
    				}
    				list = loadAssetChart(url[1]);
    			}
    		} else if (url[0].equals("ACTION_VARIOUS_CHARTS")) {
    			// URL指定チャート
    			if (url.length >= 3 && url[1] != null && url[2] != null) {
    				if (!url[2].equals("")) {
    					titleText = url[2];
    				}
    				final ChartLoader loader = new ChartLoader(activity.getApplicationContext());
    				is = ChartLoader.fetchStream(url[1]);
    				if (is != null) {
	    				// URLs containing "itunes" after their first character go to the Atom
	    				// parser, all others to the RSS parser.
	    				if (url[1].indexOf("itunes") > 0) {
	    					list = this.parseAtomFeed(is);
	    				} else {
	    					list = this.parseRssFeed(is);
	    				}
    				}
    				// URL and title are set even when the fetch returned no stream.
    				activity.setChartUrl(url[1]);
    				activity.setChartTitle(url[2]);
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		// The fetched stream is closed here on every outcome, including exceptions.
    		try {
    			if (is != null) {
    				is.close();
    			}
    		} catch (Exception ex) {
        		ex.printStackTrace();
        	}
    	}
    	return list;
	}

    private ChartAdapter parseAtomFeed(InputStream is) {
    	int listCount = 0;
    	ChartEntry entry = null;
    	XmlPullParser xml = Xml.newPullParser();
    	try {
			xml.setInput(is, null);
			int event = xml.getEventType();
			MAIN:
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						final String tag = xml.getName();
						if (tag.equals("entry")) {
							entry = new ChartEntry();
						} else if (entry == null && tag.equals("updated")) {
							String text = xml.nextText();
							if (chartDate == null) {
								chartDate = DateUtil.parseLosAngelesTime(text);
							}
						} else if (entry == null && tag.equals("title")) {
    						// チャートのタイトル
							String title = xml.nextText();
    						// Strips the "Store" prefix from the feed title and appends the rest
    						// to the title bar text.
    						title = title.replace("Store: ", "");
    						title = title.replace("Store : ", "");
    						activity.setChartTitle(title);
    						titleText += " " + title;
						} else if (entry != null) {
							// Rank is the running count of entries that received a title, so the
							// third named entry gets rank 3.
							if (tag.equals("name")) {
								if (entry.getTitle().equals("")) {
				    				String name = xml.nextText();
									entry.setTitle(name);
									listCount++;
									entry.setRank(listCount);
								}
							} else if (tag.equals("artist")) {
								entry.setArtist(xml.nextText());
							} else if (tag.equals("image")) {
	    						// Only images 170 high are kept; a missing height attribute throws
	    						// and ends parsing.
	    						final int size = Integer.parseInt(xml.getAttributeValue(null, "height"));
	    						final String url = xml.nextText();
	    						if (size == 170) {
	        						entry.setImageUrl(url);
	    						}

	    						// Checked only on image tags, so parsing stops at the first image
	    						// after more than 200 entries are named.
	    						if (listCount > 200) {
	    							break MAIN;
	    						}
							} else if (tag.equals("releaseDate")) {
								xml.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String end = xml.getName();
						if (end.equals("entry")) {
								// Unlike the RSS parser, every entry is added with no rank check.
								chartList.add(entry);
						}
				}
				event = xml.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chartList;
	}

    private ChartAdapter loadAssetChart(String filename) {
    	InputStream is = null;
    	ObjectInputStream ois = null;
    	try {
    		is = activity.getResources().getAssets().open(filename);
    		ois = new ObjectInputStream(is);
    		// The asset must hold a yyyyMMdd date string followed by the item list, read in that
    		// order.
    		String pubDate = (String) ois.readObject();
    		@SuppressWarnings("unchecked")
			List<ItemModel> items = (List<ItemModel>) ois.readObject();
    		items.size();
    		// Overwrites chartDate unconditionally, unlike the feed parsers.
    		this.chartDate = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(pubDate.trim());
    		for (ItemModel item : items) {
    			final ChartEntry entry = new ChartEntry();
    			entry.setTitle(item.getTitle().trim());
    			entry.setArtist(item.getArtist().trim());
    			entry.setRank(item.getPosition());
    			// A last-week position of zero or less is treated as no past rank.
    			if (item.getLastWeekPosition() > 0) {
    				entry.setPastRank(item.getLastWeekPosition());
    				chartList.enablePastRanks();
    			}
    			chartList.add(entry);
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return chartList;
	}

	@Override
	protected ChartAdapter doInBackground(String... args) {
    	return this.loadChart(args);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(ChartAdapter result) {
		// Null means no source produced a list; an empty adapter means parsing yielded nothing.
		if (result == null) {
			if (!activity.isFinishing()) {
				activity.showErrorDialog(R.string.connect_timeout);
			}
		} else if (result.getCount() == 0) {
			if (!activity.isFinishing()) {
				activity.showErrorDialog(R.string.error);
			}
		} else {
			activity.setListAdapter(result);
		}

		// The title bar is updated on every outcome, including errors.
		if (chartDate != null) {
			this.titleText += " (" + DateUtil.formatDate(chartDate) + ")";
		}
		TextView titleBarTextView = (TextView) activity.findViewById(R.id.title_bar_content);
		titleBarTextView.setText(titleText);
		titleBarTextView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

		// チャートが更新されていたら通知 (only for a chart that was stored and read back)
		if (newChartAvailable && result != null && !activity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("INFO");
			builder.setMessage(R.string.update);
			builder.setPositiveButton("OK", new ResultOkClickListener(this));
			builder.create();
			builder.show();
		}
	}
}
