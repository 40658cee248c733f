/*
 * Drives ExerciseFinishActivity through the finish helper, then checks what the activity saves and
 * shows. The helper seeds the day, workout seconds and metValueSum in preferences and starts the
 * activity for the "Chords" pack. Every clip is given a 3000 ms length so the shadow media players
 * can start. Views are reached by id or through the activity's fields konfettiView,
 * applausePlayer, mediaPlayer, doneCardView and shareCardView.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Locale;

import learn.ukulele.beginners.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void hostKnowsTheClips() {
        // Robolectric's shadow MediaPlayer needs a MediaInfo for each data source. This provider
        // gives every source a 3000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * dateClicked is the day being finished and totalWorkoutTime is in seconds. metValueSum is
     * fixed at 12.5, so the calories shown round to "13".
     */
    ActivityController<ExerciseFinishActivity> finish(int day, long seconds) {
        prefs.edit().putInt("dateClicked", day).putLong("totalWorkoutTime", seconds).putFloat("metValueSum", 12.5f).apply();
        return Robolectric.buildActivity(ExerciseFinishActivity.class,
                new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", "Chords")).setup();
    }

    static String text(ExerciseFinishActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void savesTheFinishAndShowsTheWeekTicksTimeAndCalories() throws Exception {
        // Two earlier finishes: one for this pack on day 3 and one for another pack on day 5.
        prefs.edit().putString("finishedData", "[{\"finishCatName\":\"Chords\",\"finishDay\":3},{\"finishCatName\":\"Strumming\",\"finishDay\":5}]").apply();
        ActivityController<ExerciseFinishActivity> controller = finish(9, 150);
        ExerciseFinishActivity screen = controller.get();

        JSONArray saved = new JSONArray(prefs.getString("finishedData", ""));
        // The old Chords entry is replaced rather than kept. The other pack's entry keeps its
        // place and the new day-9 entry goes at the end.
        assertEquals("[{\"finishCatName\":\"Strumming\",\"finishDay\":5},{\"finishCatName\":\"Chords\",\"finishDay\":9}]", saved.toString());
        // Day 9 falls in week 2 (days 8 to 14) and is its second day: 9 - 7 = 2. So day two's tick
        // shows in place of its text, and day three stays unticked.
        assertEquals("Chords week 2", text(screen, R.id.textViewPack));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dayTwoTick).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dayTwoText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dayThreeTick).getVisibility());
        // 150 seconds show as "2" under a "Min total" label: 150 / 60 = 2 with the remainder
        // dropped.
        assertEquals("2", text(screen, R.id.totalWorkoutTime));
        assertEquals("Min total", text(screen, R.id.minTotal));
        assertEquals("13", text(screen, R.id.caloriesBurned));
        assertTrue(screen.konfettiView.isActive());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.applausePlayer).getState());

        // Leaving before the day-end clip starts stops the applause too.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(screen.applausePlayer).getState());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(screen.mediaPlayer).getState());

        // Day 7 ends week 1; other languages hide the time and calorie rows.
        prefs.edit().remove("finishedData").apply();
        // The French default applies only while the activity is built. Restoring US straight away
        // keeps the rest of this test and later tests in English.
        Locale.setDefault(Locale.FRENCH);
        try {
            screen = finish(7, 45).get();
        } finally {
            Locale.setDefault(Locale.US);
        }
        // Day 7 is the last day of week 1. 45 seconds is under a minute, so the time stays in
        // seconds with a "Sec total" label.
        assertEquals("Chords week 1", text(screen, R.id.textViewPack));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.daySevenTick).getVisibility());
        assertEquals("45", text(screen, R.id.totalWorkoutTime));
        assertEquals("Sec total", text(screen, R.id.minTotal));
        assertEquals(View.GONE, screen.findViewById(R.id.totalTimeLayout).getVisibility());
    }

    @Test
    public void doneReturnsToTheMainScreen() {
        // Day 1 with 30 seconds is a minimal finish, used only to reach the buttons.
        ExerciseFinishActivity screen = finish(1, 30).get();

        screen.doneCardView.performClick();

        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromNotification", false));
        // The flags must equal exactly CLEAR_TOP | SINGLE_TOP, so any added flag breaks this
        // check. Together these flags return to an existing MainActivity instead of stacking a new
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
    }

    @Test
    public void shareSharesTheScreenImageWithoutAskingForStorage() {
        ExerciseFinishActivity screen = finish(1, 30).get();

        screen.shareCardView.performClick();
        // No permission request is recorded: the image is written to the app's external cache,
        // which needs no storage permission.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Take a look at Beginner Lessons https://play.google.com/store/apps/details?id=learn.ukulele.beginners",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a content URI from the app's file provider under my_images, so the
        // receiving app reads the image through the provider rather than by file path.
        assertEquals(Uri.parse("content://learn.ukulele.beginners.my.package.name.provider/my_images/Image_123.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The image file must actually exist with content, not merely be named in the intent.
        assertTrue(new File(app.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        // The share card is still shown after the share has started.
        assertEquals(View.VISIBLE, screen.shareCardView.getVisibility());
    }
}
