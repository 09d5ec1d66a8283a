/*
 * Detail screen that shows a track's title and artist in the item_content layout, taken from the
 * TITLE and ARTIST extras of the launching intent; it keeps no other state.
 */
package jp.ne.sysazo.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ItemDetailActivity extends Activity {
    private TextView titleView;
    private TextView artistView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_content);
        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        titleView = (TextView) findViewById(R.id.item_content_title);
        titleView.setText(title);
        String artist = intent.getStringExtra("ARTIST");
        artistView = (TextView) findViewById(R.id.item_content_artist);
        artistView.setText(artist);
    }
}
