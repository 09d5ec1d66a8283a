/*
 * Activity that finishes itself as soon as it is created, so launching it shows nothing and it
 * closes at once; exceptions are only printed.
 */
package jp.ne.sysazo.music;

import android.app.Activity;
import android.os.Bundle;

public class AppCloseActivity extends Activity {
    /**
     * Android Activity Lifecycle methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
