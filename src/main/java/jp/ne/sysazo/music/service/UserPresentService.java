/*
 * Runs each start request's work on a new background thread, so onStartCommand returns at once;
 * binding is not offered.
 */
package jp.ne.sysazo.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by UserPresentBroadcastReceiver. Each start runs PresentNotifyRunnable on its own
 * thread, which stops the service when it ends.
 */
public class UserPresentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new PresentNotifyRunnable(this)).start();
		// The service is not restarted for this start if its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
