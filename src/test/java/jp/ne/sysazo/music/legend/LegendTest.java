/*
 * Robolectric tests of the chart-history screens: the year list of LegendChartsActivity, one
 * week's chart in LegendActivity, swipes between weeks, taps on a row, and the own-chart mode read
 * from the RSS feed with its refresh and its failure dialog. week builds a LegendActivity from the
 * same three extras the year list sends when a week is tapped. touch and fling feed hand-made
 * MotionEvent streams to that activity's ListView, so the tests can check which activity a gesture
 * starts.
 */
package jp.ne.sysazo.music.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import jp.ne.sysazo.music.AppTest;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LegendTest extends AppTest {

    private static LegendActivity week(String date) {
        // The path comes from the date: "1995/01/14" gives legend/1995/19950114.bin, the folder
        // being the first four characters and the name the date without slashes.
        Intent intent = new Intent(app(), LegendActivity.class).putExtra("ACTION", "ACTION_LEGEND_FILE")
                .putExtra("FILE", "legend/" + date.substring(0, 4) + "/" + date.replace("/", "") + ".bin")
                .putExtra("DATE", date);
        LegendActivity legend = Robolectric.buildActivity(LegendActivity.class, intent).setup().get();
        // Runs main-looper tasks due within 100 ms, so work the activity queued during setup is
        // done before the caller touches its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return legend;
    }

    private static void touch(ListView list, long downTime, int action, float x, float y) {
        // Every event of one stroke shares the down time and takes the current time as its event
        // time, which is what lets the list judge the stroke's speed.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick stroke over the list, from (x1, y1) to (x2, y2); returns the date of the week it opens. */
    private static String fling(LegendActivity legend, float x1, float y1, float x2, float y2) {
        ListView list = legend.getListView();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x1, y1);
        // Four moves 5 ms apart, each a quarter further: for x from 400 to 50 they land at 312.5,
        // 225, 137.5 and 50, a short, fast stroke.
        for (int i = 1; i <= 4; i++) {
            SystemClock.sleep(5);
            touch(list, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(list, down, MotionEvent.ACTION_UP, x2, y2);
        // getNextStartedActivity removes what it returns, so each fling sees only the activity it
        // started itself; null means the stroke opened nothing.
        Intent next = shadowOf(legend).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("DATE") + " " + next.getStringExtra("FILE");
    }

    @Test
    public void yearListStartsOn1995AndRemembersTheChoice() {
        LegendChartsActivity list = show(LegendChartsActivity.class);
        Spinner years = list.findViewById(R.id.spinner_year);
        // With no year remembered the spinner starts on 1995, whose sample list has three weeks.
        assertEquals("1995", years.getSelectedItem());
        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("Jan 07, 1995", row(list, 0, R.id.item_chart_date));

        // Position 0 is 1958 here; idling lets the list reload for that year before it is read.
        years.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("Aug 16, 1958", row(list, 1, R.id.item_chart_date));
        assertEquals("1958", ((Spinner) show(LegendChartsActivity.class).findViewById(R.id.spinner_year)).getSelectedItem());
    }

    @Test
    public void tapOnAWeekShowsItsChart() {
        LegendChartsActivity list = show(LegendChartsActivity.class);
        shadowOf(list.getListView()).performItemClick(1);
        // peek leaves the intent queued for the follow call below.
        Intent open = shadowOf(list).peekNextStartedActivity();
        assertEquals("ACTION_LEGEND_FILE", open.getStringExtra("ACTION"));
        assertEquals("legend/1995/19950114.bin", open.getStringExtra("FILE"));
        assertEquals("1995/01/14", open.getStringExtra("DATE"));

        LegendActivity legend = follow(list, LegendActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, legend.getListAdapter().getCount());
        assertEquals("1|2|Rocket Heart", row(legend, 0, R.id.item_rank, R.id.item_past_rank, R.id.item_title));
        // A rank with no past rank shows ---; row joins the texts of the given views with |.
        assertEquals("5|---", row(legend, 4, R.id.item_rank, R.id.item_past_rank));
        assertEquals("Hot 100 History (Jan 14, 1995)",
                ((TextView) legend.findViewById(R.id.title_bar_content)).getText().toString());
    }

    @Test
    public void flingsStepThroughTheWeeksAndWrapAtBothEnds() {
        // A right-to-left stroke (x 400 to 50) opens the next week and a left-to-right one the
        // week before; the last week, 2012/12/01, wraps to the first, 1958/08/09, and back.
        assertEquals("1995/01/21 legend/1995/19950121.bin", fling(week("1995/01/14"), 400, 100, 50, 110));
        assertEquals("1995/01/07 legend/1995/19950107.bin", fling(week("1995/01/14"), 50, 100, 400, 110));
        assertEquals("1958/08/09 legend/1958/19580809.bin", fling(week("2012/12/01"), 400, 100, 50, 110));
        assertEquals("2012/12/01 legend/2012/20121201.bin", fling(week("1958/08/09"), 50, 100, 400, 110));
        // Here y moves 380 against 350 for x, so the stroke is more vertical than sideways and
        // starts nothing.
        assertNull(fling(week("1995/01/14"), 400, 20, 50, 400));
    }

    @Test
    public void singleTapSearchesYouTubeAndLongPressOpensNothing() {
        LegendActivity legend = week("1995/01/14");
        ListView list = legend.getListView();
        long down = SystemClock.uptimeMillis();
        // A down and up at (10, 5) with no move is a tap on the first row.
        touch(list, down, MotionEvent.ACTION_DOWN, 10, 5);
        touch(list, down, MotionEvent.ACTION_UP, 10, 5);
        Intent search = shadowOf(legend).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals("Johnny Vance Rocket Heart", search.getStringExtra(SearchManager.QUERY));

        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, 10, 5);
        // Holding for twice the long-press timeout before lifting makes it a long press, which
        // starts no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        touch(list, down, MotionEvent.ACTION_UP, 10, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(legend).getNextStartedActivity());
    }

    @Test
    public void ownChartShowsChartTxtOrTheFeedAndRefreshDownloadsAgain() throws Exception {
        writeRss(HOT_100, pubDate(-7), "Alpha|Ann|0", "Bravo|Bob|0");
        LegendActivity legend = Robolectric.buildActivity(LegendActivity.class).setup().get();
        assertEquals("1|Alpha|Ann", row(legend, 0, R.id.item_rank, R.id.item_title, R.id.item_descr));

        // Once a chart.txt is saved, a new activity shows it instead of the feed.
        saveChart("title\tChart\nitem\ntitle\t1: Kept,Kay\nitem_end\n");
        legend = Robolectric.buildActivity(LegendActivity.class).setup().get();
        assertEquals("1|Kept", row(legend, 0, R.id.item_rank, R.id.item_title));

        // Refresh starts a new LegendActivity with ACTION_REFRESH, which downloads this newer
        // feed, where Bravo and Alpha have swapped places.
        writeRss(HOT_100, pubDate(0), "Bravo|Bob|0", "Alpha|Ann|0");
        shadowOf(legend).clickMenuItem(R.id.Refresh);
        assertEquals("ACTION_REFRESH", shadowOf(legend).peekNextStartedActivity().getStringExtra("ACTION"));
        LegendActivity again = follow(legend, LegendActivity.class);
        assertEquals("1|2|Bravo", row(again, 0, R.id.item_rank, R.id.item_past_rank, R.id.item_title));
    }

    @Test
    public void unreachableFeedOffersRetryAndClose() {
        System.setProperty("chart.feed.base", "http://127.0.0.1:1");
        LegendActivity legend = Robolectric.buildActivity(LegendActivity.class).setup().get();
        assertEquals(legend.getString(R.string.connect_timeout), message(ShadowAlertDialog.getLatestAlertDialog()));
        // The positive button retries by starting a refresh and finishes this activity; the
        // negative one below only finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ACTION_REFRESH", shadowOf(legend).getNextStartedActivity().getStringExtra("ACTION"));
        assertTrue(legend.isFinishing());

        LegendActivity second = Robolectric.buildActivity(LegendActivity.class).setup().get();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
    }
}
