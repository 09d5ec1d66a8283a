/*
 * Starts UserPresentService on any broadcast it receives without checking the intent's action, and
 * only logs a failure to start it.
 */
package jp.ne.sysazo.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserPresentBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{	
			context.startService(new Intent(context, UserPresentService.class));
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
