/*
 * Handles the run button of the update dialog by opening HotMusicActivity on the local chart.txt
 * file in a new task, clearing activities above it. The dialog's activity is not finished here;
 * UserPresentActivity finishes itself in onPause once the new screen covers it.
 */
package jp.ne.sysazo.music.service;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ne.sysazo.music.HotMusicActivity;

final class RunClickListener implements DialogInterface.OnClickListener {
	final UserPresentActivity activity;
	
	RunClickListener(UserPresentActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		Intent intent = new Intent(activity.getApplicationContext(), HotMusicActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ACTION", "ACTION_LOCAL_FILE");
		intent.putExtra("FILE", "chart.txt");
		activity.startActivity(intent);
	}
}
