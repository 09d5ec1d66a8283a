package jp.ne.sysazo.music.legend;

import android.content.DialogInterface;

final class ResultOkListener
	implements android.content.DialogInterface.OnClickListener
{
    final LegendTask legendTask;

    ResultOkListener(LegendTask legendTask)
    {
    	this.legendTask = legendTask;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
    {
		// 0xffffffff is -1, the value of Activity.RESULT_OK.
		legendTask.activity.setResult(0xffffffff);
    }
}
