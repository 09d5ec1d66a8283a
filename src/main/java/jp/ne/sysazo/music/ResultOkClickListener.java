/*
 * Marks the owning task's activity result as RESULT_OK when the update notice's button is pressed.
 */
package jp.ne.sysazo.music;

import android.app.Activity;
import android.content.DialogInterface;

final class ResultOkClickListener implements DialogInterface.OnClickListener {

	public ResultOkClickListener(ChartLoadTask chartLoadTask) {
		owner = chartLoadTask;
	}

	private final ChartLoadTask owner;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		owner.activity.setResult(Activity.RESULT_OK);
	}

}
