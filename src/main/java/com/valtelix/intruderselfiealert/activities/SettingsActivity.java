/*
 * Shows the settings fragment under its own toolbar, which becomes the support action bar.
 */
package com.valtelix.intruderselfiealert.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import app.alert.BaseActivity;
import app.alert.SettingsFragment;

import com.valtelix.intruderselfiealert.R;

/**
 * The settings screen on its own, opened from the main menu.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_activity_title);
        setSupportActionBar(toolbar);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and replacing again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
