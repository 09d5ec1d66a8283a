/*
 * Drives the app end to end in Robolectric. It serves stubs/feeds, opens the screen the launcher
 * starts, waits for a list or a dialog, and then prints the title bar, each row's texts and any
 * dialog message.
 */
package jp.ne.sysazo.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import feeds.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does the host's part under Robolectric. It serves stubs/feeds through the feed
 * stand-in, launches the launcher activity, follows the screen it opens, lets that screen load
 * and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedServer feeds = new FeedServer(new File("stubs/feeds"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // The launcher must start another screen; if it starts none, next is null and
            // getComponent throws NullPointerException.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Polls at most 100 times with 50 ms sleeps, about five seconds in all, and idles the
            // main looper each round so posted load results reach the screen.
            for (int i = 0; i < 100 && !loaded(screen); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== " + ((TextView) screen.findViewById(R.id.title_bar_content)).getText());
            // Screens that are not lists print only their title and any dialog.
            ListAdapter rows = screen instanceof ListActivity ? ((ListActivity) screen).getListAdapter() : null;
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                System.out.println(texts(rows.getView(i, null, ((ListActivity) screen).getListView())));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("[" + shadowOf(dialog).getMessage() + "]");
            }
        } finally {
            // Stops the feed server even when a step above throws.
            feeds.stop();
        }
    }

    /**
     * A screen counts as loaded once any alert dialog has been shown, or once a list screen has
     * its adapter set.
     */
    private static boolean loaded(Activity screen) {
        return ShadowAlertDialog.getLatestAlertDialog() != null
                || (screen instanceof ListActivity && ((ListActivity) screen).getListAdapter() != null);
    }

    /**
     * Walks the views depth first and adds each TextView's text plus two spaces, so a row holding
     * TextViews "1" and "Alpha" gives "1  Alpha  "; other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "  ";
        }
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
