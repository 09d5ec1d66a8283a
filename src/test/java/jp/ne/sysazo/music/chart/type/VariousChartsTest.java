/*
 * Tests VariousChartsActivity, whose spinner picks the source: the ChartUrls charts at position 0
 * or the iTunes charts at 1. Tapping a row starts HotMusicActivity with ACTION_VARIOUS_CHARTS, the
 * feed URL and a title. That screen reads RSS or Atom feeds, shows thumbnails and recycles rows
 * without keeping old text. The chosen source is saved and restored, and chart names follow the
 * locale.
 */
package jp.ne.sysazo.music.chart.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import feeds.FeedServer;
import jp.ne.sysazo.music.AppTest;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.util.ChartUrls;
import jp.ne.sysazo.music.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VariousChartsTest extends AppTest {

    /**
     * Idling lets the spinner's selection listener run and reload the list.
     */
    private static void choose(VariousChartsActivity charts, int source) {
        ((Spinner) charts.findViewById(R.id.spinner_charts)).setSelection(source);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(VariousChartsActivity charts, int i) {
        return row(charts, i, R.id.item_chart_name);
    }

    private static Intent tap(VariousChartsActivity charts, int i) {
        shadowOf(charts.getListView()).performItemClick(i);
        // peek leaves the intent in place, so follow can build the chart screen from it.
        return shadowOf(charts).peekNextStartedActivity();
    }

    @Test
    public void billboardListsEveryChartAndOpensItsFeed() throws Exception {
        VariousChartsActivity charts = show(VariousChartsActivity.class);
        assertEquals(ChartUrls.chartUrls.size(), charts.getListAdapter().getCount());
        // Rows follow the key order of ChartUrls.
        assertEquals(new ArrayList<>(ChartUrls.chartUrls.keySet()).get(1), name(charts, 1));

        // rss/charts/digital-songs is the path of the Hot Digital Songs Chart feed, which row 1
        // opens.
        writeRss("rss/charts/digital-songs", pubDate(0), "Alpha|Ann|0", "Bravo|Bob|0");
        Intent open = tap(charts, 1);
        assertEquals("ACTION_VARIOUS_CHARTS", open.getStringExtra("ACTION"));
        assertEquals(ChartUrls.chartUrls.get("Hot Digital Songs Chart"), open.getStringExtra("URL"));
        assertEquals("Hot Digital Songs Chart", open.getStringExtra("TITLE"));
        HotMusicActivity chart = follow(charts, HotMusicActivity.class);
        assertEquals("2|Bravo|Bob", row(chart, 1, R.id.item_rank, R.id.item_title, R.id.item_descr));

        // Row 0 opens the Hot 100 from chart.txt without a download, so no dialog appears.
        saveChart("title\tChart\nitem\ntitle\t1: Kept,Kay\nitem_end\n");
        tap(charts, 0);
        HotMusicActivity hot = follow(charts, HotMusicActivity.class);
        assertEquals("1|Kept|Kay", row(hot, 0, R.id.item_rank, R.id.item_title, R.id.item_descr));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void itunesListsTheCountrysChartsFirstAndOpensAnAtomChartWithThumbnails() throws Exception {
        VariousChartsActivity charts = show(VariousChartsActivity.class);
        choose(charts, 1);
        // Under the US locale, source 1 lists four charts with the US ones first, and it saves the
        // choice under chart_list_spinner.
        assertEquals(4, charts.getListAdapter().getCount());
        assertEquals("Top Albums US|Top Songs US|Top Songs Japan",
                name(charts, 0) + "|" + name(charts, 1) + "|" + name(charts, 2));
        assertEquals(1, prefs("chart_list_spinner").getInt("chart_list_spinner", 0));

        Intent open = tap(charts, 1);
        assertEquals("Top Songs US iTunes", open.getStringExtra("TITLE"));
        // A second FeedServer over stubs/feeds runs while the chart loads.
        FeedServer samples = new FeedServer(new File("stubs/feeds"));
        try {
            HotMusicActivity chart = follow(charts, HotMusicActivity.class);
            assertEquals("1|Neon Harbor|Lia Moreno", row(chart, 0, R.id.item_rank, R.id.item_title, R.id.item_descr));
            assertEquals("3|Golden Hour Drive", row(chart, 2, R.id.item_rank, R.id.item_title));
            View first = chart.getListAdapter().getView(0, null, chart.getListView());
            // Idling lets the thumbnail load finish and reach the row's ImageView before its width
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            ImageView thumbnail = first.findViewById(R.id.thumbnail);
            assertEquals(17, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        } finally {
            samples.stop();
        }
    }

    @Test
    public void itunesRowsWithoutAThumbnailOrANameShowInAnyRecycledRow() throws Exception {
        // The Top Songs US row reads this path under the served folder.
        File feed = new File(folder.getRoot(), "us/rss/topsongs/limit=100/xml");
        feed.getParentFile().mkdirs();
        // The feed has three entries: Alpha with an image, Bravo with none, and a third with an
        // image but no name.
        Files.write(feed.toPath(), ("<feed xmlns:im=\"http://itunes.apple.com/rss\" xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<updated>2026-12-10T12:30:00-08:00</updated><title>iTunes Store: Top Songs</title>"
                + "<entry><im:name>Alpha</im:name><im:image height=\"170\">http://x/1.png</im:image><im:artist>Ann</im:artist></entry>"
                + "<entry><im:name>Bravo</im:name><im:artist>Bob</im:artist></entry>"
                + "<entry><im:image height=\"170\">http://x/3.png</im:image><im:artist>Cy</im:artist></entry></feed>").getBytes("UTF-8"));
        VariousChartsActivity charts = show(VariousChartsActivity.class);
        choose(charts, 1);
        tap(charts, 1);
        HotMusicActivity chart = follow(charts, HotMusicActivity.class);
        ListAdapter rows = chart.getListAdapter();
        ListView list = chart.getListView();
        // Row 0 drawn into the view made for row 1, which has no thumbnail, still shows Alpha.
        View withThumbnail = rows.getView(0, rows.getView(1, null, list), list);
        assertEquals("Alpha", ((TextView) withThumbnail.findViewById(R.id.item_title)).getText().toString());
        // Row 2 drawn into Alpha's view shows an empty title rather than Alpha's leftover text,
        // and its rank is empty too.
        assertEquals("", ((TextView) rows.getView(2, withThumbnail, list).findViewById(R.id.item_title)).getText().toString());
        assertEquals("", ((TextView) rows.getView(2, null, list).findViewById(R.id.item_rank)).getText().toString());

        // The feed's times are in 24-hour form: 12:30 in Los Angeles is not read as 00:30.
        Calendar losAngeles = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        losAngeles.setTime(DateUtil.parseLosAngelesTime("2026-12-10T12:30:00-08:00"));
        assertEquals(12, losAngeles.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theChosenSourceComesBackAndJapanShowsJapaneseNames() {
        // Choosing source 1 on one screen saves it for the next screen built.
        choose(show(VariousChartsActivity.class), 1);
        // Under Locale.JAPAN, the Japan chart leads the list under its Japanese name.
        Locale.setDefault(Locale.JAPAN);
        try {
            VariousChartsActivity charts = show(VariousChartsActivity.class);
            assertEquals(1, ((Spinner) charts.findViewById(R.id.spinner_charts)).getSelectedItemPosition());
            assertEquals("トップソング（日本）", name(charts, 0));
        } finally {
            // Later tests run with the US locale again.
            Locale.setDefault(Locale.US);
        }
    }
}
