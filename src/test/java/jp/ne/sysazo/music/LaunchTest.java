/*
 * Tests the launch path. The launcher activity is UserPresentActivity; it opens the screen that
 * the start_screen preference picks, records that choice in started_screen, and finishes once
 * paused.
 */
package jp.ne.sysazo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.service.UserPresentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    private ActivityController<UserPresentActivity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails if the manifest's launcher is another activity.
        assertEquals(UserPresentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserPresentActivity.class, intent).setup();
    }

    @Test
    public void launcherOpensHot100WithTitleBarAndAd() throws Exception {
        writeRss(HOT_100, pubDate(0), "Song|Singer|0");
        ActivityController<UserPresentActivity> launcher = launch();
        HotMusicActivity hot = follow(launcher.get(), HotMusicActivity.class);
        // With no start_screen saved, Hot 100 is opened and recorded as 1.
        assertEquals(1, prefs("pref").getInt("started_screen", 0));
        launcher.pause();
        // Pausing the launcher makes it finish.
        assertTrue(launcher.get().isFinishing());

        TextView title = hot.findViewById(R.id.title_bar_content);
        // The title starts with the chart name and an opening parenthesis ahead of its date, and
        // the ad view is the first child of ads_parent.
        assertTrue(title.getText().toString().startsWith("Hot 100 ("));
        assertTrue(((LinearLayout) hot.findViewById(R.id.ads_parent)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void startScreenTwoOpensVariousCharts() {
        // A start_screen of 2 opens VariousChartsActivity and records 2.
        prefs("pref").edit().putInt("start_screen", 2).commit();
        follow(launch().get(), VariousChartsActivity.class);
        assertEquals(2, prefs("pref").getInt("started_screen", 0));
    }
}
