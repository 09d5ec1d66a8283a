/*
 * Saves the start screen choice from the settings screen's second radio group as an int under
 * "start_screen" in the private "pref" preferences, and confirms it with a short toast.
 */
package jp.ne.sysazo.music.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.Toast;

import jp.ne.sysazo.music.R;

final class StartScreenListener implements RadioGroup.OnCheckedChangeListener {

    final SettingsActivity settingsActivity;

    StartScreenListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }


    /**
     * Hot 100 stores 1 and Various Charts stores 2, matching SettingsActivity, which treats every
     * value other than 1 as charts. Unknown ids are ignored, so nothing is written and no toast is
     * shown.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {

        SharedPreferences pref = settingsActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        switch (id) {
        case R.id.radiobutton_hot100:
            e.putInt("start_screen", 1);
            e.commit();
            Toast.makeText(settingsActivity.getApplicationContext(),
                    "Hot 100", Toast.LENGTH_SHORT).show();
            break;

        case R.id.radiobutton_charts:
            e.putInt("start_screen", 2);
            e.commit();
            Toast.makeText(settingsActivity.getApplicationContext(),
                    "Various Charts", Toast.LENGTH_SHORT).show();
            break;

        default:
            break;
        }
    }
}
