/*
 * Shows the settings screen by setting the activity_settings layout and placing a new
 * SettingsFragment in fragment_container_settings; replace swaps out any fragment already restored
 * there, including after recreation.
 */
package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.ukulele.beginners.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SettingsFragment fragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_settings, fragment)
                .commit();
    }
}
