/*
 * Reacts to a year picked in the legend spinner by saving the position and starting a new load for
 * that year. The position is saved under legend_spinner, where onCreate reads it back. The
 * activity's chartItems, adapter and loadTask are then replaced, and the task is executed with the
 * selected year string.
 */
package jp.ne.sysazo.music.legend.chart;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

final class YearSelectedListener implements AdapterView.OnItemSelectedListener{
	final LegendChartsActivity activity;
	
	YearSelectedListener(LegendChartsActivity activity){
		this.activity = activity;
	}

  	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
    	
		String year = (String)((Spinner)parent).getSelectedItem();
		
		// spinnerの選択状態を保存
		SharedPreferences prefs = activity.getSharedPreferences("chart_list_spinner", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("legend_spinner", position);
		// commit writes synchronously, so the position is stored before the load starts.
		editor.commit();
		
		activity.chartItems = new ArrayList();
		activity.adapter = new ChartDateAdapter(LegendChartsActivity.instance, activity.chartItems);
		activity.loadTask = new LegendChartLoadTask(LegendChartsActivity.instance, activity.adapter);
		// Only the newest task is kept in loadTask, which is the one onDestroy cancels.
		activity.loadTask.execute( new String[] { year } );
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}
}
