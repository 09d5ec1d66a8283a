/*
 * Loads a music chart off the UI thread from one of four sources chosen by the first parameter: a
 * remote feed that is parsed, saved as a local text file and read back; a local text file; a
 * serialized asset; or a remote Atom or RSS feed parsed directly. Each loader appends entries to
 * the shared ChartAdapter and may set chartDate. onPostExecute then installs the adapter or shows
 * an error dialog, and appends the date to the title bar text. When a refresh finds a new chart
 * date, it also shows a notice whose OK button sets the activity result.
 */
package jp.ne.sysazo.music.legend;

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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.ne.sysazo.music.ChartAdapter;
import jp.ne.sysazo.music.ChartEntry;
import jp.ne.sysazo.music.ItemModel;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.util.ChartLoader;
import jp.ne.sysazo.music.util.ChartUrls;
import jp.ne.sysazo.music.util.DateUtil;

import org.xmlpull.v1.XmlPullParser;

public final class LegendTask extends AsyncTask 
{
	/**
	 * Package-private so ResultOkListener can reach the activity to set its result.
	 */
	LegendActivity activity;
	/**
	 * The adapter that every loader appends into and returns; loadChart's local variable of the
	 * same name shadows it, but the parse methods still fill this field.
	 */
	private ChartAdapter chart;

	/**
	 * Set by the first loader that reads a date; while it stays null, no date is added to the
	 * title.
	 */
	private Date chartDate;
	/**
	 * True only when a refresh reads a chart date that differs from the stored
	 * "latest_chart_date".
	 */
	private boolean chartUpdated;

	/**
	 * Starts as the legend title, may be replaced by a caller-supplied title, extended by an Atom
	 * feed title, and gets the chart date appended in onPostExecute.
	 */
	private String title = null;

	public LegendTask(LegendActivity createdActivity, ChartAdapter legend)
	{
		activity = createdActivity;
		chart = legend;
		chartDate = null;
		title = activity.getResources().getText(R.string.title_bar_legend).toString();
	}

	/**
	 * The copy throws ArrayStoreException if any parameter is not a String; that exception is not
	 * caught here.
	 */
	@Override
	protected final Object doInBackground(Object ... params)
	{
		// LegendActivity passes the Strings as varargs, which arrive as an Object[].
		return loadChart(Arrays.copyOf(params, params.length, String[].class));
	}

	/**
	 * Reads a Java-serialized asset holding a yyyyMMdd date string followed by a List<ItemModel>.
	 * Any failure is printed, and the chart is returned with whatever entries were added so far.
	 */
	private ChartAdapter loadAssetChart(String chartFileName) 
	{
		InputStream assetInputStream = null;
		ObjectInputStream inputChart  = null;
		try 
		{
			assetInputStream = activity.getResources().getAssets().open(chartFileName);
			inputChart = new ObjectInputStream(assetInputStream);

			// read data from chart file
			String pubDate = (String)inputChart.readObject();
			List<ItemModel>  itemList = (List<ItemModel>)inputChart.readObject();

			itemList.size();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
			// A parse failure here ends the load before any entry is added.
			chartDate = simpleDateFormat.parse(pubDate.trim());

			// convert the stored models into chart entries
			ChartEntry item;
			for(ItemModel data:itemList)
			{
				item = new ChartEntry();
				item.setTitle(data.getTitle().trim());
				item.setArtist(data.getArtist().trim());
				item.setRank(data.getPosition());
				int lastWeek = data.getLastWeekPosition();

				// A last-week position of zero or below means no previous rank; one positive value
				// turns on past-rank display for the whole adapter.
				if(lastWeek > 0) 
				{
					item.setPastRank(lastWeek);
					chart.enablePastRanks();
				}

				chart.add(item);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if(inputChart != null) inputChart.close();
				if(assetInputStream != null) assetInputStream.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return chart;
	}

	/**
	 * Dispatches on parameters[0]. It returns null for an unknown action, too few parameters, or a
	 * required parameter that is null, and onPostExecute turns null into the error dialog.
	 * Exceptions are printed and fall through to return the local chart, which only
	 * ACTION_VARIOUS_CHARTS assigns.
	 */
	private ChartAdapter loadChart(String parameters[])
	{	
		ChartAdapter chart = null;

		try
		{
			if(parameters[0].equals("ACTION_REFRESH"))
			{
				if(parameters.length >= 2)
				{
					if(parameters[1] == null) {
						return null;
					}	

					LegendActivity.setChartUrl(parameters[1]);
					LegendActivity.setChartTitle(activity.getResources().getText(R.string.title_bar).toString());

					ChartLoader loader = new ChartLoader(activity.getApplicationContext());
					// This first fetch is parsed only so the loader can report the pub date; the
					// saved text comes from the second fetch.
					InputStream is = ChartLoader.fetchStream(parameters[1]);

					if(is == null) {
						return null;
					}

					// parseFeed throws on a feed it cannot read through, so the stream is closed
					// either way.
					try
					{
						loader.parseFeed(is);
					}
					finally
					{
						is.close();
					}
					chartDate = loader.getPubDate();
					DateUtil du = new DateUtil();

					SharedPreferences pref = activity.getSharedPreferences("pref", Activity.MODE_PRIVATE);
					String lastChart = pref.getString("latest_chart_date", "");
					// This yyyy_MM_dd key serves as both the stored preference value and part of
					// the archive file name.
					String currentChart = DateUtil.formatDateWith(loader.getPubDate(), "yyyy_MM_dd", Locale.getDefault());

					// The empty default means the first refresh on a device always counts as an
					// update.
					if(!lastChart.equals(currentChart)) 
					{
						chartUpdated = true;
					}

					// The rank map is loaded before the second parse, and gives the written text
					// last week's ranks.
					Map rankMap = null;
					// When no archived weekly file is found, rankMap stays null and is passed as
					// such to appendLastWeekRanks.
					boolean hasWeeklyFile = du.hasWeeklyFile(loader.getPubDate(), "CHART_", ".txt", activity.getApplicationContext()); 
					if(hasWeeklyFile) 
					{
						rankMap = loader.readRankMap(du.getFileName());	
					}

					// The feed is fetched again because the first stream was consumed and closed.
					InputStream is2 = ChartLoader.fetchStream(parameters[1]);
					if(is2 == null) {
						return null;
					}	
					String chartText;
					try
					{
						chartText = ChartLoader.appendLastWeekRanks(loader.parseFeed(is2), rankMap);
					}
					finally
					{
						is2.close();
					}
					loader.writeFile(chartText, "chart.txt");
					// The same text is written twice: chart.txt holds the current chart, and the
					// dated CHART_ file keeps a weekly copy.
					loader.writeFile(chartText, "CHART_" + currentChart + ".txt");

					SharedPreferences.Editor editor = pref.edit(); 
					editor.putString("latest_chart_date", currentChart);
					// The date is committed only after both files are written, so a failed write
					// leaves the old date and the next refresh counts as an update again.
					editor.commit();

					// Reading back the file just written means refreshed and stored charts go
					// through the same parser.
					return (loadLocalChart("chart.txt"));
				}
				else
				{
					return null;
				}
			}
			else if(parameters[0].equals("ACTION_LOCAL_FILE")) 
			{
				if(parameters.length >= 2)
				{
					if(parameters[1] == null) {
						return null;
					}	
					LegendActivity.setChartUrl(ChartUrls.chartUrls.get("Hot 100 Chart"));
					LegendActivity.setChartTitle(activity.getResources().getText(R.string.title_bar).toString());
					return (loadLocalChart(parameters[1]));
				}
				else
				{
					return null;
				}
			}
			else if(parameters[0].equals("ACTION_LEGEND_FILE")) 
			{
				if(parameters.length >= 2)
				{
					if(parameters[1] == null) {
						return null;
					}	

					LegendActivity.setChartUrl(ChartUrls.chartUrls.get("Hot 100 Chart"));
					LegendActivity.setChartTitle(activity.getResources().getText(R.string.title_bar_legend).toString());

					return (loadAssetChart(parameters[1]));
				}
				else
				{
					return null;
				}
			}
			else if(parameters[0].equals("ACTION_VARIOUS_CHARTS")) 
			{
				if(parameters.length >= 3)
				{
					if(parameters[1] == null){
						return null;
					}
					if(parameters[2] == null) {
						return null;
					}

					// An empty third parameter keeps the default title, though setChartTitle below
					// still receives the empty string.
					if(!parameters[2].equals("")) {
						title = parameters[2];
					}

					ChartLoader loader = new ChartLoader(activity.getApplicationContext());
					InputStream is = ChartLoader.fetchStream(parameters[1]);
					if(is != null)
					{
						// A URL containing "itunes" anywhere after its first character is parsed
						// as Atom; every other URL is parsed as RSS.
						if(parameters[1].indexOf("itunes") > 0) {
							chart = parseAtomStream(is);
						}
						else {
							chart = parseRssStream(is);
						}
						is.close();
					}

					LegendActivity.setChartUrl(parameters[1]);
					LegendActivity.setChartTitle(parameters[2]);

					return (chart);
				}	
				else 
				{
					return null;
				}

			}
			else 
			{
				return null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return chart;
	}

	/**
	 * Parses the saved text format. A line "item" opens an entry, "item_end" closes it, and the
	 * lines between are tab-separated key and value pairs. An entry is added only if its rank
	 * exceeds the number already added. For ranks 1, 2, 2, 3, the counter reaches 2 after the
	 * first two entries, so the repeated 2 is skipped and 3 is kept.
	 */
	private ChartAdapter loadLocalChart(String fileName)
	{
		FileInputStream fis = null;
		BufferedReader reader = null;

		try
		{
			int counter = 0;
			fis = activity.openFileInput(fileName);
			reader = new BufferedReader(new InputStreamReader(fis));

			String readString = null;
			ChartEntry item = null;
			while ((readString = reader.readLine()) != null) 
			{
				if(readString.equals("item"))
				{
					item = new ChartEntry();
					continue;
				}

				if(readString.equals("item_end"))
				{
					if(item.getRank() > counter)
					{
						chart.add(item);
						counter++;
					}

					continue;
				}	

				if(item != null)
				{
					String[] data = readString.split("\t");
					if(data[0].equals("title"))
					{
						// A value such as "1: Song, Artist" gives rank 1, title "Song" and artist
						// " Artist"; the artist keeps its leading space because it is not trimmed.
						String[] titleTokens = data[1].split(",");
						String[] tokens = titleTokens[0].split(":");
						item.setRank(Integer.parseInt(tokens[0]));
						item.setTitle(tokens[1].trim());
						if(titleTokens.length > 1)
						{
							item.setArtist(titleTokens[1]);
						}

						continue;
					}
					else if(data[0].equals("lastWeekRank"))
					{
						int pastRank = Integer.parseInt(data[1]);
						item.setPastRank(pastRank);
						chart.enablePastRanks();

						continue;
					}
					else if(data[0].equals("description"))
					{
						continue;
					}
					else if(data[0].equals("pubDate"))
					{
						// Only the first pubDate is parsed, as an RFC 822 style date in US locale;
						// later pubDate lines have no effect.
						if(chartDate == null)
						{
							String pubDateStr = data[1];
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
							chartDate = simpleDateFormat.parse(pubDateStr.trim());
							continue;
						}
					}				
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(reader != null) reader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return chart;		
	}

	/**
	 * Feed-level updated and title tags are read outside entries; inside an entry the rank is a
	 * running count. Parsing stops at the artist of entry 201, before its end tag, so at most 200
	 * entries are added.
	 */
	private ChartAdapter parseAtomStream(InputStream is)
	{
		boolean isEntry = false;
		XmlPullParser pullParser = Xml.newPullParser();

		try 
		{
			pullParser.setInput(is , null);
			int eventType = pullParser.getEventType();
			ChartEntry item = null;
			int index = 0;
			String tagName;
			
			parsing:
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				switch(eventType) 
				{
				case XmlPullParser.START_TAG:
					tagName = pullParser.getName();

					if(tagName.equals("entry"))
					{
						isEntry = true;
						item = new ChartEntry();
						break;
					}
					else if(isEntry == false && tagName.equals("updated"))
					{
						String pubDateStr = pullParser.nextText();
						if (chartDate == null) {
							chartDate = DateUtil.parseLosAngelesTime(pubDateStr);
						}
					}
					else if(isEntry == false && tagName.equals("title"))
					{
						// This local title shadows the field; the cleaned feed title goes to the
						// activity and is appended to the field.
						String title = pullParser.nextText();
						title = title.replace("Store: ", "");
						title = title.replace("Store : ", "");
						LegendActivity.setChartTitle(title);
						
						this.title += " " + title;
					}
					else if(isEntry == true)
					{

						// A name tag sets title and rank only while the entry's title is still
						// empty, so later name tags in the same entry are ignored.
						if(tagName.equals("name") && item.getTitle().equals(""))
						{
							item.setTitle(pullParser.nextText());
							item.setRank(++index);
						}
						else if(tagName.equals("artist"))
						{
							item.setArtist(pullParser.nextText());
							if(index > 200) {
								break parsing;
							}
						}
						else if(tagName.equals("releaseDate"))
						{
							// The release date text is consumed and discarded.
							pullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = pullParser.getName();
					if(tagName.equals("entry"))
					{
						chart.add(item);
					}
					break;
				}

				eventType = pullParser.next();
			}			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return chart;
	}

	/**
	 * Item titles take the form "rank: title, artist". The channel title before the first item is
	 * skipped, and entries are kept only when their ranks keep rising, as in loadLocalChart.
	 */
	private ChartAdapter parseRssStream(InputStream is) 
	{
		boolean rankLimitReached = false;
		XmlPullParser pullParser = Xml.newPullParser();

		try 
		{
			pullParser.setInput(is , null);
			int counter = 0;
			int eventType = pullParser.getEventType();
			ChartEntry item = null;
			String tagName;

			while (eventType != XmlPullParser.END_DOCUMENT && !rankLimitReached) 
			{
				switch(eventType) 
				{
				case XmlPullParser.START_TAG:
					tagName = pullParser.getName(); 

					if(tagName.equals("item"))
					{
						item = new ChartEntry();
						break;
					}
					if(item == null && tagName.equals("title"))
					{
						pullParser.nextText();
						break;
					}
					else if(item != null)
					{
						if(tagName.equals("title"))
						{
							String tmpTitle = pullParser.nextText();

							String[] titleTokens = tmpTitle.split(",");
							String[] tokens = titleTokens[0].split(":");
							item.setRank(Integer.parseInt(tokens[0]));

							// For a title such as "201: Song", the rank is set and then the flag
							// ends the loop before the item's end tag, so that item is never
							// added.
							if(Integer.parseInt(tokens[0]) <= 200)
							{
								item.setTitle(tokens[1].trim());

								if(titleTokens.length > 1)
								{
									item.setArtist(titleTokens[1]);
								}

								break;
							}
							else
							{
								rankLimitReached = true;
								break;
							}
						}
						else if(tagName.equals("pubDate"))
						{
							String pubDateStr = pullParser.nextText();
							if(chartDate == null)
							{
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
								chartDate = simpleDateFormat.parse(pubDateStr.trim());
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					tagName = pullParser.getName();
					if(tagName.equals("item") && item.getRank() > counter)
					{
						chart.add(item);
						counter++;
					}
					break;
				}

				eventType = pullParser.next();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return chart;
	}

	/**
	 * Runs on the UI thread with the result of doInBackground.
	 */
	@Override
	protected final void onPostExecute(Object obj)
	{
		ChartAdapter chart = (ChartAdapter) obj;

		if (chart == null) 
		{
			// No dialog is shown while the activity is finishing, since its window is being torn
			// down.
			if(!activity.isFinishing()){
				activity.showErrorDialog();
			}
		} 
		else 
		{
			activity.setListAdapter(chart);
		}

		// This produces a title such as "Legend (date)", with the date in DateUtil.formatDate's
		// format.
		if(chartDate != null) {
			this.title += " (";
			title += DateUtil.formatDate(this.chartDate);
			this.title += ")"; 
		}


		TextView tv = (TextView) activity.findViewById(R.id.title_bar_content);
		tv.setText(this.title);
		tv.setTypeface(Typeface.create(Typeface.SERIF,Typeface.ITALIC));

		if (chartUpdated) 
		{
			if(!activity.isFinishing())
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle("INFO");
				alertDialog.setMessage(R.string.update);
				// Pressing OK marks the activity result as RESULT_OK through ResultOkListener.
				alertDialog.setPositiveButton("OK", new ResultOkListener(this));
				alertDialog.create();	
				alertDialog.show();
			}
		}
	}

	/**
	 * Resets the update flag on the UI thread before doInBackground starts.
	 */
	@Override
	protected final void onPreExecute()
	{
		chartUpdated = false;
	}
}
