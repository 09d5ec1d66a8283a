/*
 * Retry handler for the error dialog. It opens a new LegendActivity in refresh mode, forwards the
 * static chart URL and title when a title is set, and then finishes the failed screen.
 */
package jp.ne.sysazo.music.legend;

import android.content.DialogInterface;
import android.content.Intent;

final class RefreshDialogListener implements DialogInterface.OnClickListener {
    final LegendActivity activity;

    RefreshDialogListener(LegendActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		Intent intent = new Intent(activity.getApplicationContext(), LegendActivity.class);

		intent.putExtra("ACTION", "ACTION_REFRESH");

		if (LegendActivity.getChartTitle() != null && !LegendActivity.getChartTitle().equals("")) {
			intent.putExtra("URL", LegendActivity.getChartUrl());
			intent.putExtra("TITLE", LegendActivity.getChartTitle());
		}

		activity.startActivity(intent);
		// Finishing after startActivity leaves the new screen in place of the failed one.
		activity.finish();
	}
}
