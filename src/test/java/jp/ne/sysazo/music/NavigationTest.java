/*
 * Tests the options menus. Every item a screen offers opens the screen it names. Close sends
 * ACTION_CLOSE with CLEAR_TOP to the screen the app started on, and after that, that screen and
 * any screen that resumes finish.
 */
package jp.ne.sysazo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.ne.sysazo.music.chart.ChartListActivity;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.legend.LegendActivity;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;
import jp.ne.sysazo.music.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTest {

    /**
     * Parallel arrays: choosing ITEMS[i] must start OPENS[i].
     */
    private static final int[] ITEMS = {R.id.Latest, R.id.ChartArchives, R.id.VariousCharts, R.id.Legend, R.id.Settings};
    private static final Class<?>[] OPENS = {HotMusicActivity.class, ChartListActivity.class,
            VariousChartsActivity.class, LegendChartsActivity.class, SettingsActivity.class};

    /** Chooses an item of the screen's options menu, as a user does. */
    private static Intent choose(Activity screen, int item) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(item));
        // peek leaves the intent for the caller to take.
        return shadowOf(screen).peekNextStartedActivity();
    }

    @Test
    public void eachMenuOpensTheScreensItNames() throws Exception {
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        Class<?>[] screens = {HotMusicActivity.class, ChartListActivity.class, VariousChartsActivity.class,
                LegendActivity.class, LegendChartsActivity.class, SettingsActivity.class};
        int checked = 0;
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            for (int i = 0; i < ITEMS.length; i++) {
                RoboMenu menu = new RoboMenu(activity);
                activity.onCreateOptionsMenu(menu);
                // Each screen offers only some of the items; absent ones are skipped.
                if (menu.findItem(ITEMS[i]) != null) {
                    choose(activity, ITEMS[i]);
                    assertEquals(screen.getSimpleName(), OPENS[i].getName(),
                            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                    checked++;
                }
            }
        }
        // Six screens times five items make 30 pairs, of which 24 must be offered; a screen that
        // gains or loses an item fails here.
        assertEquals(24, checked);
    }

    @Test
    public void closeOpensTheStartedScreenAndEveryScreenThatResumesFinishes() {
        // Settings is paused before Close is chosen, so the test can check that it finishes when
        // it comes back.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup().pause();
        ActivityController<ChartListActivity> archives = Robolectric.buildActivity(ChartListActivity.class).setup();
        Intent close = choose(archives.get(), R.id.Close);
        assertEquals("ACTION_CLOSE", close.getStringExtra("ACTION"));
        assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // With no started_screen saved, Close goes to HotMusicActivity, which finishes on arrival.
        assertTrue(follow(archives.get(), HotMusicActivity.class).isFinishing());
        assertTrue(settings.resume().get().isFinishing());

        prefs("pref").edit().putInt("started_screen", 2).commit();
        // Clears the close action from the first half, so the legend screen starts normally.
        ActionHolder.setAction(null);
        LegendChartsActivity legend = Robolectric.buildActivity(LegendChartsActivity.class).setup().get();
        choose(legend, R.id.Close);
        // A started_screen of 2 sends Close to VariousChartsActivity instead.
        assertTrue(follow(legend, VariousChartsActivity.class).isFinishing());
    }
}
