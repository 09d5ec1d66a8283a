/*
 * Dialog button handler that finishes the given LegendActivity; showErrorDialog attaches it to the
 * error dialog's Close button.
 */
package jp.ne.sysazo.music.legend;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final LegendActivity activity;

	CloseDialogListener(LegendActivity activity) {
        this.activity = activity;
	}

    @Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
        // The button pressed is ignored, so the screen closes whichever button this is attached
        // to.
        activity.finish();
    }
}
