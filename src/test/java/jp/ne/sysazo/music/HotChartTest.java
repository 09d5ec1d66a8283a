/*
 * Tests HotMusicActivity against feeds written into the served folder. It covers the first
 * download with the files and preference it leaves, last week's ranks and rank arrows, and refresh
 * from the menu or from a bare intent. It also covers the retry and close dialog when a feed
 * cannot be read, a fresh cached chart shown without a download, the YouTube search a row tap
 * starts, and ChartLoader's text format.
 */
package jp.ne.sysazo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.ne.sysazo.music.util.ChartLoader;
import jp.ne.sysazo.music.util.ChartUrls;
import jp.ne.sysazo.music.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HotChartTest extends AppTest {

    /**
     * Unlike show, this does not idle the main looper; the tests still find the list and the
     * dialog set right after it returns.
     */
    private static HotMusicActivity open(Intent intent) {
        return Robolectric.buildActivity(HotMusicActivity.class, intent).setup().get();
    }

    /**
     * Returns the drawable level of row i's rank arrow; the levels checked below are 1 for rising,
     * 2 for unchanged, 3 for falling and 0 for new.
     */
    private static int arrow(HotMusicActivity hot, int i) {
        return ((ImageView) hot.getListAdapter().getView(i, null, hot.getListView()).findViewById(R.id.rank_up_down))
                .getDrawable().getLevel();
    }

    @Test
    public void firstLaunchDownloadsAndKeepsTheChart() throws Exception {
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0", "Bravo|Bob|0");
        HotMusicActivity hot = open(new Intent());

        assertEquals(2, hot.getListAdapter().getCount());
        assertEquals("1|Alpha|Ann", row(hot, 0, R.id.item_rank, R.id.item_title, R.id.item_descr));
        assertEquals("2|Bravo|Bob", row(hot, 1, R.id.item_rank, R.id.item_title, R.id.item_descr));
        assertTrue(new File(hot.getFilesDir(), "chart.txt").exists());
        // A download keeps both chart.txt and a dated copy named CHART_ plus the file date, and it
        // records that date in the preferences.
        assertTrue(new File(hot.getFilesDir(), "CHART_" + fileDate(0) + ".txt").exists());
        assertEquals(fileDate(0), prefs("pref").getString("latest_chart_date", ""));
        assertEquals(hot.getString(R.string.update), message(ShadowAlertDialog.getLatestAlertDialog()));
        String date = DateUtil.formatDate(DateUtil.parseDateWithPattern(fileDate(0), "yyyy_MM_dd"));
        assertTrue(((TextView) hot.findViewById(R.id.title_bar_content)).getText().toString().endsWith("(" + date + ")"));
    }

    @Test
    public void aWeekLaterRowsShowLastWeeksRanks() throws Exception {
        writeRss(HOT_100, pubDate(-7), "Alpha|Ann|0", "Bravo|Bob|0", "Charlie|Cy|0");
        open(new Intent());
        // The second open finds the week-old saved chart and downloads again, so ranks can be
        // compared with it.
        writeRss(HOT_100, pubDate(0), "Bravo|Bob|0", "Alpha|Ann|0", "Charlie|Cy|0", "Delta|Di|0");
        HotMusicActivity hot = open(new Intent());

        // Bravo went from 2nd to 1st: past rank 2, arrow 1. Alpha went from 1st to 2nd: arrow 3.
        // Charlie stays 3rd: arrow 2. Delta is new: "---" and arrow 0.
        assertEquals("1|2|Bravo", row(hot, 0, R.id.item_rank, R.id.item_past_rank, R.id.item_title));
        assertEquals(1, arrow(hot, 0));
        assertEquals("2|1|Alpha", row(hot, 1, R.id.item_rank, R.id.item_past_rank, R.id.item_title));
        assertEquals(3, arrow(hot, 1));
        assertEquals("3|3", row(hot, 2, R.id.item_rank, R.id.item_past_rank));
        assertEquals(2, arrow(hot, 2));
        assertEquals("4|---", row(hot, 3, R.id.item_rank, R.id.item_past_rank));
        assertEquals(0, arrow(hot, 3));
    }

    @Test
    public void refreshFromTheMenuDownloadsAgain() throws Exception {
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        HotMusicActivity hot = open(new Intent());
        writeRss(HOT_100, pubDate(0), "Echo|Eve|0");
        // peekNextStartedActivity leaves the intent in place, so follow can build the refreshed
        // screen from it.
        shadowOf(hot).clickMenuItem(R.id.Refresh);

        Intent refresh = shadowOf(hot).peekNextStartedActivity();
        assertEquals("ACTION_REFRESH", refresh.getStringExtra("ACTION"));
        assertEquals(ChartUrls.chartUrls.get("Hot 100 Chart"), refresh.getStringExtra("URL"));
        HotMusicActivity again = follow(hot, HotMusicActivity.class);
        assertEquals("1|Echo|Eve", row(again, 0, R.id.item_rank, R.id.item_title, R.id.item_descr));

        // A refresh sent before any chart title was set carries no URL: the Hot 100 is downloaded.
        HotMusicActivity bare = open(new Intent().putExtra("ACTION", "ACTION_REFRESH"));
        assertEquals("1|Echo|Eve", row(bare, 0, R.id.item_rank, R.id.item_title, R.id.item_descr));
    }

    @Test
    public void unreachableFeedOffersRetryAndClose() {
        // Sets chart.feed.base to port 1 on the loopback address; the download then fails and
        // shows the connect_timeout dialog.
        System.setProperty("chart.feed.base", "http://127.0.0.1:1");
        HotMusicActivity hot = open(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(hot.getString(R.string.connect_timeout), message(dialog));

        // The positive button retries: it starts this screen again with a Hot 100 refresh and
        // finishes the current one.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent retry = shadowOf(hot).getNextStartedActivity();
        assertEquals("ACTION_REFRESH", retry.getStringExtra("ACTION"));
        assertEquals(ChartUrls.chartUrls.get("Hot 100 Chart"), retry.getStringExtra("URL"));
        assertTrue(hot.isFinishing());

        // The retried screen fails the same way; its negative button only finishes it and starts
        // nothing.
        HotMusicActivity second = open(retry);
        assertFalse(second.isFinishing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void feedWithoutItemsGivesTheErrorDialog() throws Exception {
        // A feed with a channel but no items gives the error dialog, not the connect_timeout one.
        writeRss(HOT_100, pubDate(0));
        HotMusicActivity hot = open(new Intent());
        assertEquals(hot.getString(R.string.error), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void feedBrokenMidwayOrMissingKeepsTheSavedChartAndOffersRetry() throws Exception {
        saveChart("title\tChart\nitem\ntitle\t1: Kept,Kay\nitem_end\n");
        // The saved chart and date are set here so the test can check that both survive the failed
        // downloads.
        prefs("pref").edit().putString("latest_chart_date", fileDate(-7)).commit();
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0", "Bravo|Bob|0");
        File feed = new File(folder.getRoot(), HOT_100);
        String xml = new String(Files.readAllBytes(feed.toPath()), "UTF-8");
        // Removing the closing title tag before Bob's artist leaves the XML malformed partway
        // through the feed.
        Files.write(feed.toPath(), xml.replace("</title><artist>Bob", "<artist>Bob").getBytes("UTF-8"));
        Intent refresh = new Intent().putExtra("ACTION", "ACTION_REFRESH").putExtra("URL", ChartUrls.chartUrls.get("Hot 100 Chart"));
        HotMusicActivity hot = open(refresh);
        assertEquals(hot.getString(R.string.connect_timeout), message(ShadowAlertDialog.getLatestAlertDialog()));

        // A deleted feed is the missing case; it gives the same dialog, and neither failure
        // changes chart.txt or the saved date.
        feed.delete();
        open(refresh);
        assertEquals(hot.getString(R.string.connect_timeout), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("title\tChart\nitem\ntitle\t1: Kept,Kay\nitem_end\n",
                new String(Files.readAllBytes(new File(hot.getFilesDir(), "chart.txt").toPath()), "UTF-8"));
        assertEquals(fileDate(-7), prefs("pref").getString("latest_chart_date", ""));
    }

    @Test
    public void tapOnARowSearchesYouTube() throws Exception {
        writeRss(HOT_100, pubDate(0), "Alpha|Ann|0");
        HotMusicActivity hot = open(new Intent());
        shadowOf(hot.getListView()).performItemClick(0);

        Intent search = shadowOf(hot).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        // The query is the artist, a space and the title.
        assertEquals("Ann Alpha", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void freshCachedChartIsShownWithoutADownloadAndKeepsRisingRanks() throws Exception {
        // A latest chart date three days ahead counts as fresh, so chart.txt is shown with no
        // download and no dialog.
        prefs("pref").edit().putString("latest_chart_date", fileDate(3)).commit();
        saveChart("title\tChart\nitem\ntitle\t1: Alpha,Ann\nitem_end\nitem\ntitle\t2: Bravo,Bob\nitem_end\n"
                + "item\ntitle\t2: Again,Al\nitem_end\nitem\ntitle\t3: Charlie,Cy\nitem_end\n");
        // The saved items rank 1, 2, 2 and 3, but only three rows show: the repeated 2 is dropped
        // and Charlie stays third.
        HotMusicActivity hot = open(new Intent());
        assertEquals(3, hot.getListAdapter().getCount());
        assertEquals("3|Charlie", row(hot, 2, R.id.item_rank, R.id.item_title));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chartLoaderRules() throws Exception {
        ChartLoader loader = new ChartLoader(app());
        String feed = "<rss><channel><title>Hot</title><item><title>1: Alpha</title><artist>Ann</artist>"
                + "<rank_last_week>4</rank_last_week><pubDate>Sat, 5 Dec 2026 12:00:00 GMT</pubDate></item>"
                + "<item><title>2: Bravo</title><artist>Bob</artist><rank_last_week>0</rank_last_week></item></channel></rss>";
        // Each item becomes an item...item_end block, and its title joins the numbered title and
        // the artist with a comma; lastWeekRank appears only when it is not 0, and pubDate only
        // when present, as the second item shows.
        String text = loader.parseFeed(new ByteArrayInputStream(feed.getBytes()));
        assertEquals("title\tHot\nitem\ntitle\t1: Alpha,Ann\nlastWeekRank\t4\npubDate\tSat, 5 Dec 2026 12:00:00 GMT\n"
                + "item_end\nitem\ntitle\t2: Bravo,Bob\nitem_end\n", text);

        Map<Integer, String> lastWeek = new LinkedHashMap<>();
        lastWeek.put(1, "Bravo");
        String chart = "title\t1: Bravo,Bob\ntitle\t2: Alpha,Ann\n";
        // After each title line comes a lastWeekRank line holding the map key whose name matches,
        // so Bravo gets 1 and Alpha, absent from the map, gets -100; a null map returns the text
        // unchanged.
        assertEquals("title\t1: Bravo,Bob\nlastWeekRank\t1\ntitle\t2: Alpha,Ann\nlastWeekRank\t-100\n",
                ChartLoader.appendLastWeekRanks(chart, lastWeek));
        assertEquals(chart, ChartLoader.appendLastWeekRanks(chart, null));
    }
}
