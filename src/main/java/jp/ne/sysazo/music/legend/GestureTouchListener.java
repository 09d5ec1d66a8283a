/*
 * Sends every touch on the legend chart list to a GestureDetector, which LegendActivity builds
 * around SwipeGestureListener so that flings change the week and taps start a search.
 */
package jp.ne.sysazo.music.legend;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * タッチイベント
 */
final class GestureTouchListener implements View.OnTouchListener {
    final LegendActivity activity;

	private final GestureDetector gestureDetector;

	GestureTouchListener(LegendActivity activity, GestureDetector gestureDetector) {
        this.activity = activity;
		this.gestureDetector = gestureDetector;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// A false result leaves the event to the ListView itself, so normal scrolling still works.
		return gestureDetector.onTouchEvent(event);
	}
}
