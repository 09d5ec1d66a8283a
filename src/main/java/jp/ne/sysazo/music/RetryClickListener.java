/*
 * Dialog button listener that reloads the chart. It starts a fresh HotMusicActivity with
 * ACTION_REFRESH, adding URL and TITLE from the current screen when its chart title is non-empty,
 * and then finishes the current screen.
 */
package jp.ne.sysazo.music;

import android.content.DialogInterface;
import android.content.Intent;

final class RetryClickListener
implements DialogInterface.OnClickListener {
    final HotMusicActivity activity;

    RetryClickListener (HotMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent retryIntent = new Intent(activity.getApplicationContext(), HotMusicActivity.class);
        retryIntent.putExtra("ACTION", "ACTION_REFRESH");
        if (activity.getChartTitle() != null && !activity.getChartTitle().equals("")) {
            retryIntent.putExtra("URL", activity.getChartUrl());
            retryIntent.putExtra("TITLE", activity.getChartTitle());
        }
        activity.startActivity(retryIntent);
        activity.finish();
    }
}
