/*
 * Fills a VariousChartsAdapter with the charts of one source on a background thread and installs
 * it on VariousChartsActivity. For billboard it builds items from the ChartUrls map; for itunes it
 * deserializes a List of VariousChartsItem from the chartlist/itunes.bin asset; any other source
 * leaves the adapter empty. onPostExecute shows an error dialog when the result is null and
 * otherwise sets the list adapter. In both cases it sets the title bar text.
 */
package jp.ne.sysazo.music.chart.type;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.util.ChartUrls;

public final class VariousChartsLoader extends AsyncTask {
	
	VariousChartsActivity activity;
	private VariousChartsAdapter adapter;
	
	public VariousChartsLoader(VariousChartsActivity activity, VariousChartsAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	private VariousChartsAdapter loadCharts(String chartSource){
		
		ObjectInputStream objInputStream = null;
		InputStream input = null;
		try {
			if (chartSource.toLowerCase().equals("billboard")) {
				
				Set<Map.Entry<String, String>> urls = ChartUrls.chartUrls.entrySet();
				for (Map.Entry<String, String> url : urls) {
					// indexOf greater than 0 requires the lowercase source to appear after the
					// first character of the value. A value containing billboard at index 12 is
					// listed, while one starting with it (index 0) or lacking it (-1) is not.
					if (url.getValue().indexOf(chartSource.toLowerCase()) > 0) {
						VariousChartsItem item = new VariousChartsItem();
						item.setChartName(url.getKey());
						// chartNameJp reuses the map key and is set only under the Japan locale,
						// the same condition under which the adapter displays it.
						if (Locale.JAPAN.equals(Locale.getDefault())) {
						    item.setChartNameJp(url.getKey());
						}
						item.setChartUrl(url.getValue());
						adapter.add(item);
					}
				}
				
				
			} else if (chartSource.toLowerCase().equals("itunes")) {
				input = activity.getResources().getAssets().open("chartlist/itunes.bin");
				objInputStream = new ObjectInputStream(input);
				List items = (List) objInputStream.readObject();
				// This is the device's country code, such as JP; items whose country matches it go
				// to the front.
				String countryCode = Locale.getDefault().getCountry();
				for (Iterator i = items.iterator(); i.hasNext();) {
					VariousChartsItem item = (VariousChartsItem) i.next();
					if (countryCode.equals(item.getCountryCode())) {
						// Each match is inserted at index 0, so matches end up ahead of all others
						// in reverse of their file order. For example, items A(JP), B(US), C(JP)
						// under JP give C, A, B.
						adapter.insert(item, 0);
					} else {
						adapter.add(item);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the object stream and the underlying asset stream; both stay null in the
			// billboard branch.
			try {
				if (objInputStream != null)
					objInputStream.close();
				if (input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return adapter;
	}
	
	private VariousChartsAdapter loadChartsFromArgs(String... values){
		
		VariousChartsAdapter adapter = null;
		try{
			// A null result arises only when reading values[0] fails, for example when execute got
			// no arguments.
			adapter = loadCharts(values[0]);
		}catch(Exception e){
			e.printStackTrace();
		}
		return adapter;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast succeeds because callers pass a String[] itself to execute, as
		// ChartTypeSelectedListener does.
		return loadChartsFromArgs((String[]) params);
	}

	@Override
	protected final void onPreExecute() {
		
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result) {

		VariousChartsAdapter adapter = (VariousChartsAdapter)result;
		
		// Null comes only from loadChartsFromArgs' catch; an unknown source still gives a
		// non-null, empty adapter.
		if (adapter == null) {
			//ダイアログを作る
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Title");
			builder.setMessage(R.string.connect_timeout);
			builder.setPositiveButton("OK", new VariousChartsDialogListener(this));
			builder.create();
			builder.show();
			
		} else {
			//リストアダプタを設定
			activity.setListAdapter(adapter);
		}
		
		// タイトルバーにテキストをセット
		TextView titleView = (TextView) activity.findViewById(R.id.title_bar_content);
		titleView.setText(activity.getResources().getText(R.string.title_bar_various_charts).toString());
		titleView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
	}

}
