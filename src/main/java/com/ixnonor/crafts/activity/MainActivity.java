/*
 * Shows the main layout and, if the launch intent carries a "link" extra, starts a view intent for
 * that address during onCreate. A settings button then leads on to SettingsActivity.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.fragment.settings.SettingsActivity;

import learn.ukulele.beginners.R;

/**
 * The main screen that the splash opens. It opens the link that the splash hands on, and leads to
 * Settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // Failures in parsing or starting the view are caught and printed, so the main screen
            // still appears. One case is startActivity throwing because no app handles the
            // address.
            if (getIntent().hasExtra("link")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("link"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }
}
