/*
 * Shows the screen that follows a finished exercise pack: it records the finish in shared
 * preferences, shows the stored totals and which days of the week are done, then plays confetti,
 * applause and a delayed closing clip. onCreate writes the new entry to the "finishedData" JSON
 * array before it reads that array back for the day ticks, so the finish just recorded counts
 * toward them. The keys "finishedData", "dateClicked", "metValueSum" and "totalWorkoutTime" are
 * shared through one preferences file. The share button hides the buttons, renders finishLayout
 * through captureView, writes a PNG to the external cache and hands it to a chooser through a
 * FileProvider content URI. onStop stops both players, and onDestroy also removes the pending clip
 * callback, shuts down speech and releases the players.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import learn.ukulele.beginners.R;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFinishActivity extends AppCompatActivity {
    /**
     * Both cards are hidden during shareImage and shown again afterwards, so they stay out of the
     * shared image.
     */
    CardView doneCardView;
    KonfettiView konfettiView;
    MediaPlayer mediaPlayer;
    MediaPlayer applausePlayer;
    /**
     * Created with the activity on its thread, so the delayed clip posted in onCreate runs on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Replaced in onCreate by the "pack_name" extra, which is null when the intent has no such
     * extra.
     */
    String packName;
    SharedPreferences prefs;
    CardView shareCardView;
    TextToSpeech tts;
    RelativeLayout finishLayout;
    // Speech locale for each entry of languageCodes, matched by index
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    /**
     * A device language found here picks the locale at the same index. Codes not in this list fall
     * back to Locale.UK in the speech init callback.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};

    public ExerciseFinishActivity() {
        this.mediaPlayer = null;
        this.packName = "";
    }

    /**
     * Draws the view's background, or opaque white when it has none, before the view itself,
     * so the image has no transparent areas. A view with zero width or height makes createBitmap
     * throw.
     */
    public static Bitmap captureView(View view) {
        // ARGB_8888 keeps alpha, at four bytes per pixel, so a full-screen layout gives a large
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // Drawing the view after its background layers its content on top, as it appears on
        // screen.
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while styling the status bar is only printed, and the layout is still set.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The window must draw the bar background for setStatusBarColor to take effect.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
                // The light status bar needs API 23 and gives dark status bar icons.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);
        // The private file is named after the package.
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // When this is null the pack label keeps its text from the layout.
        this.packName = getIntent().getStringExtra("pack_name");
        final TextView packText = findViewById(R.id.textViewPack);
        if (this.packName != null) {
            packText.setText(this.packName);
        }
        try {
            // The stored value is a JSON array of objects with "finishCatName" and "finishDay". An
            // empty default makes a new array, so the first finish needs no stored data.
            String finishedJson = this.prefs.getString("finishedData", "");
            JSONObject finishEntry = new JSONObject();
            JSONArray finishedData = !finishedJson.equals("") ? new JSONArray(finishedJson) : new JSONArray();
            int index = 0;
            // Drop this pack's first stored entry if it is older than the clicked day
            while (true) {
                if (index >= finishedData.length()) {
                    break;
                }
                // Entries without a name are skipped, and a name only has to contain packName to
                // match, so the first matching entry ends the scan whether or not it is removed.
                if (!finishedData.getJSONObject(index).has("finishCatName") || !finishedData.getJSONObject(index).getString("finishCatName").contains(this.packName)) {
                    index++;
                } else {
                    // Example: stored [{Basics, 3}], packName "Basics" and dateClicked 4. Since 3
                    // < 4 the entry is removed and {Basics, 4} is added. With dateClicked 3 the
                    // old entry stays and a second entry for day 3 is added.
                    if (finishedData.getJSONObject(index).getInt("finishDay") < this.prefs.getInt("dateClicked", 555)) {
                        finishedData.remove(index);
                    }
                    break;
                }
            }
            finishEntry.put("finishCatName", this.packName);
            finishEntry.put("finishDay", this.prefs.getInt("dateClicked", 0));
            // Putting at index length() appends the new entry after all kept entries.
            finishedData.put(finishedData.length(), finishEntry);
            // apply writes in the background. Any JSON or lookup error above jumps to the catch
            // first, so the stored array is left unchanged.
            this.prefs.edit().putString("finishedData", finishedData.toString()).apply();
        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());
            e.printStackTrace();
        }
        Log.d("dataMetVa", "total met value: " + this.prefs.getFloat("metValueSum", 0.0f) + " , total workout time: " + this.prefs.getLong("totalWorkoutTime", 0L));
        TextView caloriesText = findViewById(R.id.caloriesBurned);
        TextView timeUnitText = findViewById(R.id.minTotal);
        TextView totalTimeText = findViewById(R.id.totalWorkoutTime);
        this.finishLayout = findViewById(R.id.finishLayout);
        this.doneCardView = findViewById(R.id.doneCardView);
        this.shareCardView = findViewById(R.id.shareCardView);
        LinearLayout totalCalorieLayout = findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout = findViewById(R.id.totalTimeLayout);
        // The calorie and time rows are hidden for any device language other than English.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }
        this.doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification", true);
                // An existing MainActivity is reused and the activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ExerciseFinishActivity.this.startActivity(intent);
            }
        });
        this.shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 19 the app's external cache, where the image is saved, needs no
                // permission, so sharing starts at once. When a request is made with code 12, this
                // click does not share.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ExerciseFinishActivity.this.shareImage();
                } else {
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                }
            }
        });
        try {
            // The time is stored in seconds. Under a minute it is shown as seconds. Otherwise it
            // shows whole minutes by integer division, so 150 seconds shows "2 Min".
            if (this.prefs.getLong("totalWorkoutTime", 0L) < 60) {
                totalTimeText.setText(this.prefs.getLong("totalWorkoutTime", 0L) + "");
                timeUnitText.setText("Sec " + getResources().getString(R.string.total));
            } else {
                long totalTime = this.prefs.getLong("totalWorkoutTime", 0L);
                long minutes = totalTime / 60;
                totalTimeText.setText(minutes + "");
                timeUnitText.setText("Min " + getResources().getString(R.string.total));
            }
            // The float sum is rounded to the nearest whole number, so 12.6 shows 13.
            caloriesText.setText(Math.round(this.prefs.getFloat("metValueSum", 0.0f)) + "");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        this.konfettiView = findViewById(R.id.viewKonfetti);
        // The engine starts asynchronously, so the locale is chosen only when onInit is called.
        this.tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language is set whatever the status.
                if (Arrays.asList(ExerciseFinishActivity.this.languageCodes).contains(Locale.getDefault().getLanguage())) {
                    // Example: default language "de" is at index 1 of languageCodes and gets
                    // Locale.GERMAN, and "en" is not listed and gets Locale.UK.
                    ExerciseFinishActivity.this.tts.setLanguage(ExerciseFinishActivity.this.locales[Arrays.asList(ExerciseFinishActivity.this.languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    ExerciseFinishActivity.this.tts.setLanguage(Locale.UK);
                }
                Log.d("", "status id : " + status + " success id : 0");
                if (status == TextToSpeech.SUCCESS) {
                    // The progress listener is set only after a successful start, and its three
                    // callbacks do nothing.
                    ExerciseFinishActivity.this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onDone(String utteranceId) {
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }

                        @Override
                        public void onStart(String utteranceId) {
                        }
                    });
                }
            }
        });
        try {
            TextView dayOneText = findViewById(R.id.dayOneText);
            TextView dayTwoText = findViewById(R.id.dayTwoText);
            TextView dayThreeText = findViewById(R.id.dayThreeText);
            TextView dayFourText = findViewById(R.id.dayFourText);
            TextView dayFiveText = findViewById(R.id.dayFiveText);
            TextView daySixText = findViewById(R.id.daySixText);
            TextView daySevenText = findViewById(R.id.daySevenText);
            ImageView dayOneTick = findViewById(R.id.dayOneTick);
            ImageView dayTwoTick = findViewById(R.id.dayTwoTick);
            ImageView dayThreeTick = findViewById(R.id.dayThreeTick);
            ImageView dayFourTick = findViewById(R.id.dayFourTick);
            ImageView dayFiveTick = findViewById(R.id.dayFiveTick);
            ImageView daySixTick = findViewById(R.id.daySixTick);
            ImageView daySevenTick = findViewById(R.id.daySevenTick);
            // This rereads the array just saved, so it includes the current finish.
            if (!this.prefs.getString("finishedData", "").equals("")) {
                JSONArray finishedData = new JSONArray(this.prefs.getString("finishedData", ""));
                // Starting at 1 means a pack with no matching entries still ticks day one and
                // shows week 1.
                int lastDay = 1;
                for (int index = 0; index < finishedData.length(); index++) {
                    // Only exact name matches count here, unlike the contains() match above. Since
                    // finishDay + 1 > lastDay means finishDay >= lastDay, the result is the highest
                    // finishDay for this pack and is never below 1.
                    if (finishedData.getJSONObject(index).getString("finishCatName").equals(this.packName) && finishedData.getJSONObject(index).getInt("finishDay") + 1 > lastDay) {
                        lastDay = finishedData.getJSONObject(index).getInt("finishDay");
                    }
                }
                // Tick off the days of the current week that are done
                switch (lastDay % 7) {
                    // Remainder 0 is a completed week, so all seven days are ticked.
                    case 0:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        daySevenText.setVisibility(View.GONE);
                        daySevenTick.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        break;
                    // lastDay % 7 is negative only for a negative finishDay, which can win only if
                    // it is the sole case above 1 - 1. Such values leave every day text showing.
                    default:
                        break;
                }
                if (this.packName != null) {
                    // Day 9 gives 9 % 7 = 2 ticks and week (9 - 1) / 7 + 1 = 2. Day 7 gives all
                    // seven ticks and week 1, the week whose days are ticked.
                    int week = ((lastDay - 1) / 7) + 1;
                    packText.setText(this.packName + " week " + week);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.konfettiView.build().addColors(getResources().getColor(R.color.pop_up_color_one), getResources().getColor(R.color.pop_up_color_two), getResources().getColor(R.color.pop_up_color_three)).setDirection(200.0d, 359.0d).setSpeed(3.0f, 5.0f).setFadeOutEnabled(true).setTimeToLive(3000L).addShapes(Shape.RECT, Shape.CIRCLE).addSizes(new Size(12, 5.0f)).setPosition(-50.0f, getResources().getDisplayMetrics().widthPixels + 50.0f, -50.0f, -50.0f).streamFor(300, 3000L);
        // The applause keeps its own field, so onStop and onDestroy stop it, and onDestroy releases
        // it, as well as the day-end clip that mediaPlayer ends up holding.
        this.applausePlayer = MediaPlayer.create(this, R.raw.applause);
        // Playback begins at once, while the closing clip waits for the delay below.
        this.applausePlayer.start();
        // nextInt(3) returns 0, 1 or 2. Value 0 and anything unmatched select day_end1.
        int clip = new Random().nextInt(3);
        if (clip == 1) {
            this.mediaPlayer = MediaPlayer.create(this, R.raw.day_end2);
        } else if (clip == 2) {
            this.mediaPlayer = MediaPlayer.create(this, R.raw.day_end3);
        } else {
            this.mediaPlayer = MediaPlayer.create(this, R.raw.day_end1);
        }
        // The 6300 ms delay lets the applause play before the closing clip. onDestroy removes this
        // callback, while onStop does not.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExerciseFinishActivity.this.mediaPlayer.start();
            }
        }, 6300L);
    }

    @Override
    protected void onDestroy() {
        try {
            // The day-end clip must not start once its player is released.
            this.handler.removeCallbacksAndMessages(null);
            // Shutdown frees the speech engine bound in onCreate.
            this.tts.shutdown();
            // Each player is checked for null because mediaPlayer stays null until onCreate
            // assigns it. An exception skips the remaining releases, but super.onDestroy still
            // runs after the catch.
            for (MediaPlayer mediaPlayer : new MediaPlayer[]{this.applausePlayer, this.mediaPlayer}) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        try {
            // Stopping without releasing keeps the players until onDestroy. Nothing in this class
            // restarts them.
            for (MediaPlayer mediaPlayer : new MediaPlayer[]{this.applausePlayer, this.mediaPlayer}) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Each step has its own try, so a failed capture or share still shows the buttons again at the
     * end.
     */
    public void shareImage() {
        // Hide the buttons so they are not part of the captured image
        try {
            // INVISIBLE keeps the buttons' space so the layout in the image matches the screen.
            this.doneCardView.setVisibility(View.INVISIBLE);
            this.shareCardView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // captureView needs a laid-out view with nonzero size. This call is made from a click,
            // so the layout already has its size.
            Bitmap image = captureView(this.finishLayout);
            // The image goes under the app's external cache in "my_images". mkdirs does nothing
            // when the folder already exists.
            File imageDir = new File(getExternalCacheDir(), "my_images/");
            imageDir.mkdirs();
            // The fixed file name means each share overwrites the previous image.
            File imageFile = new File(imageDir, "Image_123.png");
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            try {
                if (image != null) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                fileOutputStream.flush();
                // Closing here happens only if compress and flush succeed. An error in them leaves
                // the stream open and goes to the log.
                fileOutputStream.close();
                // Passing false for ownerOnly makes the file readable by every user, not only this
                // app.
                imageFile.setReadable(true, false);
                Log.d("shareimage", "bitmap set");
            } catch (Exception e) {
                Log.d("shareimage", "bitmap error " + e.getMessage());
                e.printStackTrace();
            }
            try {
                // The message joins two string resources with spaces, then link_start directly
                // followed by the package name.
                String shareText = getResources().getString(R.string.take_a_look_at) + " " + getResources().getString(R.string.app_name)
                        + " " + getResources().getString(R.string.link_start) + getPackageName();
                // The authority must match the FileProvider declared for this package. Otherwise
                // getUriForFile throws IllegalArgumentException, which the outer catch takes, so
                // no chooser opens.
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", imageFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The receiving app may read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The generic image type lets any app that accepts images appear in the chooser.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The chooser shows every matching app each time, even if the user has set a
                // default.
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Run after the chooser starts, so the buttons come back whether sharing worked or
            // not.
            this.doneCardView.setVisibility(View.VISIBLE);
            this.shareCardView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
