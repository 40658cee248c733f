/*
 * Launches MainActivity under Robolectric with a "link" extra and checks, in order, the two starts
 * it makes. The first is the view intent for the link during onCreate; the second is
 * SettingsActivity after the button click.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ixnonor.crafts.fragment.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import learn.ukulele.beginners.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheLinkAndLeadsToSettings() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "https://example.com/news");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        // getNextStartedActivity removes the intent it returns, so the later call after the click
        // sees only the settings start.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/news"), link.getData());

        main.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
