/*
 * Dialog button listener that finishes the HotMusicActivity it was built with, whichever button
 * index it receives.
 */
package jp.ne.sysazo.music;

import android.content.DialogInterface;

final class CloseClickListener
implements DialogInterface.OnClickListener {
    final HotMusicActivity activity;

    CloseClickListener (HotMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
