/*
 * Robolectric tests of the check that runs when the screen is unlocked. The ACTION_USER_PRESENT
 * broadcast starts UserPresentService, which reads the Hot 100 feed and writes chart.txt and
 * latest_chart_date for a chart it has not seen. Then, by the notification preference, it posts a
 * notification, starts the UserPresentActivity dialog or does nothing. Every test goes through
 * unlock, which runs the service by hand and waits for it to stop itself, before it looks at
 * files, preferences, notifications and started activities.
 */
package jp.ne.sysazo.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import jp.ne.sysazo.music.AppTest;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NewChartCheckTest extends AppTest {

    /** Unlocks the screen: the broadcast starts the service, whose check runs until it stops itself. */
    private static void unlock() throws InterruptedException {
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(UserPresentService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the service that the receiver starts, so it is built and
        // started here from the recorded intent.
        UserPresentService service = Robolectric.buildService(UserPresentService.class, start).create().startCommand(0, 1).get();
        // The check ends after startCommand returns, so this polls up to 200 times at 25 ms, five
        // seconds in all, for stopSelf; the assert below fails the test if it never comes.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(25);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static boolean chartWritten() {
        return new File(app().getFilesDir(), "chart.txt").exists();
    }

    @Test
    public void newChartIsStoredAndPostedInTheNotificationArea() throws Exception {
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        unlock();
        assertTrue(chartWritten());
        assertEquals(fileDate(0), prefs("pref").getString("latest_chart_date", ""));
        // The notification's id is R.string.app_name, its ticker is the update text, and its
        // content intent opens HotMusicActivity.
        Notification notification = notifications().getNotification(R.string.app_name);
        assertEquals(app().getString(R.string.update), notification.tickerText.toString());
        assertEquals(HotMusicActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The check also sets started_screen to 1.
        assertEquals(1, prefs("pref").getInt("started_screen", 0));
    }

    @Test
    public void dialogSettingOpensTheUpdateDialogWhoseRunShowsTheChart() throws Exception {
        // notification 2 starts a dialog activity instead of posting a notification.
        prefs("pref").edit().putInt("notification", 2).commit();
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        unlock();
        assertEquals(0, notifications().size());
        Intent open = shadowOf(app()).getNextStartedActivity();
        UserPresentActivity dialog = Robolectric.buildActivity(UserPresentActivity.class, open).setup().get();
        assertEquals(app().getString(R.string.update), message(ShadowAlertDialog.getLatestAlertDialog()));

        press(DialogInterface.BUTTON_POSITIVE);
        HotMusicActivity hot = follow(dialog, HotMusicActivity.class);
        assertEquals("1|Alpha", row(hot, 0, R.id.item_rank, R.id.item_title));

        // A second dialog from the same intent: its negative button sends ACTION_CLOSE and
        // finishes.
        dialog = Robolectric.buildActivity(UserPresentActivity.class, open).setup().get();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ACTION_CLOSE", shadowOf(dialog).getNextStartedActivity().getStringExtra("ACTION"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void nothingIsPostedWhenTurnedOffOrTheChartIsKnown() throws Exception {
        // notification 0 still stores the chart but posts nothing.
        prefs("pref").edit().putInt("notification", 0).commit();
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        unlock();
        assertTrue(chartWritten());
        assertEquals(0, notifications().size());

        prefs("pref").edit().putInt("notification", 1).commit();
        // Same feed again: latest_chart_date already matches it, so the deleted chart.txt is not
        // written back and nothing is shown.
        new File(app().getFilesDir(), "chart.txt").delete();
        unlock();
        assertFalse(chartWritten());
        assertEquals(0, notifications().size());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void feedIsNotAskedWhileTheStoredChartIsMoreThanTwoDaysAhead() throws Exception {
        // A stored date three days past the feed's stops the check before it asks the feed, so
        // neither the file nor the date changes.
        prefs("pref").edit().putString("latest_chart_date", fileDate(3)).commit();
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        unlock();
        assertFalse(chartWritten());
        assertEquals(fileDate(3), prefs("pref").getString("latest_chart_date", ""));
        assertEquals(0, notifications().size());
    }
}
