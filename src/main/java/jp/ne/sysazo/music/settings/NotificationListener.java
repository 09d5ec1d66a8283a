/*
 * Persists the notification choice made in the settings screen's radio group. Each checked button
 * is mapped to an int under the key "notification" in the private "pref" preferences, and a short
 * toast then names the chosen mode.
 */
package jp.ne.sysazo.music.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.Toast;

import jp.ne.sysazo.music.R;

final class NotificationListener implements RadioGroup.OnCheckedChangeListener {

    final SettingsActivity settingsActivity;

    NotificationListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }


    /**
     * Notification area stores 1, dialog stores 2 and nothing stores 0. SettingsActivity reads the
     * same key and falls back to 1 when it is absent. An id other than these three buttons writes
     * nothing and shows no toast.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {

        SharedPreferences pref = settingsActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        switch (id) {
        case R.id.radiobutton_notification_area:
            e.putInt("notification", 1);
            // commit() writes synchronously, so the value is stored before the toast appears.
            e.commit();
            Toast.makeText(settingsActivity.getApplicationContext(),
                    "ON " + settingsActivity.getResources().getText(R.string.notification_area).toString(), Toast.LENGTH_SHORT).show();
            break;

        case R.id.radiobutton_dialog:
            e.putInt("notification", 2);
            e.commit();
            Toast.makeText(settingsActivity.getApplicationContext(),
                    "ON " + settingsActivity.getResources().getText(R.string.notification_dialog).toString(), Toast.LENGTH_SHORT).show();
            break;

        case R.id.radiobutton_nothing:
            e.putInt("notification", 0);
            e.commit();
            Toast.makeText(settingsActivity.getApplicationContext(),
                    "OFF " + settingsActivity.getResources().getText(R.string.no_notification).toString(), Toast.LENGTH_SHORT).show();
            break;

        default:
            break;
        }
    }
}
