/*
 * Handles the OK button of ChartArchiveLoader's error dialog by setting the loading activity's
 * result to RESULT_OK, reaching the activity through the loader's package-visible field.
 */
package jp.ne.sysazo.music.chart;

import android.app.Activity;
import android.content.DialogInterface;

final class ChartListDialogListener implements DialogInterface.OnClickListener {
	final ChartArchiveLoader loader;

	ChartListDialogListener(ChartArchiveLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		loader.activity.setResult(Activity.RESULT_OK);
	}
}
