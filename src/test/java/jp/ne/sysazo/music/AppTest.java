/*
 * Sets up and tears down what every Robolectric test here shares. Before each test it starts a
 * FeedServer over a fresh temporary folder, makes AsyncTasks run inline and clears ActionHolder's
 * action; after each test it stops the server. Helpers write RSS feeds and saved charts, build
 * screens and drive the main looper, read list rows and dialogs, and follow the intent a screen
 * started.
 */
package jp.ne.sysazo.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import feeds.FeedServer;
import jp.ne.sysazo.music.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: the feed stand-in serving a folder that each test writes, AsyncTasks run
 * as soon as they are executed (their results still reach the screen through the main looper),
 * and a way to follow the screen that another one opened.
 */
public abstract class AppTest {

    /**
     * Path of the Hot 100 feed under the served folder, in the form writeRss takes.
     */
    protected static final String HOT_100 = "rss/charts/hot-100";
    /**
     * One day in milliseconds, 86,400,000; because it is a long, days * DAY cannot overflow int.
     */
    protected static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    FeedServer feeds;

    @Before
    public void startFeeds() throws IOException {
        feeds = new FeedServer(folder.getRoot());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Resets the action ActionHolder keeps, so an action set by one test does not reach the
        // next.
        ActionHolder.setAction(null);
    }

    @After
    public void stopFeeds() {
        feeds.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** An RSS pubDate, at noon GMT, the given number of days from now. */
    protected static String pubDate(int days) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy 12:00:00 z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Only the date part depends on now, since the time is fixed at noon; pubDate(-7) is seven
        // days back and pubDate(0) is today.
        return format.format(new Date(System.currentTimeMillis() + days * DAY));
    }

    /** The date the app names its chart files with, the given number of days from now. */
    protected static String fileDate(int days) {
        // Uses the default locale and the pattern yyyy_MM_dd, which is the part between CHART_ and
        // .txt in the file names the tests check.
        return DateUtil.formatDateWith(new Date(System.currentTimeMillis() + days * DAY), "yyyy_MM_dd", Locale.getDefault());
    }

    /** Writes an RSS chart at path: each row is "title|artist|rank last week". */
    protected void writeRss(String path, String pubDate, String... rows) throws IOException {
        StringBuilder xml = new StringBuilder("<rss><channel><title>Chart</title>");
        for (int i = 0; i < rows.length; i++) {
            // Splits on a literal pipe; a row needs all three fields, or the indexing below throws
            // ArrayIndexOutOfBoundsException.
            String[] row = rows[i].split("\\|");
            // Each title gets its 1-based position as a prefix, so the first row becomes "1:
            // Alpha", and every item gets the same pubDate.
            xml.append("<item><title>").append(i + 1).append(": ").append(row[0]).append("</title><artist>")
                    .append(row[1]).append("</artist><rank_last_week>").append(row[2])
                    .append("</rank_last_week><pubDate>").append(pubDate).append("</pubDate></item>");
        }
        File file = new File(folder.getRoot(), path);
        // Creates the parent folders so nested paths such as HOT_100 can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.append("</channel></rss>").toString().getBytes("UTF-8"));
    }

    /** Saves chart.txt in the app's files folder, in the text form the app writes. */
    protected static void saveChart(String text) throws IOException {
        Files.write(new File(app().getFilesDir(), "chart.txt").toPath(), text.getBytes("UTF-8"));
    }

    /** Builds and shows a screen, and lets what it posted run. */
    protected static <T extends Activity> T show(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // setup has already created, started and resumed the screen; idling then runs what it
        // posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Builds and shows a screen, pauses it while its load is held back, then lets the load run and resumes it. */
    protected static <T extends Activity> T pausedWhileLoading(Class<T> screen, Intent intent) {
        List<Runnable> held = new ArrayList<>();
        // Collects the tasks started during create, start, resume and pause instead of running
        // them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().pause();
        // Inline running is restored before the held tasks run, so any task they start also runs
        // at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The texts of the given views in row i of a list screen, joined by "|". */
    protected static String row(ListActivity screen, int i, int... ids) {
        View view = screen.getListAdapter().getView(i, null, screen.getListView());
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // The separator goes before every text but the first, so the ids for rank, title and
            // artist give "1|Alpha|Ann"; an id missing from the row throws NullPointerException.
            texts.append(texts.length() == 0 ? "" : "|").append(((TextView) view.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** Presses a button of the dialog shown last, as a user does. */
    protected static void press(int button) {
        // Throws NullPointerException when no dialog has been shown; idling afterwards lets the
        // click's posted work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Builds and shows the screen that from started last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the started list, so each started screen
        // can be followed only once; the class name is asserted before the screen is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
