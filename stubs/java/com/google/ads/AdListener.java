// Stand-in for the ad SDK's listener (an ad service, not rebuilt here).
package com.google.ads;

public interface AdListener {

    /** Called when no ad could be received. */
    void onFailedToReceiveAd();
}
