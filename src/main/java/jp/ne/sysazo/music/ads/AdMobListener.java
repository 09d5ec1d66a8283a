package jp.ne.sysazo.music.ads;

import com.google.ads.c;

// Drops the current banner and sets it up again once
final class AdMobListener
  implements c
{
  final AdMobBanner banner;
  
  AdMobListener(AdMobBanner aBanner)
  {
    this.banner = aBanner;
  }
  
  @Override
  public final void a()
  {
    this.banner.adView.b();
    this.banner.adView.a();
    this.banner.adView = null;
    // Uses the banner's counter, so a rebuild happens only if no earlier failure was counted.
    this.banner.retryCount += 1;
    if (this.banner.retryCount == 1) {
      this.banner.setupAdMob();
    }
  }
}
