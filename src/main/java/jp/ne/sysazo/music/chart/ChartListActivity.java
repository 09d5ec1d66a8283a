/*
 * Shows the saved chart archives as a list and routes the options menu to the other chart screens.
 * onCreate builds the window, an ad banner and a footer, then wraps an empty list in a
 * ChartListAdapter and starts ChartArchiveLoader, which fills the adapter and installs it when
 * done. Tapping a row opens HotMusicActivity on that archive file. The Close item and onResume
 * cooperate through ActionHolder: Close stores ACTION_CLOSE and jumps back with CLEAR_TOP, and
 * this screen finishes itself on resume while that action is held.
 */
package jp.ne.sysazo.music.chart;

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

import java.util.ArrayList;

import jp.ne.sysazo.music.ActionHolder;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.ads.AdMobBanner;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;
import jp.ne.sysazo.music.settings.SettingsActivity;

public class ChartListActivity extends ListActivity {

	private ChartArchiveLoader archiveLoader;
	/**
	 * Backing list of the adapter; ArrayAdapter.add appends into it, so onListItemClick reads the
	 * loaded ChartArchive objects from here by position.
	 */
	private ArrayList archives;
	private AdMobBanner helper = null;
	private ChartListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			//バーをつける
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.main);
			
			// Emptyビューを設定
			ListView lv = getListView();
			View emptyView = findViewById(android.R.attr.theme);
			lv.setEmptyView(emptyView);
			
			helper = new AdMobBanner(this);
			helper.initialize();
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

			// フッターを追加
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.list_item, null);
			// Added before the loader calls setListAdapter, which older platform versions require
			// for footers; passing false makes the footer row unselectable, so taps on it do not
			// reach onListItemClick.
			getListView().addFooterView(v, null, false);

			// リストアダプタを作成
			archives = new ArrayList();
			adapter = new ChartListAdapter(this, archives );
			// AsyncTaskを作成
			archiveLoader = new ChartArchiveLoader(this, adapter);
			// Loadをスタート
			archiveLoader.execute(new String[]{});
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater =getMenuInflater();
		inflater.inflate(R.menu.menu_archives, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(helper!=null){
			helper.destroy();
		}
		
		// AsyncTaskをCancel (at destroy: a pause lets the load end)
		if(archiveLoader !=null && (!archiveLoader.isCancelled())){
			archiveLoader.cancel(true);
		}
	}
	
	@Override
	protected void onListItemClick(ListView lst, View view, int position, long id) {

		ChartArchive current = (ChartArchive) archives.get(position);

		// Rows with a missing or empty file name are ignored; otherwise HotMusicActivity receives
		// ACTION_LOCAL_FILE plus the bare file name.
		if ( (current != null) && (current.getFileName() != null) 
				&& (!current.getFileName().equals("")) ) {
			// HotMusicへ遷移
			Intent intent = new Intent(this, HotMusicActivity.class);
			intent.putExtra("ACTION", "ACTION_LOCAL_FILE");
			// ファイル名を渡す
			intent.putExtra("FILE", current.getFileName());
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId()==R.id.Latest){
            Intent intent = new Intent(ChartListActivity.this, HotMusicActivity.class);
            intent.putExtra("ACTION", "ACTION_LOCAL_FILE");
            // Latest passes the fixed name chart.txt through the same ACTION_LOCAL_FILE path as an
            // archive row.
            intent.putExtra("FILE", "chart.txt");
            startActivity(intent);
        } else if(item.getItemId()==R.id.Settings){
    		Intent intent = new Intent(this, SettingsActivity.class);
    		startActivity(intent);

        } else if(item.getItemId()==R.id.VariousCharts){
            Intent intent = new Intent(ChartListActivity.this, VariousChartsActivity.class);
            startActivity(intent);
        } else if(item.getItemId()==R.id.Close){
			SharedPreferences sharedPreferences = this.getSharedPreferences("pref", MODE_PRIVATE);
			// started_screen defaults to 1 when unset; only the value 2 sends Close to
			// VariousChartsActivity, and any other value sends it to HotMusicActivity.
			int startedScreen = sharedPreferences.getInt("started_screen", 1);
			// CLEAR_TOP finishes the screens above the target, and ActionHolder is set before
			// starting so that screens checking it in onResume, like this one, finish.
			if ( startedScreen == 2 ) {
				Intent intent = new Intent(ChartListActivity.this, VariousChartsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				intent.putExtra("ACTION", "ACTION_CLOSE");
				ActionHolder.setAction("ACTION_CLOSE");
				startActivity(intent);
			} else {
				Intent intent = new Intent(ChartListActivity.this, HotMusicActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				intent.putExtra("ACTION", "ACTION_CLOSE");
				ActionHolder.setAction("ACTION_CLOSE");
				startActivity(intent);
			}
        } else if(item.getItemId()==R.id.Legend){
            Intent intent = new Intent(ChartListActivity.this, LegendChartsActivity.class);
            startActivity(intent);
        }
		
		// Every branch falls through to here, so even handled items return the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
	    	
    	if(helper!=null){	
    	    helper.pause();
    	}
    	
		super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();	
	    
	    if(helper!=null){	
	    	helper.loadAd();
	    }
	    
		// Finishing here while ACTION_CLOSE is held lets a Close chosen on another screen unwind
		// this one when it returns to the front.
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
