/*
 * Either shows the update dialog requested by PresentNotifyRunnable or forwards straight to the
 * user's chosen start screen. ActionHolder is cleared first so that an earlier close request does
 * not shut the screens opened from here. The activity finishes on onPause and onRestart, so it
 * does not remain behind the screen it opens.
 */
package jp.ne.sysazo.music.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import jp.ne.sysazo.music.ActionHolder;
import jp.ne.sysazo.music.HotMusicActivity;
import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.chart.type.VariousChartsActivity;

public class UserPresentActivity extends Activity{
	/**
	 * Set on each onCreate from the service extra and read only there.
	 */
	private static boolean fromService = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
    	try{
        	super.onCreate(savedInstanceState);

    		// Clearing the action stops screens that check ActionHolder in onResume, such as
    		// LegendChartsActivity, from finishing right after being opened.
    		ActionHolder.setAction(null);
        	
        	fromService = getIntent().getBooleanExtra("service", false);
        	if(fromService){
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				// Not cancelable, so the dialog closes only through its run or close button.
				dialogBuilder.setCancelable(false);
		  		dialogBuilder.setTitle("Hot Music Video");
		  		dialogBuilder.setMessage(R.string.update);
		  		dialogBuilder.setPositiveButton(R.string.button_run, new RunClickListener(this));
		  		dialogBuilder.setNegativeButton(R.string.button_close, new CloseClickListener(this));
		  		dialogBuilder.create();
		  		dialogBuilder.show();
        	}else{
	    		SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
	    		int startedScreen = prefs.getInt("start_screen", 1);
	    		SharedPreferences.Editor editor = prefs.edit();
	    		// started_screen is copied from start_screen so later Close actions return to this
	    		// screen; 2 opens VariousChartsActivity and anything else HotMusicActivity.
	    		editor.putInt("started_screen", startedScreen);
	    		editor.commit();
	    		if(startedScreen == 2) {
	    			Intent intent = new Intent(this, VariousChartsActivity.class);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	startActivity(intent);
	    		} else {
	    			Intent intent = new Intent(this, HotMusicActivity.class);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	startActivity(intent);
	    		}
        	}
        } catch (Exception e){
			e.printStackTrace();
		}
    }
    
    @Override
    public void onPause() {
    	try{
	        super.onPause();
	        // Finishing on pause drops this screen as soon as the started screen covers it.
	        finish();
    	} catch (Exception e){
			e.printStackTrace();
		}
        
    }
    
    @Override
    public void onRestart() {
    	try{
    		super.onRestart();
    		// Also finishes if the user navigates back to it.
    		finish();
		} catch (Exception e){
			e.printStackTrace();
		}
    }
}
