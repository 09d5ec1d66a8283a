/*
 * Listens for ad load failures on one AdMobBanner and tears down its view, so the banner's other
 * methods skip it.
 */
package jp.ne.sysazo.music.ads;

import com.google.ads.AdListener;

// Drops the current banner and sets it up again once
final class AdMobListener
  implements AdListener
{
  final AdMobBanner banner;
  
  AdMobListener(AdMobBanner aBanner)
  {
    this.banner = aBanner;
  }
  
  @Override
  public final void onFailedToReceiveAd()
  {
    this.banner.adView.stopLoading();
    this.banner.adView.destroy();
    this.banner.adView = null;
    this.banner.retryCount += 1;
    if (this.banner.retryCount == 1) {
      // This only builds a fresh view; no ad is requested here.
      this.banner.setupAdMob();
    }
  }
}
