/*
 * Checks whether a newer Hot 100 chart is out and tells the user in the way the notification
 * preference asks. run reads the stored latest_chart_date and notification code and decides from
 * the stored date whether to fetch. It then calls ChartLoader.refreshChart and, on a change,
 * stores the new publish date. Next it posts a status-bar notification (code 1) or opens
 * UserPresentActivity with the service extra (code 2). The finally block stops the service however
 * run ends.
 */
package jp.ne.sysazo.music.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Locale;

import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.util.ChartLoader;
import jp.ne.sysazo.music.util.ChartUrls;
import jp.ne.sysazo.music.util.DateUtil;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;

final class PresentNotifyRunnable implements Runnable{
	
	final UserPresentService service;
	PresentNotifyRunnable(UserPresentService service){
		this.service = service;
	}
	
	@Override
	public final void run() {
		ChartLoader loader = null;
		boolean isDiff = false;
		
		try{
			SharedPreferences prefs = this.service.getSharedPreferences("pref", Activity.MODE_PRIVATE);
			String latestChartDate = prefs.getString("latest_chart_date", "");
			// Defaults to 1, the status-bar notice; code 0 only changes the date window below and
			// sends nothing, and code 2 opens the dialog screen.
			int notifyCode = prefs.getInt("notification", 1);
			
			Date date = null;
			
			// Without a stored chart date, always check for a new chart
			boolean isNearTimeToBeUpdated = latestChartDate.equals("");
			if(!isNearTimeToBeUpdated) {
				date = DateUtil.parseDateWithPattern(latestChartDate, "yyyy_MM_dd");
				// Code 0 passes an offset of -1 to DateUtil.isAfterDays and other codes pass -2;
				// only a true result leads to a chart fetch.
				if(notifyCode == 0) isNearTimeToBeUpdated = DateUtil.isAfterDays(date, (-1));
				else isNearTimeToBeUpdated = DateUtil.isAfterDays(date, (-2));
			}
			
			if (isNearTimeToBeUpdated){
				loader = new ChartLoader(this.service.getApplicationContext());
				// isDiff stays false when no fetch is made, so the block below is skipped.
				isDiff = loader.refreshChart(ChartUrls.chartUrls.get("Hot 100 Chart"), latestChartDate);
			}
			
			if (isDiff){
				SharedPreferences.Editor editor = prefs.edit();
				// The publish date is stored with the same yyyy_MM_dd pattern that is parsed
				// above, so the next run compares against it.
				editor.putString("latest_chart_date", DateUtil.formatDateWith(loader.getPubDate(), "yyyy_MM_dd", Locale.getDefault()));
				editor.commit();
				
				if(notifyCode == 1) {
					int startScreen = prefs.getInt("start_screen", 1);
					// Copies start_screen into started_screen so that later Close actions return
					// to the same screen this notification opens.
					editor.putInt("started_screen", startScreen);
					editor.commit();
					Intent intent; 
					if(startScreen == 2) {
						intent = new Intent(this.service.getApplicationContext(), VariousChartsActivity.class);
					} else {
						intent = new Intent(this.service.getApplicationContext(), HotMusicActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					
					NotificationManager notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
					CharSequence tickerText = this.service.getString(R.string.update);
					long when = System.currentTimeMillis();
					Notification notification = new Notification(R.drawable.icon_48,
							tickerText, when);
					
					// The notification id R.string.app_name is fixed, so a later update replaces
					// this notice instead of adding a second one.
					PendingIntent contentIntent = PendingIntent.getActivity(this.service.getApplicationContext(), 0, intent, 0);
					// Set the info for the views that show in the notification panel.
					notification.setLatestEventInfo(this.service.getApplicationContext(), "Hot Music Video",
							this.service.getString(R.string.update), contentIntent);
					notificationManager.notify(R.string.app_name, notification);
				} else if(notifyCode == 2) {
					Intent intent = new Intent(this.service.getApplicationContext(), UserPresentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The service extra makes UserPresentActivity show the update dialog instead
					// of forwarding straight to the start screen.
					intent.putExtra("service", true);
					this.service.startActivity(intent);
				}
			}
			
		}catch (Exception e){
			// Any failure ends the run without a notice, and finally still stops the service.
			return;
		}finally{
			this.service.stopSelf();
		}
	}
}
