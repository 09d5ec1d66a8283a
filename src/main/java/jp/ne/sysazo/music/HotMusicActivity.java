/*
 * Main chart screen: a list of chart rows with an ad banner, a custom title bar and an options
 * menu. onCreate reads the ACTION, URL and TITLE extras and stores the action in ActionHolder. It
 * then starts a ChartLoadTask with an argument array naming a local file, the Hot 100 URL or
 * another chart URL. The shared ActionHolder value also drives closing: the Close item sets
 * ACTION_CLOSE and relaunches a screen that skips setup, while onResume finishes any instance that
 * sees it. Setup errors show a dialog whose buttons either retry with a refresh or finish the
 * screen.
 */
package jp.ne.sysazo.music;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.ne.sysazo.music.ads.AdMobBanner;
import jp.ne.sysazo.music.chart.ChartListActivity;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;
import jp.ne.sysazo.music.legend.chart.LegendChartsActivity;
import jp.ne.sysazo.music.settings.SettingsActivity;
import jp.ne.sysazo.music.util.ChartUrls;
import jp.ne.sysazo.music.util.DateUtil;

public class HotMusicActivity extends ListActivity {

    private ChartAdapter adapter;
    /**
     * Backing list of ChartEntry rows, shared with the adapter and read by position on list
     * clicks.
     */
    private ArrayList entries;
    /**
     * chartUrl comes from the URL extra, while chartTitle is set only through its setter; both are
     * forwarded as extras on refresh and retry when chartTitle is non-empty.
     */
    private String chartUrl;
    private String chartTitle;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private ChartLoadTask chartTask;

    /**
     * Stays null when onCreate skips setup for a close request, so each lifecycle method tests it
     * first.
     */
    private AdMobBanner helper = null;

    public final String getChartTitle() {
        return chartTitle;
    }

    public final void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public final String getChartUrl() {
        return chartUrl;
    }

    public final void setChartUrl(String chartUrl) {
        this.chartUrl = chartUrl;
    }

    /**
     * Android Activity Lifecycle methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            // Overwrites the shared action with this intent's extra, possibly null, so every
            // launch of this screen resets it.
            ActionHolder.setAction(intent.getStringExtra("ACTION"));
            // Nothing is set up while the app is being closed
            if (ActionHolder.getAction() == null || !ActionHolder.getAction().equals("ACTION_CLOSE")) {

                // The window feature API requires the custom title to be requested before
                // setContentView, with its layout set afterwards.
                this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                setContentView(R.layout.main);

                helper = new AdMobBanner(this);
                helper.initialize();

                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

                getListView().setEmptyView(findViewById(android.R.attr.theme));
                final LayoutInflater inflater = getLayoutInflater();
                View footer = inflater.inflate(R.layout.list_item, null);
                // A plain row added as a non-selectable footer below the chart.
                getListView().addFooterView(footer, null, false);

                if (intent.getStringExtra("URL") != null && !intent.getStringExtra("URL").equals("")) {
                    chartUrl = intent.getStringExtra("URL");
                }

                // Without an action, the title comes from chartTitle or the default title_bar
                // string. A non-empty chartTitle together with a chartUrl also turns the launch
                // into a refresh. With an action, the title is the TITLE extra; if that is null or
                // empty, the header is left untouched.
                String titleName = null;
                if (ActionHolder.getAction() == null) {
                    if (chartTitle != null && !chartTitle.equals("") && chartUrl != null && !chartUrl.equals("")) {
                        titleName = chartTitle;
                        ActionHolder.setAction("ACTION_REFRESH");
                    } else {
                        titleName = getResources().getText(R.string.title_bar).toString();
                    }
                } else {
                    titleName = intent.getStringExtra("TITLE");
                }
                if (titleName != null && !titleName.equals("")) {
                    final TextView view = (TextView) findViewById(R.id.title_bar_content);
                    view.setText(titleName);
                    view.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
                }

                entries = new ArrayList();
                // The header already shows the full name; only the copy passed to the chart task
                // is stripped, e.g. "Top Songs iTunes" becomes "Top Songs", while a name starting
                // with iTunes stays as is because the index must be above 0.
                if (titleName != null && titleName.toLowerCase().indexOf("itunes") > 0) {
                    titleName = titleName.replace("iTunes", "").trim();
                }
                adapter = new ChartAdapter(HotMusicActivity.this, entries);
                // The task is created once here and receives exactly one execute call in the
                // branches below.
                chartTask = new ChartLoadTask(HotMusicActivity.this, adapter);

                SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
                String saved = settings.getString("latest_chart_date", "");
                // This result decides whether a default launch may use the cached chart.txt
                // instead of downloading the Hot 100 chart.
                boolean storedBeforeOneWeek = DateUtil.isAfterDays(DateUtil.parseDateWithPattern(saved, "yyyy_MM_dd"), -1);

                String fpath = getFilesDir() + "/" + "chart.txt";
                if (ActionHolder.getAction() == null) {
                    // Default launch: the cached file is used when it exists and the saved-date
                    // check is false; otherwise the Hot 100 chart is downloaded.
                    if ((new File(fpath)).exists() && !storedBeforeOneWeek) {
                        chartTask.execute(new String[] { "ACTION_LOCAL_FILE", "chart.txt" });
                    } else {
                        chartTask.execute(new String[] { "ACTION_REFRESH", ChartUrls.chartUrls.get("Hot 100 Chart") });
                    }
                } else if (ActionHolder.getAction().equals("ACTION_REFRESH")) {
                    // No URL, or the Hot 100 URL, reloads the main chart; any other URL goes
                    // through the various-charts path.
                    if (chartUrl == null || chartUrl.equals(ChartUrls.chartUrls.get("Hot 100 Chart"))) {
                        chartTask.execute(new String[] { "ACTION_REFRESH", ChartUrls.chartUrls.get("Hot 100 Chart") });
                    } else {
                        chartTask.execute(new String[] { "ACTION_VARIOUS_CHARTS", chartUrl, titleName });
                    }
                } else if (ActionHolder.getAction().equals("ACTION_VARIOUS_CHARTS")) {
                    // A missing TITLE extra throws here, and the catch below turns that into the
                    // error dialog.
                    if (intent.getStringExtra("TITLE").equals("Hot 100 Chart")) {
                        chartTask.execute(new String[] { "ACTION_LOCAL_FILE", "chart.txt" });
                    } else {
                        chartTask.execute(new String[] { "ACTION_VARIOUS_CHARTS", chartUrl, titleName });
                    }
                } else if (ActionHolder.getAction().equals("ACTION_LOCAL_FILE")) {
                    // The FILE extra names which stored file to load.
                    chartTask.execute(new String[] { "ACTION_LOCAL_FILE", intent.getStringExtra("FILE") });
                } else {
                    // Any other action except close falls back to the cached file if present,
                    // without the date check.
                    if ((new File(fpath)).exists()) {
                        chartTask.execute(new String[] { "ACTION_LOCAL_FILE", "chart.txt" });
                    } else {
                        chartTask.execute(new String[] { "ACTION_REFRESH", ChartUrls.chartUrls.get("Hot 100 Chart") });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup is printed and then shown as the retry/close dialog.
            showErrorDialog(R.string.error);
        }
    }

    public final void showErrorDialog(int messageId) {
        // The positive button relaunches this screen with a refresh; the negative one finishes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(HotMusicActivity.this);
        builder.setTitle("ERROR");
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.button_retry, new RetryClickListener(this));
        builder.setNegativeButton(R.string.button_close, new CloseClickListener(this));
        builder.create();
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        if (helper != null) {
            helper.loadAd();
        }
        // Finishes the screen when closing was requested, whether this instance was launched with
        // ACTION_CLOSE or another screen set it later.
        if (ActionHolder.getAction() != null && ActionHolder.getAction().equals("ACTION_CLOSE")) {
            finish();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (helper != null) {
            helper.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.destroy();
        }
        // The load goes on while the screen is paused, and ends with the screen.
        if (chartTask != null && !chartTask.isCancelled()) {
            chartTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        try {
            // Rows are looked up in entries by the clicked position, and entries with an empty
            // title are ignored.
            ChartEntry listItem = (ChartEntry) entries.get(position);
            if (listItem != null && listItem.getTitle() != null && !listItem.getTitle().equals("")) {
                // The query is the artist, then the title, e.g. "Artist Song"; the casts assume
                // both are Strings, and any exception is only printed.
                String title = ((String) listItem.getArtist()).trim() + " " + ((String) listItem.getTitle()).trim();
                if (title != null && !title.equals("")) {
                    // Sends the query as a search intent to the YouTube app package.
                    final Intent intent = new Intent(Intent.ACTION_SEARCH);
                    intent.setPackage("com.google.android.youtube");
                    intent.putExtra(SearchManager.QUERY, title);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh relaunches this screen with ACTION_REFRESH, adding URL and TITLE only when
        // chartTitle is set; onCreate uses them to choose between the Hot 100 and another chart.
        if (item.getItemId() == R.id.Refresh) {
            Intent refreshIntent = new Intent(HotMusicActivity.this, HotMusicActivity.class);
            refreshIntent.putExtra("ACTION", "ACTION_REFRESH");
            if (chartTitle != null && !chartTitle.equals("")) {
                refreshIntent.putExtra("URL", chartUrl);
                refreshIntent.putExtra("TITLE", chartTitle);
            }
            startActivity(refreshIntent);
        } else if (item.getItemId() == R.id.Settings) {
            Intent settingsIntent = new Intent(HotMusicActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
        } else if (item.getItemId() == R.id.ChartArchives) {
            Intent chartsListIntent = new Intent(HotMusicActivity.this, ChartListActivity.class);
            startActivity(chartsListIntent);
        } else if (item.getItemId() == R.id.VariousCharts) {
            Intent variousChartsIntent = new Intent(HotMusicActivity.this, VariousChartsActivity.class);
            startActivity(variousChartsIntent);
        } else if (item.getItemId() == R.id.Legend) {
            Intent legendChartsIntent = new Intent(HotMusicActivity.this, LegendChartsActivity.class);
            startActivity(legendChartsIntent);
        } else if (item.getItemId() == R.id.Close) {

            SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
            // started_screen picks which screen receives the close request: 2 means
            // VariousChartsActivity, and anything else, including the default 1, means this
            // screen.
            int openScreen = settings.getInt("started_screen", 1);
            if (openScreen == 2) {
                Intent variousChartsIntent = new Intent(HotMusicActivity.this, VariousChartsActivity.class);
                // CLEAR_TOP with NEW_TASK removes the activities above the target in its task
                // before the close request is delivered.
                variousChartsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                variousChartsIntent.putExtra("ACTION", "ACTION_CLOSE");
                ActionHolder.setAction("ACTION_CLOSE");
                startActivity(variousChartsIntent);
            } else {
                // The relaunched instance sees ACTION_CLOSE, skips setup in onCreate and finishes
                // in onResume.
                Intent hotMusicIntent = new Intent(HotMusicActivity.this, HotMusicActivity.class);
                hotMusicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                hotMusicIntent.putExtra("ACTION", "ACTION_CLOSE");
                ActionHolder.setAction("ACTION_CLOSE");
                startActivity(hotMusicIntent);
            }

        }
        // Every item falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
