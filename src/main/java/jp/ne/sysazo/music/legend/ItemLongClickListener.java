package jp.ne.sysazo.music.legend;

import android.view.View;
import android.widget.AdapterView;

import java.text.MessageFormat;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final LegendActivity activity;

    ItemLongClickListener(LegendActivity activity) {
        this.activity = activity;
    }

    @Override
	public final boolean onItemLongClick(final AdapterView adapterview,
			final View view, final int position, final long id) {

		MessageFormat.format("Item long clicked = {0,number}", Integer.valueOf(position));
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
	}
}
