/*
 * Reacts to a chart-source choice in VariousChartsActivity's spinner. It saves the chosen
 * position, derives the source name and starts a new VariousChartsLoader with a fresh list and
 * adapter, writing all of these into the activity's package-visible fields.
 */
package jp.ne.sysazo.music.chart.type;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

final class ChartTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final VariousChartsActivity  activity;

	ChartTypeSelectedListener(VariousChartsActivity  activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent,
			View view, int pos, long id) {
		String name = (String)((Spinner)parent).getSelectedItem();
		
		// 選択位置を保存しておく
		SharedPreferences prefs = activity.getSharedPreferences(
				"chart_list_spinner", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The same preferences name and key are read back in VariousChartsActivity.onCreate to
		// restore the spinner; commit writes synchronously.
		editor.putInt("chart_list_spinner", pos);
		editor.commit();
		
		// Only the first word is kept as the source: a label "iTunes Top" gives "iTunes", and a
		// single-word label is used whole. The loader compares the result case-insensitively with
		// billboard and itunes.
		String[] nameArray = name.split(" ");
		activity.chartSource = "";
		if (nameArray.length > 1) {
			activity.chartSource = nameArray[0];
		} else {
			activity.chartSource = name;
		}
		
		// A fresh list and adapter per choice keeps the previous source's rows out; items must
		// stay this adapter's list because onListItemClick indexes it.
		activity.items = new ArrayList();
		activity.adapter = new VariousChartsAdapter(activity, activity.items);
		activity.loader = new VariousChartsLoader(activity, activity.adapter);
		// Passed as a String[] because the loader's doInBackground casts its parameters to
		// String[].
		activity.loader.execute(new String[]{activity.chartSource});
		
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
