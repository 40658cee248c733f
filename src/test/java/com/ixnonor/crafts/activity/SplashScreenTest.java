/*
 * Checks SplashScreen's start-up work against the package preferences. This covers clearing the
 * current course keys, marking the change log as shown, applying a saved language and the premium
 * label, and handing the launch link to MainActivity from splashThread. Each test sets only the
 * preferences it needs.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

import learn.ukulele.beginners.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Test
    public void launchClearsTheCourseAndOpensMainActivityWithTheLink() throws Exception {
        // All the course keys share the id "7", so dietListJson_7 is the per-course key that must
        // be removed along with currentCourseId.
        prefs.edit().putString("currentCourseId", "7").putString("dietListJson_7", "[1]")
                .putInt("currentCourseIdPos", 2).putString("currentCourseName", "Chords").apply();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra("link", "https://example.com/lesson")).setup().get();

        for (String key : new String[]{"dietListJson_7", "currentCourseId", "currentCourseIdPos", "currentCourseName"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertTrue(prefs.getBoolean("changeLogShown", false));
        // Waiting up to 5 s on splashThread lets it record the MainActivity start. The splash
        // itself only finishes after 2 s of main-looper time, which the following lines check.
        splash.splashThread.join(5000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://example.com/lesson", main.getStringExtra("link"));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appliesTheSavedLanguageAndThePremiumLook() throws Exception {
        prefs.edit().putBoolean("premiumapp", true).putString("languageset", "fr").apply();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        try {
            // The saved code must reach the activity's own resource configuration, not only the
            // JVM default locale.
            assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        } finally {
            // Restoring the default locale keeps the "fr" choice out of later tests in the same
            // JVM. Joining the thread stops it running on into the next test.
            Locale.setDefault(Locale.US);
            splash.splashThread.join(5000);
        }
    }
}
