// Stand-in for the ad SDK's banner view (an ad service, not rebuilt here): it shows a plain
// placeholder once an ad is requested, hides while paused and leaves its parent when destroyed.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setVisibility(INVISIBLE);
    }

    /** Measures as a banner: the width it is given, 50 dp high. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }

    /** Sets the listener told when no ad can be had; this stand-in always has one. */
    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Loads an ad for the request: the placeholder shows. */
    public void loadAd(AdRequest request) {
        // The request is ignored and nothing is fetched, unlike the real AdView, which requests an
        // ad over the network.
        setVisibility(VISIBLE);
    }

    /** Stops loading: the placeholder hides. */
    public void stopLoading() {
        setVisibility(INVISIBLE);
    }

    /** Destroys the banner. */
    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
