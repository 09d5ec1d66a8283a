/*
 * Lets the user pick a chart source from a spinner and lists the charts that source offers;
 * tapping one opens HotMusicActivity on its URL. onCreate restores the last spinner position and
 * attaches ChartTypeSelectedListener. On each choice that listener replaces items, adapter, loader
 * and chartSource and starts VariousChartsLoader to fill and install the list. The ACTION extra
 * doubles as a close signal: when started with ACTION_CLOSE, the screen skips all setup and
 * onResume finishes it, which is how the Close menu item unwinds to this screen.
 */
package jp.ne.sysazo.music.chart.type;

import android.app.ListActivity;
import android.content.Context;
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

import jp.ne.sysazo.music.ActionHolder;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.ads.AdMobBanner;
import jp.ne.sysazo.music.chart.ChartListActivity;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;
import jp.ne.sysazo.music.settings.SettingsActivity;

public class VariousChartsActivity extends ListActivity{
		/**
		 * items, loader, adapter and chartSource are package-visible so that
		 * ChartTypeSelectedListener and VariousChartsLoader can replace or read them.
		 */
		ArrayList items;
		private AdMobBanner helper = null;
		VariousChartsLoader loader;
		VariousChartsAdapter adapter;
		/**
		 * Holds the intent's ACTION extra until the first selection, after which it holds the
		 * chosen source name.
		 */
		String chartSource;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			try {
				super.onCreate(savedInstanceState);
				
				chartSource = getIntent().getStringExtra("ACTION");
				
				// The held action is overwritten with this intent's ACTION extra, which is null
				// when the intent has none, before the close check below.
				ActionHolder.setAction(chartSource);
				// With ACTION_CLOSE, no content, banner or spinner is set up; onResume then sees
				// the same action and finishes at once.
				if (chartSource != null && chartSource.equals("ACTION_CLOSE")){
				} else {
					this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
					setContentView(R.layout.chart_list);
					// Emptyビューを設定
					getListView().setEmptyView(findViewById(R.id.progress_bar_area));
					
					helper = new AdMobBanner(this);
					helper.initialize();

					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.list_item, null);
					getListView().addFooterView(v, null, false);
					
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
					
					// 以前、ユーザが選択したスピナーの位置を復元する
					SharedPreferences prefs = getSharedPreferences("chart_list_spinner", Context.MODE_PRIVATE);
					int selectedPos = prefs.getInt("chart_list_spinner", 0);
					// スピナーを設定
					Spinner spinner = (Spinner)findViewById(R.id.spinner_charts);
					// The selection is restored before the listener is attached; no load starts in
					// onCreate, so the list fills only once the listener receives a selection.
					spinner.setSelection(selectedPos);
					spinner.setOnItemSelectedListener(
							new ChartTypeSelectedListener(this));
					
				}		
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		@Override public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater =getMenuInflater();
	        inflater.inflate(R.menu.menu_various_charts, menu);
	        return true;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			
			if(helper!=null){
				helper.destroy();
			}
			
			// AsyncTaskをCancel (at destroy: a pause lets the load end)
			if(loader !=null && (!loader.isCancelled())){
				loader.cancel(true);
			}
		}

		@Override
		protected void onListItemClick(ListView lst, View view, int position, long id) {

			// items is the backing list of the latest adapter, which the loader installs, so
			// position indexes the visible rows; the unselectable footer gives no clicks.
			VariousChartsItem current = (VariousChartsItem) items.get(position);

			if ( (current != null) && (current.getChartUrl() != null) 
					&& (!current.getChartUrl().equals("")) ) {
				// HotMusicへ遷移
				Intent intent = new Intent(this, HotMusicActivity.class);
				intent.putExtra("ACTION", "ACTION_VARIOUS_CHARTS");
				intent.putExtra("URL", current.getChartUrl());
				
				String title = current.getChartName();
				
				// A chart named Top Songs from the itunes source is titled "Top Songs iTunes";
				// charts from other sources pass their name unchanged.
				if (chartSource != null && chartSource.toLowerCase().equals("itunes")) {
					title += " iTunes";
				}
				intent.putExtra("TITLE", title);
				startActivity(intent);
			}
			
		}
		
		//メニューでボタン押した場合の遷移先の指定
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			if(item.getItemId()==R.id.Latest){
	            Intent intent = new Intent(VariousChartsActivity.this, HotMusicActivity.class);
	            intent.putExtra("ACTION", "ACTION_LOCAL_FILE");
	            intent.putExtra("FILE", "chart.txt");
	            startActivity(intent);
	        } else if(item.getItemId()==R.id.Settings){
	    		Intent intent = new Intent(this, SettingsActivity.class);
	    		startActivity(intent);

	        } else if(item.getItemId()==R.id.ChartArchives){
	            Intent intent = new Intent(VariousChartsActivity.this, ChartListActivity.class);
	            startActivity(intent);

	        } else if(item.getItemId()==R.id.Legend){
	            Intent intent = new Intent(VariousChartsActivity.this, LegendChartsActivity.class);
	            startActivity(intent);

	        } else if(item.getItemId()==R.id.Close){
				SharedPreferences sharedPreferences = this.getSharedPreferences("pref", MODE_PRIVATE);
				int startedScreen = sharedPreferences.getInt("started_screen", 1);
				if ( startedScreen == 2 ) {
					// Close with started_screen 2 starts this same activity with CLEAR_TOP and
					// ACTION_CLOSE, so the instance started with this intent skips setup in
					// onCreate and finishes in onResume.
					Intent intent = new Intent(VariousChartsActivity.this, VariousChartsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					intent.putExtra("ACTION", "ACTION_CLOSE");
					ActionHolder.setAction("ACTION_CLOSE");
					startActivity(intent);
				} else {
					// Any other started_screen value closes back to HotMusicActivity, the same
					// target ChartListActivity uses.
					Intent intent = new Intent(VariousChartsActivity.this, HotMusicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					intent.putExtra("ACTION", "ACTION_CLOSE");
					ActionHolder.setAction("ACTION_CLOSE");
					startActivity(intent);
				}
	        }
			
			return super.onOptionsItemSelected(item);
		}

	    //ライフサイクルのonPauseのメソッド
		@Override
		public void onPause() {
				
	    	// The banner is paused before super.onPause and reloaded after super.onResume; helper
	    	// stays null when onCreate took the close path, hence the null checks.
	    	if(helper!=null){	
	    	    helper.pause();
	    	}
	    	
			super.onPause();
		}
		
		//ライフサイクルのonResumeのメソッド
		@Override
		public void onResume() {
		    super.onResume();	
		    
		    if(helper!=null){	
		        helper.loadAd();
		    }

			// Any resume while ACTION_CLOSE is held ends this screen, including the instance
			// started by Close itself.
			if (ActionHolder.getAction() != null && ActionHolder.getAction().equals("ACTION_CLOSE")){
				finish();
			}

		}
		
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

	}
