/*
 * Tests the other screens: the archive list and opening an archived chart, and every list screen
 * loading while paused. It also covers settings saved on each click and shown when reopened, the
 * rate link, item detail, the close screen and the ad banner's lifecycle.
 */
package jp.ne.sysazo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;

import jp.ne.sysazo.music.chart.ChartListActivity;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.legend.LegendActivity;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;
import jp.ne.sysazo.music.settings.SettingsActivity;
import jp.ne.sysazo.music.util.ChartUrls;
import jp.ne.sysazo.music.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    @Test
    public void archivesListTheSavedChartsNewestFirstAndOpenOne() throws Exception {
        writeRss(HOT_100, pubDate(-7), "Alpha|Ann|0");
        // Each download leaves a CHART_ file named by the date of its feed.
        Robolectric.buildActivity(HotMusicActivity.class).setup();
        writeRss(HOT_100, pubDate(0), "Bravo|Bob|0");
        Robolectric.buildActivity(HotMusicActivity.class).setup();
        // The older file's modified time is also set a week back, so both its name and its time
        // mark it as older.
        new File(app().getFilesDir(), "CHART_" + fileDate(-7) + ".txt").setLastModified(System.currentTimeMillis() - 7 * DAY);

        // Built after both downloads, the archive screen lists two charts with the newest first.
        ChartListActivity archives = Robolectric.buildActivity(ChartListActivity.class).setup().get();
        assertEquals(2, archives.getListAdapter().getCount());
        // Row 0 is today's chart, with its date reformatted by DateUtil.formatDate.
        assertEquals(DateUtil.formatDate(DateUtil.parseDateWithPattern(fileDate(0), "yyyy_MM_dd")),
                row(archives, 0, R.id.item_chart_date));

        // Tapping row 1, the week-old archive, opens HotMusicActivity on that chart's Alpha row.
        shadowOf(archives.getListView()).performItemClick(1);
        HotMusicActivity older = follow(archives, HotMusicActivity.class);
        assertEquals("1|Alpha|Ann", row(older, 0, R.id.item_rank, R.id.item_title, R.id.item_descr));
    }

    @Test
    public void screensPausedWhileTheirListLoadsShowItWhenResumed() throws Exception {
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        // Each screen is paused while its load is held and resumed after the load runs; its list
        // must still appear.
        assertEquals(1, pausedWhileLoading(HotMusicActivity.class, new Intent()).getListAdapter().getCount());
        assertEquals(1, pausedWhileLoading(LegendActivity.class, new Intent()).getListAdapter().getCount());
        assertEquals(1, pausedWhileLoading(ChartListActivity.class, new Intent()).getListAdapter().getCount());
        // VariousChartsActivity lists one row per ChartUrls entry, and LegendChartsActivity lists
        // three rows.
        assertEquals(ChartUrls.chartUrls.size(),
                pausedWhileLoading(VariousChartsActivity.class, new Intent()).getListAdapter().getCount());
        assertEquals(3, pausedWhileLoading(LegendChartsActivity.class, new Intent()).getListAdapter().getCount());
    }

    @Test
    public void settingsAreSavedAtOnceAndShownWhenReopened() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup notification = settings.findViewById(R.id.radiogroup);
        RadioGroup start = settings.findViewById(R.id.radiogroup2);
        // The defaults are the notification area and Hot 100 as the start screen.
        assertEquals(R.id.radiobutton_notification_area, notification.getCheckedRadioButtonId());
        assertEquals(R.id.radiobutton_hot100, start.getCheckedRadioButtonId());

        // Pairs of button id and saved notification value: dialog is 2, nothing is 0, notification
        // area is 1; each click saves at once and shows the matching toast.
        int[][] choices = {{R.id.radiobutton_dialog, 2}, {R.id.radiobutton_nothing, 0}, {R.id.radiobutton_notification_area, 1}};
        String[] toasts = {"ON Dialog", "OFF Notification", "ON Notification area"};
        for (int i = 0; i < choices.length; i++) {
            settings.findViewById(choices[i][0]).performClick();
            assertEquals(choices[i][1], prefs("pref").getInt("notification", -1));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        settings.findViewById(R.id.radiobutton_charts).performClick();
        // Choosing Various Charts as the start screen saves 2, and Hot 100 saves 1.
        assertEquals(2, prefs("pref").getInt("start_screen", -1));
        assertEquals("Various Charts", ShadowToast.getTextOfLatestToast());
        // Left at nothing, so the reopened screen must show that choice.
        settings.findViewById(R.id.radiobutton_nothing).performClick();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The reopened screen reads both choices back from the pref preferences.
        assertEquals(R.id.radiobutton_nothing, ((RadioGroup) again.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        assertEquals(R.id.radiobutton_charts, ((RadioGroup) again.findViewById(R.id.radiogroup2)).getCheckedRadioButtonId());
        again.findViewById(R.id.radiobutton_hot100).performClick();
        assertEquals(1, prefs("pref").getInt("start_screen", -1));
        assertEquals("Hot 100", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) again.findViewById(R.id.radiogroup2).getParent()).getChildAt(3).performClick();
        // The fourth child of the start-screen group's parent starts an ACTION_VIEW with a market:
        // URI for the app's package.
        Intent rate = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=jp.ne.sysazo.music"), rate.getData());
    }

    @Test
    public void itemDetailShowsTitleAndArtist() {
        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent(app(), ItemDetailActivity.class).putExtra("TITLE", "Alpha").putExtra("ARTIST", "Ann")).setup().get();
        assertEquals("Alpha", ((TextView) detail.findViewById(R.id.item_content_title)).getText().toString());
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.item_content_artist)).getText().toString());
        detail = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent(app(), ItemDetailActivity.class).putExtra("TITLE", "Alpha")).setup().get();
        // Without an ARTIST extra, the artist view is empty.
        assertEquals("", ((TextView) detail.findViewById(R.id.item_content_artist)).getText().toString());
    }

    @Test
    public void appCloseFinishesAtOnce() {
        // create alone is enough for the screen to finish.
        assertTrue(Robolectric.buildActivity(AppCloseActivity.class).create().get().isFinishing());
    }

    @Test
    public void adBannerLoadsOnResumePausesAndGoesWithTheScreen() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        ViewGroup ads = screen.get().findViewById(R.id.ads_parent);
        View ad = ads.getChildAt(0);
        // The ad is visible after resume, hidden on pause and shown again on the next resume; on
        // destroy it is removed from ads_parent.
        assertEquals(View.VISIBLE, ad.getVisibility());
        screen.pause();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        screen.resume();
        assertEquals(View.VISIBLE, ad.getVisibility());
        screen.pause().stop().destroy();
        assertEquals(0, ads.getChildCount());
    }
}
