/*
 * Turns gestures on the legend list into navigation. A horizontal fling opens another
 * LegendActivity for the week seven days after or before LegendActivity.legendDate, and a single
 * tap on a row starts a YouTube search for that row's artist and title. The flings wrap between
 * 2012/12/01 and 1958/08/09, so stepping past either end continues from the other. The distance
 * and speed limits are the pixel thresholds the activity computed from screen density.
 */
package jp.ne.sysazo.music.legend;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.Date;

import jp.ne.sysazo.music.ChartEntry;
import jp.ne.sysazo.music.util.DateUtil;

/**
* ジェスチャ­
*/
final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final LegendActivity activity;

	SwipeGestureListener(LegendActivity activity) {
        this.activity = activity;
	}

    @Override
	public final boolean onFling(final MotionEvent e1,
			final MotionEvent e2, final float velocityX,
			final float velocityY) {

		// 移動範囲（上下）
		boolean beyondOffsetLimit = Math.abs(e1.getY() - e2.getY()) > activity.swipeOffsetLimit;
		if (beyondOffsetLimit) {
			return false;
		}

		// 移動範囲（左右）
		if (e1.getX() - e2.getX() > activity.swipeDistanceThreshold
				&& Math.abs(velocityX) > activity.swipeVelocityThreshold) {
			Date date = null;
			Calendar cal = null;
			if (DateUtil.parseDateWithPattern(LegendActivity.legendDate, "yyyy/MM/dd").compareTo(
					DateUtil.parseDateWithPattern("2012/12/01",
							"yyyy/MM/dd")) == 0) {
				date = DateUtil.parseDateWithPattern("1958/08/09",
						"yyyy/MM/dd");
				cal = Calendar.getInstance();
				cal.setTime(date);

			} else {
				cal = DateUtil.addDays(
						DateUtil.parseDateWithPattern(LegendActivity.legendDate,
								"yyyy/MM/dd"), 7);
			}
			// Calendar.MONTH is zero-based, hence the +1. For example, legendDate 2012/11/24 plus
			// 7 days gives FILE legend/2012/20121201.bin and DATE 2012/12/01.
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String yyyymmdd = String.format("%04d%02d%02d", year, month, day);

			String fileName = "legend/" + year + "/" + yyyymmdd + ".bin";

			Intent intent = new Intent(activity,
					LegendActivity.class);
			intent.putExtra("ACTION", "ACTION_LEGEND_FILE");
			intent.putExtra("FILE", fileName);
			intent.putExtra("DATE",
					String.format("%04d/%02d/%02d", year, month, day));
			activity.startActivity(intent);
		} else if (e2.getX() - e1.getX() > activity.swipeDistanceThreshold
				&& Math.abs(velocityX) > activity.swipeVelocityThreshold) {
			Date date = null;
			Calendar cal = null;
			if (DateUtil.parseDateWithPattern(LegendActivity.legendDate, "yyyy/MM/dd").compareTo(
					DateUtil.parseDateWithPattern("1958/08/09",
							"yyyy/MM/dd")) == 0) {
				date = DateUtil.parseDateWithPattern("2012/12/01",
						"yyyy/MM/dd");
				cal = Calendar.getInstance();
				cal.setTime(date);
			} else {
				cal = DateUtil.addDays(
						DateUtil.parseDateWithPattern(LegendActivity.legendDate,
								"yyyy/MM/dd"), -7);
			}
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String yyyymmdd = String.format("%04d%02d%02d", year, month, day);

			String fileName = "legend/" + year + "/" + yyyymmdd + ".bin";

			Intent intent = new Intent(activity,
					LegendActivity.class);
			intent.putExtra("ACTION", "ACTION_LEGEND_FILE");
			intent.putExtra("FILE", fileName);
			intent.putExtra("DATE",
					String.format("%04d/%02d/%02d", year, month, day));
			activity.startActivity(intent);
		}
		// Always false, so a fling is never reported as consumed.
		return false;
	}

    @Override
	public final boolean onSingleTapUp(final MotionEvent e) {
		// pointToPosition gives the adapter position under the tap, or -1 when no row is hit.
		int position = activity.getListView().pointToPosition((int) e.getX(),
				(int) e.getY());
		
		try {
			// Positions at or past items.size(), such as the footer row, are skipped; anything
			// thrown by get or the casts is caught below.
			if(activity.items.size() > position) {
				ChartEntry chartEntry = (ChartEntry)activity.items.get(position);
				if(chartEntry != null) {
					if(chartEntry.getTitle() != null && !chartEntry.getTitle().equals("")) {
						// The query is the trimmed artist, a space, then the trimmed title.
						String query = ((String)chartEntry.getArtist()).trim() + " " + ((String)chartEntry.getTitle()).trim();
						if(query != null && !query.equals("")) {
							Intent intent = new Intent(Intent.ACTION_SEARCH); 
							// Restricting the intent to the YouTube package sends the search only
							// to that app.
							intent.setPackage("com.google.android.youtube"); 
							intent.putExtra("query", query); 
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
						}
					}
				}
			}
		} catch (Exception ne) {
			ne.printStackTrace();
		}
		return false;
	}
}
