/*
 * Shows a song chart as a list by running LegendTask into a ChartAdapter over the items list. The
 * chart comes from chart.txt in app storage, from the download URL for "Hot 100 Chart", or from a
 * weekly legend file named by the ACTION, FILE and DATE intent extras. Only the legend-file mode
 * installs gestures, and SwipeGestureListener handles them using the pixel thresholds and items
 * this class exposes. Any exception in onCreate opens a dialog whose Retry and Close buttons start
 * a fresh refresh screen or finish this one. Moving between weeks and refreshing start a new
 * LegendActivity through an intent instead of reloading in place.
 */
package jp.ne.sysazo.music.legend;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import jp.ne.sysazo.music.ActionHolder;
import jp.ne.sysazo.music.ChartAdapter;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.ads.AdMobBanner;
import jp.ne.sysazo.music.chart.ChartListActivity;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;
import jp.ne.sysazo.music.settings.SettingsActivity;
import jp.ne.sysazo.music.util.ChartUrls;

public class LegendActivity extends ListActivity {

	/**
	 * Swipe thresholds in pixels, scaled from density-independent values in onCreate and read by
	 * SwipeGestureListener.
	 */
	int swipeDistanceThreshold;
	int swipeVelocityThreshold;
	int swipeOffsetLimit;
	/**
	 * Backing list of the ChartAdapter; SwipeGestureListener reads its entries on a tap to build a
	 * search query.
	 */
	ArrayList items;
	/**
	 * Static, so every LegendActivity instance shares them; each onCreate with a legend file
	 * overwrites legendFile and legendDate, and SwipeGestureListener steps from legendDate.
	 */
	private static String action;
	private static String chartTitle;
	private static String chartUrl;
	private static String legendFile;
	static String legendDate;

	private ChartAdapter adapter;
	private LegendTask loadTask;

	/** ヘルパー */
	private AdMobBanner helper;

	/**
	 * Title and URL are static so the Refresh menu item and RefreshDialogListener can copy them
	 * into the new screen's intent extras.
	 */
	public static void setChartTitle(String title) {
		chartTitle = title;
	}
	public static String getChartTitle() {
		return chartTitle;
	}

	public static void setChartUrl(String url) {
		chartUrl = url;
	}
	public static String getChartUrl() {
		return chartUrl;
	}

	/**
	 * Offers Retry, where RefreshDialogListener restarts in ACTION_REFRESH mode, and Close, where
	 * CloseDialogListener finishes this screen.
	 */
	public final void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		builder.setMessage(R.string.connect_timeout);
		
		DialogInterface.OnClickListener listener = new RefreshDialogListener(this);
		builder.setPositiveButton(R.string.button_retry, listener);
		
		listener = new CloseDialogListener(this);
		builder.setNegativeButton(R.string.button_close, listener);
		builder.create();
		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Scale of swipe actions
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Converts dp to px with rounding: at 320 dpi, 120 * 320 / 160 + 0.5 = 240.5, so the
			// swipe distance is 240 px, the offset limit 500 px and the velocity 400 px.
			swipeDistanceThreshold = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
			swipeOffsetLimit = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
			swipeVelocityThreshold = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);

			// FEATURE_CUSTOM_TITLE must be requested before setContentView; setFeatureInt below
			// then installs the title_bar layout.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.main);

			// AdMobバナー
			helper = new AdMobBanner(LegendActivity.this);
			helper.initialize();

			getListView().setEmptyView(findViewById(android.R.attr.theme));
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_bar);

			final View view = getLayoutInflater().inflate(R.layout.list_item,
					null);
			// The footer row's position lies past the end of items, so the tap handler's size
			// check ignores taps on it.
			getListView().addFooterView(view, null, false);

			items = new ArrayList();
			adapter = new ChartAdapter(this, items);
			// An AsyncTask can run only once, and each branch below starts this one exactly once,
			// passing an action name and then a file name or URL.
			loadTask = new LegendTask(this, adapter);

			Intent intent = getIntent();
			action = intent.getStringExtra("ACTION");
			// Without an ACTION extra, a saved chart.txt is preferred over downloading.
			if (action == null) {
				if (new File(this.getFilesDir(), "chart.txt").exists()) {
					loadTask.execute("ACTION_LOCAL_FILE", "chart.txt");
				} else {
					loadTask.execute("ACTION_REFRESH",
							ChartUrls.chartUrls.get("Hot 100 Chart"));
				}
			} else {
				if (action.equals("ACTION_LEGEND_FILE")) {
					legendFile = intent.getStringExtra("FILE");
					legendDate = intent.getStringExtra("DATE");
					// Legend mode loads the named file and enables the gestures; DATE has to be in
					// yyyy/MM/dd form because SwipeGestureListener parses it that way.
					loadTask.execute("ACTION_LEGEND_FILE", legendFile);

					ListView listView = getListView();
					GestureDetector gestureDetector = new GestureDetector(
							new SwipeGestureListener(this));
					listView.setOnTouchListener(new GestureTouchListener(this,
							gestureDetector));
					listView.setOnItemLongClickListener(new ItemLongClickListener(this));

				} else {
					// ACTION_REFRESH, from the menu or the retry dialog, downloads the chart again;
					// any other ACTION loads chart.txt first if it exists.
					if (!action.equals("ACTION_REFRESH") && new File(this.getFilesDir(), "chart.txt").exists()) {
						loadTask.execute("ACTION_LOCAL_FILE", "chart.txt");
					} else {
						loadTask.execute("ACTION_REFRESH",
								ChartUrls.chartUrls.get("Hot 100 Chart"));
					}
				}
			}
		} catch (Exception e) {
			// Any failure while building the screen falls back to the retry and close dialog.
			e.printStackTrace();
			showErrorDialog();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_legend, menu);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// AdMobバナー解放
		if (helper != null) {
			helper.destroy();
		}

		// The load goes on while the screen is paused, because a cancelled AsyncTask cannot run
		// again; it ends with the screen.
		if (loadTask != null) {
			// cancel(true) may also interrupt the task's background thread.
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ifs are independent; a matched id starts its screen, and the super call's result is
		// returned in every case.
		if (item.getItemId() == R.id.Refresh) {
			Intent intent = new Intent(this, LegendActivity.class);
			intent.putExtra("ACTION", "ACTION_REFRESH");
			// URL and TITLE are passed only when a non-empty chart title has been set.
			if (chartTitle != null && !chartTitle.equals("")) {
				intent.putExtra("URL", chartUrl);
				intent.putExtra("TITLE", chartTitle);
			}
			startActivity(intent);
		}
		if (item.getItemId() == R.id.ChartArchives) {
			Intent intent = new Intent(this, ChartListActivity.class);
			startActivity(intent);
		}
		if (item.getItemId() == R.id.Settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}

		if (item.getItemId() == R.id.VariousCharts) {
			Intent intent = new Intent(this, VariousChartsActivity.class);
			startActivity(intent);
		}

		if (item.getItemId() == R.id.Close) {
			SharedPreferences sharedPref = this.getSharedPreferences(
					"pref", MODE_PRIVATE);
			// started_screen defaults to 1; only 2 returns to VariousChartsActivity, and any other
			// value returns to HotMusicActivity.
			int startedScreen = sharedPref.getInt("started_screen", 1);
			if (startedScreen == 2) {
				Intent intent = new Intent(this, VariousChartsActivity.class);
				// CLEAR_TOP removes the screens above the target if it is already in the task, and
				// the target receives ACTION_CLOSE.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ACTION", "ACTION_CLOSE");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, HotMusicActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ACTION", "ACTION_CLOSE");
				startActivity(intent);
			}
		}

		if (item.getItemId() == R.id.Legend) {
			Intent intent = new Intent(this, LegendChartsActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {

		// AdMobバナー
		if (helper != null) {
			helper.pause();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// AdMobバナー
		if (helper != null) {
			helper.loadAd();
		}

		// If ActionHolder holds ACTION_CLOSE, this screen finishes as soon as it is resumed.
		if (ActionHolder.getAction() != null) {
			if (ActionHolder.getAction().equals("ACTION_CLOSE")) {
				finish();
			}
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
