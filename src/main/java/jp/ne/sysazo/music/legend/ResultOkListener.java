/*
 * Dialog button listener that sets the activity result of the task's activity to RESULT_OK when
 * pressed.
 */
package jp.ne.sysazo.music.legend;

import android.app.Activity;
import android.content.DialogInterface;

final class ResultOkListener
	implements DialogInterface.OnClickListener
{
    final LegendTask legendTask;

    ResultOkListener(LegendTask legendTask)
    {
    	this.legendTask = legendTask;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
    {
		legendTask.activity.setResult(Activity.RESULT_OK);
    }
}
