/*
 * Loads one year's legend chart entries from the app's assets in the background and hands the
 * filled adapter to LegendChartsActivity. doInBackground passes the year strings to loadItems,
 * which lists assets under legend/<year> and skips chart.txt. Each remaining file name becomes a
 * ChartArchive holding its asset path and formatted date, and it is added to the adapter given at
 * construction. onPostExecute either installs that adapter as the list adapter or, on a null
 * result, shows an alert dialog; in both cases it sets the custom title bar text.
 */
package jp.ne.sysazo.music.legend.chart;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.util.DateUtil;
import jp.ne.sysazo.music.chart.ChartArchive;

public final class LegendChartLoadTask extends AsyncTask{
	private String title = null;
	LegendChartsActivity activity;
	private ChartDateAdapter adapter;

	public LegendChartLoadTask(LegendChartsActivity activity, ChartDateAdapter adapter){
		super();
		this.activity = activity;
		this.adapter = adapter;
		// The title is the title_bar_legend string with " (Legend)" appended; it is built once
		// here and applied in onPostExecute.
		StringBuilder sb = new StringBuilder(this.activity.getResources().getText(R.string.title_bar_legend).toString());
		sb.append(" (Legend)");
		this.title = sb.toString();
	}
	
	private ChartDateAdapter loadItems(String year){

		try{
			String[] files = this.activity.getResources().getAssets().list("legend/" + year);
			ChartArchive item;
			for (int i = 0; i < files.length; i++) {
				if (!files[i].equals("chart.txt")){
					item = new ChartArchive();
					item.setFileName("legend/" + year + "/" + files[i]);
					// Everything before the first dot must be an eight-digit yyyyMMdd date, so a
					// file named that date plus ".txt" parses to that day.
					String fileName = files[i].split("\\.")[0];
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
					Date d = df.parse(fileName.trim());
					item.setDate(DateUtil.formatDate(d));
					this.adapter.add(item);
				}
			}
			
		}catch (Exception e){
			// Any failure stops the loop, for example a name that does not parse as yyyyMMdd.
			// Items added before it stay, and the adapter is still returned.
			e.printStackTrace();
		}
		return this.adapter;
	}

	private ChartDateAdapter loadItems(String... year){
		ChartDateAdapter adapter = null;
		try{
			// Only the first year is used. An empty array throws here and makes the result null,
			// which onPostExecute reports with a dialog.
			adapter = loadItems(year[0]);
		}catch (Exception e){
			e.printStackTrace();
		}
		return adapter;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast holds because YearSelectedListener executes the task with a String[], and that
		// array arrives unchanged as params.
		return loadItems((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		ChartDateAdapter adapter = (ChartDateAdapter) result;
		// Null means loadItems failed before returning; the dialog's OK button is handled by
		// OkClickListener.
		if (adapter == null){
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
			dialogBuilder.setTitle("Title");
			dialogBuilder.setMessage(R.string.connect_timeout);
			dialogBuilder.setPositiveButton("OK", new OkClickListener(this));
			dialogBuilder.create();
			dialogBuilder.show();
		}else{
			this.activity.setListAdapter(adapter);
		}
		
		// title_bar_content exists because the activity installed the title_bar layout as its
		// custom title.
		TextView title = (TextView)this.activity.findViewById(R.id.title_bar_content);
		title.setText(this.title);
		title.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
	}

	@Override
	protected final void onPreExecute(){
	}
}
