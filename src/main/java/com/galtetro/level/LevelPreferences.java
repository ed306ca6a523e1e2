/*
 * Hosts the level's settings under the app's toolbar. onCreate sets up the toolbar with an up
 * arrow and puts a LevelFragment into content_frame. The fragment inflates its items from
 * R.xml.level_preferences through the reflective PreferenceFragment.
 */
package com.galtetro.level;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;

import com.galtetro.R;
import com.galtetro.preference.PreferenceFragment;

/**
 * Opened from Level's options menu: the check box preference_sound, which Level reads in onResume
 * to beep when the device is level.
 */
public class LevelPreferences extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same toolbar and content_frame layout as the settings screen.
        setContentView(R.layout.preference_activity_custom);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.level_preferences) + "</font>"));

        // Using replace means a recreated activity swaps out the restored fragment instead of
        // stacking a second one in content_frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new LevelFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so the system can recreate the fragment through its no-argument constructor.
     */
    public static class LevelFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This must run after super.onCreate, which builds the PreferenceManager that
            // addPreferencesFromResource calls into.
            addPreferencesFromResource(R.xml.level_preferences);
        }
    }
}
