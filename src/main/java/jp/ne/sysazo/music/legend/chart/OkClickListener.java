/*
 * Handles the OK button of the load-failure dialog by setting RESULT_OK as the legend charts
 * screen's result; the button itself dismisses the dialog.
 */
package jp.ne.sysazo.music.legend.chart;

import android.app.Activity;
import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
	final LegendChartLoadTask task;

	OkClickListener(LegendChartLoadTask task){
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		this.task.activity.setResult(Activity.RESULT_OK);
	}
}
