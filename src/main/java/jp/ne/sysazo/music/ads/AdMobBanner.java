/*
 * Builds an ad banner view from a layout, adds it to the activity's ads_parent container, and
 * drives its loading, pausing and teardown. initialize must run before loadAd, because loadAd does
 * nothing while adView is null. retryCount is shared with AdMobListener, so setup errors and
 * failed ad loads together allow one retry.
 */
package jp.ne.sysazo.music.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import jp.ne.sysazo.music.R;

public final class AdMobBanner
{
  private Activity activity    = null;
  /**
   * Package-private so that AdMobListener can count its failures here too. Retries in both classes
   * happen only when the count reaches exactly 1.
   */
  int              retryCount = 0;
  AdView           adView     = null;
  
  public AdMobBanner(Activity aActivity)
  {
    this.activity = aActivity;
  }
  
  // Inflates the banner and attaches it; a failed setup is retried once
  final void setupAdMob()
  {
    while (true)
    {
      try
      {
        this.adView = (AdView)this.activity.getLayoutInflater().inflate(R.layout.ads_admob, null);
        
        this.adView.setAdListener(new AdMobListener(this));
        
        ((LinearLayout)this.activity.findViewById(R.id.ads_parent)).addView(this.adView);
        
        Log.d("Ads AdMob", " setAdMob() end ");
      }
      catch (Exception e)
      {
        this.retryCount += 1;
        if (this.retryCount == 1) {
          continue;
        }
      }
      return;
    }
  }
  
  public final void initialize()
  {
    setupAdMob();
  }
  
  public final void loadAd()
  {
    if (this.adView == null) {
      return;
    }
    // Each request marks the emulator and one listed device as test devices.
    AdRequest request = new AdRequest();
    
    request.addTestDevice(AdRequest.TEST_EMULATOR);
    
    request.addTestDevice("39B2A56831E68E77033D5592FD8757B5");
    
    this.adView.loadAd(request);
  }
  
  public final void pause()
  {
    if (this.adView != null) {
      this.adView.stopLoading();
    }
  }
  
  public final void destroy()
  {
    if (this.adView != null)
    {
      this.adView.destroy();
      this.adView = null;
    }
  }
}
