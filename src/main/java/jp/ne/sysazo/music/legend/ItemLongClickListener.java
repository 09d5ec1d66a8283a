/*
 * Long-press handler for the legend list that does nothing except consume the event.
 */
package jp.ne.sysazo.music.legend;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final LegendActivity activity;

    ItemLongClickListener(LegendActivity activity) {
        this.activity = activity;
    }

    @Override
	public final boolean onItemLongClick(final AdapterView adapterview,
			final View view, final int position, final long id) {

        // Returning true marks the long press as handled, so no ordinary item click follows it.
        return true;
	}
}
