/*
 * Shows the settings screen. onCreate restores two radio groups, notification mode and start
 * screen, from the "pref" preferences and hands their changes to NotificationListener and
 * StartScreenListener, which write back to the same store. The options menu opens other chart
 * screens, or for Close returns to a root screen with a close action recorded in ActionHolder.
 * onResume finishes this activity while that action is present, and an AdMobBanner is created in
 * onCreate and driven through resume, pause and destroy.
 */
package jp.ne.sysazo.music.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.ne.sysazo.music.ActionHolder;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.ads.AdMobBanner;
import jp.ne.sysazo.music.chart.ChartListActivity;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;

public class SettingsActivity extends Activity {

	private AdMobBanner lifecycleHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// A custom title has to be requested before setContentView, and the title layout is
			// installed afterwards with setFeatureInt.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

			setContentView(R.layout.settings);

            lifecycleHelper = new AdMobBanner(this);
            lifecycleHelper.initialize();


            // タイトルバー
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

			RadioGroup notificationGroup = (RadioGroup)this.findViewById(R.id.radiogroup);

			SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);

			// 通知方法
			int notification = pref.getInt("notification", 1);
			// A stored 1 selects the notification area, 2 selects dialog, and any other value,
			// such as 0, selects nothing. A missing key counts as 1.
			if (notification == 1)
				notificationGroup.check(R.id.radiobutton_notification_area);
			else if (notification == 2)
				notificationGroup.check(R.id.radiobutton_dialog);
			else
				notificationGroup.check(R.id.radiobutton_nothing);
			// The listener is attached only after the initial check, so restoring the saved choice
			// neither rewrites the preference nor shows a toast.
			notificationGroup.setOnCheckedChangeListener(new NotificationListener(SettingsActivity.this));


			// 起動画面
			RadioGroup startScreenGroup = (RadioGroup)this.findViewById(R.id.radiogroup2);
			// Only 1, which is also the default, selects Hot 100, and any other stored value
			// selects the charts button.
			if (pref.getInt("start_screen", 1) == 1)
				startScreenGroup.check(R.id.radiobutton_hot100);
			else
				startScreenGroup.check(R.id.radiobutton_charts);
			startScreenGroup.setOnCheckedChangeListener(new StartScreenListener(SettingsActivity.this));


			TextView titleView = (TextView) findViewById(R.id.title_bar_content);
			titleView.setText(R.string.title_bar_settings);
            Typeface font = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
            titleView.setTypeface(font);

		} catch (Exception e) {
			// Any failure during setup is only logged, which leaves the activity open with
			// whatever UI was built so far.
			e.printStackTrace();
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}


	// 最新のチャート
	// バックナンバー
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId()  == R.id.Latest) {

			Intent intent = new Intent(this, HotMusicActivity.class);
			intent.putExtra("FILE", "chart.txt");
			this.startActivity(intent);

		} else if (item.getItemId()  == R.id.ChartArchives) {

			Intent intent = new Intent(this, ChartListActivity.class);
			this.startActivity(intent);

		} else if (item.getItemId()  == R.id.VariousCharts) {

			Intent intent = new Intent(this, VariousChartsActivity.class);
			this.startActivity(intent);
    	} else if (item.getItemId() == R.id.Close) {

            // Close reads "started_screen" with a default of 1. A value of 2 returns to
            // VariousChartsActivity and anything else returns to HotMusicActivity.
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the target,
            // and the close action is both passed as an extra and stored in ActionHolder.
            int startedScreen = this.getSharedPreferences("pref", MODE_PRIVATE).getInt("started_screen", 1);
    		if (startedScreen == 2) {
    			Intent intent = new Intent(this, VariousChartsActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("ACTION", "ACTION_CLOSE");
                ActionHolder.setAction("ACTION_CLOSE");
    			this.startActivity(intent);
    		} else {
    			Intent intent = new Intent(this, HotMusicActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("ACTION", "ACTION_CLOSE");
                ActionHolder.setAction("ACTION_CLOSE");
    			this.startActivity(intent);
    		}

    	} else if (item.getItemId()  == R.id.Legend) {

			Intent intent = new Intent(this, LegendChartsActivity.class);
			this.startActivity(intent);

		}

		return super.onOptionsItemSelected(item);
	}


    public void onClickRateText(View v) {
        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        // Opens the app's store listing through a market: URI, and startActivity throws if no
        // activity handles that scheme.
        goMarket.setData(Uri.parse("market://details?id=jp.ne.sysazo.music"));
        startActivity(goMarket);
    }

    @Override
    public void onResume() {
        super.onResume();
        // lifecycleHelper stays null if onCreate failed before creating it, which is why it is
        // checked here and in onPause and onDestroy.
        if (lifecycleHelper != null) {
            lifecycleHelper.loadAd();
        }

        // While ActionHolder holds ACTION_CLOSE, this screen closes itself whenever it returns to
        // the foreground.
        if (ActionHolder.getAction() != null && ActionHolder.getAction().equals("ACTION_CLOSE")) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.destroy();
        }
    }
}
