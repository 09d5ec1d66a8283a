/*
 * Shows the legend chart archive as a list of dated entries for the year chosen in a spinner, with
 * an ad banner, a custom title bar and an options menu. onCreate restores the last spinner
 * position from preferences and attaches YearSelectedListener. For each selection that listener
 * builds a fresh chartItems list, ChartDateAdapter and LegendChartLoadTask, and the task fills the
 * adapter and sets it on the list. Tapping a row opens LegendActivity with that entry's asset file
 * and date. onResume finishes the screen once ActionHolder holds ACTION_CLOSE.
 */
package jp.ne.sysazo.music.legend.chart;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.ne.sysazo.music.ActionHolder;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.ads.AdMobBanner;
import jp.ne.sysazo.music.util.DateUtil;
import jp.ne.sysazo.music.chart.ChartListActivity;
import jp.ne.sysazo.music.chart.ChartArchive;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.legend.LegendActivity;
import jp.ne.sysazo.music.settings.SettingsActivity;

public class LegendChartsActivity extends ListActivity
{
	/**
	 * Static reference set in onCreate; YearSelectedListener hands it to each new adapter and
	 * task.
	 */
	static LegendChartsActivity instance;
	private static AdMobBanner adController;
	/**
	 * Backing list of the current adapter, replaced on every year selection; onListItemClick reads
	 * rows from it by position.
	 */
	ArrayList chartItems;
	ChartDateAdapter adapter;
	LegendChartLoadTask loadTask;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try{
	    	super.onCreate(savedInstanceState);
	        LegendChartsActivity.instance = this;
	        
	        // requestWindowFeature has to come before setContentView, and setFeatureInt after it,
	        // for the custom title to take the title_bar layout.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.legend_chart_list);
	        // The progress area shows while the list has no rows, that is until a load task sets a
	        // filled adapter.
	        getListView().setEmptyView(findViewById(R.id.progress_bar_area));
	        this.adController = new AdMobBanner(this);
	        this.adController.initialize();
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
	        
	        LayoutInflater inflater = getLayoutInflater();
	        View v = inflater.inflate(R.layout.list_item, null);
	        // The footer is added as not selectable, so taps on it do not reach onListItemClick.
	        getListView().addFooterView(v, null, false);
	        
	        SharedPreferences spinnerPrefs = getSharedPreferences("chart_list_spinner", Activity.MODE_PRIVATE);
			// Position 37 is used when nothing has been saved; YearSelectedListener writes the
			// chosen position under the same key.
			int index = spinnerPrefs.getInt("legend_spinner", 37);
	        
	        Spinner spinner = (Spinner)this.findViewById(R.id.spinner_year);
	        // The listener is attached after the selection is set; the spinner still reports its
	        // selection once laid out, and that report starts the first load.
	        spinner.setSelection(index);        
	        spinner.setOnItemSelectedListener(new YearSelectedListener(this));
		}catch (Exception e){
			e.printStackTrace();
		}
    }
	

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_legend_charts, menu);
        return true;
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
    	if (this.adController != null){
    		this.adController.destroy();
    	}
    	// Stops a year load that is still running when the screen is closed; a pause lets it end.
    	if (loadTask != null && !loadTask.isCancelled()){
    		loadTask.cancel(true);
    	}
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes chartItems directly, which matches the rows because the adapter wraps
		// this same list.
		ChartArchive item = (ChartArchive)this.chartItems.get(position);
	    // Rows without an asset file name do nothing when tapped.
	    if (item != null && item.getFileName() != null && !item.getFileName().equals("")){

	        // 選択されたlegend chartの日付を取得
	        Date date = DateUtil.parseDate(item.getDate());
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);        
	        int year = cal.get(Calendar.YEAR);
	        // Calendar.MONTH is zero-based, hence the +1; MONTH 0 with day 5 ends the DATE extra
	        // in "/01/05".
	        int month = cal.get(Calendar.MONTH) + 1;
	        int day = cal.get(Calendar.DAY_OF_MONTH);
	
	        Intent intent = new Intent(this, LegendActivity.class);
	        intent.putExtra("ACTION", "ACTION_LEGEND_FILE");
	        intent.putExtra("FILE", item.getFileName());
	        intent.putExtra("DATE", String.format("%04d/%02d/%02d", year, month, day));
	        startActivity(intent);
	    }
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	    // Latest opens HotMusicActivity on the local chart.txt file; the other screen items open
	    // their activities without extras.
	    if (item.getItemId() == R.id.Latest){
	        
	    	Intent intent = new Intent(this, HotMusicActivity.class);
	        intent.putExtra("ACTION", "ACTION_LOCAL_FILE");
	        intent.putExtra("FILE", "chart.txt");
	        startActivity(intent);
	        
	    }else if (item.getItemId() == R.id.VariousCharts){
	        Intent intent = new Intent(this, VariousChartsActivity.class);
	        startActivity(intent);
	        
	    }else if (item.getItemId() == R.id.Settings){
	         Intent intent = new Intent(this, SettingsActivity.class);
	         startActivity(intent);    
	         
	    }else if (item.getItemId() == R.id.ChartArchives){
	    
			Intent intent = new Intent(this, ChartListActivity.class);
			startActivity(intent);
			
	    }else if(item.getItemId() == R.id.Close){
	        // Close returns to the screen named by started_screen (2 gives VariousChartsActivity,
	        // anything else HotMusicActivity) and clears activities above it. ActionHolder is set
	        // as well, so screens that check it in onResume, this one included, finish.
	        if(getSharedPreferences("pref", Activity.MODE_PRIVATE).getInt("started_screen", 1) == 2) {
				Intent intent = new Intent(this, VariousChartsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ACTION", "ACTION_CLOSE");
				ActionHolder.setAction("ACTION_CLOSE");
				startActivity(intent);
	        } else {
				Intent intent = new Intent(this, HotMusicActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ACTION", "ACTION_CLOSE");
				ActionHolder.setAction("ACTION_CLOSE");
				startActivity(intent);
	        }
		}
	    
		// The superclass is called for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onPause(){
		if (this.adController != null){
			this.adController.pause();
		}
		super.onPause();
	}
	
	@Override
    public void onResume(){
		super.onResume();
		if (this.adController != null){
			this.adController.loadAd();
		}
		// Set by a Close choice; finishing here removes this screen when it returns to the front.
		if (ActionHolder.getAction() != null && ActionHolder.getAction().equals("ACTION_CLOSE")){
			finish();
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
    public void onStop(){
		super.onStop();
	}
}
