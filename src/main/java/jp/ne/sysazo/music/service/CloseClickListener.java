/*
 * Handles the close button of UserPresentActivity's update dialog. It starts the preferred screen
 * with an ACTION_CLOSE extra and marks ActionHolder, then finishes the dialog's activity. A
 * started_screen value of 2 selects VariousChartsActivity; anything else, including the default 1,
 * selects HotMusicActivity.
 */
package jp.ne.sysazo.music.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import jp.ne.sysazo.music.ActionHolder;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;

final class CloseClickListener implements DialogInterface.OnClickListener {
	final UserPresentActivity activity;
	
	CloseClickListener(UserPresentActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		if(activity.getSharedPreferences("pref", Activity.MODE_PRIVATE).getInt("started_screen", 1) == 2) {
			Intent intent = new Intent(activity.getApplicationContext(), VariousChartsActivity.class);
			// NEW_TASK with CLEAR_TOP brings the target up in a task and drops activities above
			// it, so the close request reaches that screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ACTION", "ACTION_CLOSE");
			ActionHolder.setAction("ACTION_CLOSE");
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity.getApplicationContext(), HotMusicActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ACTION", "ACTION_CLOSE");
			ActionHolder.setAction("ACTION_CLOSE");
			activity.startActivity(intent);
		}
        // Runs after either branch, so the dialog's activity ends in both cases.
        activity.finish();
	}
}
