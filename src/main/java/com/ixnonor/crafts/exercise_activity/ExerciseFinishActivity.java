package com.ixnonor.crafts.exercise_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
    CardView doneCardView;
    KonfettiView konfettiView;
    MediaPlayer mediaPlayer;
    MediaPlayer applausePlayer;
    Handler handler = new Handler();
    String packName;
    SharedPreferences prefs;
    CardView shareCardView;
    TextToSpeech tts;
    RelativeLayout finishLayout;
    // Speech locale for each entry of languageCodes, matched by index
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    /**
     * Must keep the same length and order as locales, because onInit finds a code's position here
     * and reads the locale at that index. Codes not listed fall back to Locale.UK.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};

    public ExerciseFinishActivity() {
        this.mediaPlayer = null;
        this.packName = "";
    }

    /**
     * Draws the view's background, or opaque white (-1) when it has none, before the view itself,
     * so the image has no transparent areas. A view with zero width or height makes createBitmap
     * throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(-1);
        }
        view.draw(canvas);
        return createBitmap;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // 67108864 is FLAG_TRANSLUCENT_STATUS and Integer.MIN_VALUE is
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. The window must draw the bar background for
                // setStatusBarColor to take effect.
                getWindow().clearFlags(67108864);
                getWindow().addFlags(Integer.MIN_VALUE);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
                // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which needs API 23 and gives dark
                // status bar icons.
                getWindow().getDecorView().setSystemUiVisibility(8192);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);
        // Mode 0 is MODE_PRIVATE, and the file is named after the package.
        this.prefs = getSharedPreferences(getPackageName(), 0);
        this.packName = getIntent().getStringExtra("pack_name");
        final TextView textView = (TextView) findViewById(R.id.textViewPack);
        if (this.packName != null) {
            textView.setText(this.packName);
        }
        try {
            String string = this.prefs.getString("finishedData", "");
            JSONObject jSONObject = new JSONObject();
            // An empty string means no history yet. Unparsable stored JSON throws, and the whole
            // update, including the save, is skipped.
            JSONArray jSONArray2 = !string.equals("") ? new JSONArray(string) : new JSONArray();
            int i3 = 0;
            // Drop this pack's first stored entry if it is older than the clicked day
            while (true) {
                if (i3 >= jSONArray2.length()) {
                    break;
                }
                // Matches by contains(), so a stored name that includes this pack's name also
                // counts. Only the first match is checked.
                if (!jSONArray2.getJSONObject(i3).has("finishCatName") || !jSONArray2.getJSONObject(i3).getString("finishCatName").contains(this.packName)) {
                    i3++;
                } else {
                    if (jSONArray2.getJSONObject(i3).getInt("finishDay") < this.prefs.getInt("dateClicked", 555)) {
                        jSONArray2.remove(i3);
                    }
                    break;
                }
            }
            jSONObject.put("finishCatName", this.packName);
            jSONObject.put("finishDay", this.prefs.getInt("dateClicked", 0));
            // Putting at index length() appends. An older entry is removed only when its day is
            // lower, so finishing again on the same day stores a second entry with that day.
            jSONArray2.put(jSONArray2.length(), jSONObject);
            this.prefs.edit().putString("finishedData", jSONArray2.toString()).apply();
        } catch (Exception e2) {
            Log.d("finishedData", "error: " + e2.getMessage());
            e2.printStackTrace();
        }
        Log.d("dataMetVa", "total met value: " + this.prefs.getFloat("metValueSum", 0.0f) + " , total workout time: " + this.prefs.getLong("totalWorkoutTime", 0L));
        TextView textView2 = (TextView) findViewById(R.id.caloriesBurned);
        TextView textView3 = (TextView) findViewById(R.id.minTotal);
        TextView textView4 = (TextView) findViewById(R.id.totalWorkoutTime);
        this.finishLayout = (RelativeLayout) findViewById(R.id.finishLayout);
        this.doneCardView = (CardView) findViewById(R.id.doneCardView);
        this.shareCardView = (CardView) findViewById(R.id.shareCardView);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.totalCalorieLayout);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.totalTimeLayout);
        // The calorie and time rows are hidden (8 is GONE) for any device language other than
        // English.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            linearLayout.setVisibility(8);
            linearLayout2.setVisibility(8);
        }
        this.doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification", true);
                // 603979776 is FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP, so an existing
                // MainActivity is reused and the activities above it are finished.
                intent.setFlags(603979776);
                ExerciseFinishActivity.this.startActivity(intent);
            }
        });
        this.shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 is PERMISSION_GRANTED. From API 19 the app's external cache, where the image
                // is saved, needs no permission, so sharing starts at once. When a request is made
                // with code 12, this click does not share.
                if (Build.VERSION.SDK_INT >= 19 || ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    ExerciseFinishActivity.this.shareImage();
                } else {
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
                }
            }
        });
        try {
            // totalWorkoutTime is read as seconds. From 60 upward only whole minutes are shown, so
            // 150 seconds reads as 2 Min.
            if (this.prefs.getLong("totalWorkoutTime", 0L) < 60) {
                textView4.setText(this.prefs.getLong("totalWorkoutTime", 0L) + "");
                textView3.setText("Sec " + getResources().getString(R.string.total));
            } else {
                long totalTime = this.prefs.getLong("totalWorkoutTime", 0L);
                long j = totalTime / 60;
                long seconds = totalTime % 60;
                textView4.setText(j + "");
                textView3.setText("Min " + getResources().getString(R.string.total));
            }
            // Rounded to the nearest whole number, so 12.5 shows as 13.
            textView2.setText(Math.round(this.prefs.getFloat("metValueSum", 0.0f)) + "");
        } catch (Resources.NotFoundException e3) {
            e3.printStackTrace();
        }
        this.konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);
        this.tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i4) {
                // 0 is TextToSpeech.SUCCESS. The language is set whatever the status.
                if (Arrays.asList(ExerciseFinishActivity.this.languageCodes).contains(Locale.getDefault().getLanguage())) {
                    ExerciseFinishActivity exerciseFinishActivity = ExerciseFinishActivity.this;
                    exerciseFinishActivity.tts.setLanguage(exerciseFinishActivity.locales[Arrays.asList(exerciseFinishActivity.languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    ExerciseFinishActivity.this.tts.setLanguage(Locale.UK);
                }
                Log.d("", "status id : " + i4 + " success id : 0");
                if (i4 == 0) {
                    ExerciseFinishActivity.this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onDone(String str) {
                        }

                        @Override
                        public void onError(String str) {
                        }

                        @Override
                        public void onStart(String str) {
                        }
                    });
                }
            }
        });
        try {
            TextView textView5 = (TextView) findViewById(R.id.dayOneText);
            TextView textView6 = (TextView) findViewById(R.id.dayTwoText);
            TextView textView7 = (TextView) findViewById(R.id.dayThreeText);
            TextView textView8 = (TextView) findViewById(R.id.dayFourText);
            TextView textView9 = (TextView) findViewById(R.id.dayFiveText);
            TextView textView10 = (TextView) findViewById(R.id.daySixText);
            TextView textView11 = (TextView) findViewById(R.id.daySevenText);
            ImageView imageView = (ImageView) findViewById(R.id.dayOneTick);
            ImageView imageView2 = (ImageView) findViewById(R.id.dayTwoTick);
            ImageView imageView3 = (ImageView) findViewById(R.id.dayThreeTick);
            ImageView imageView4 = (ImageView) findViewById(R.id.dayFourTick);
            ImageView imageView5 = (ImageView) findViewById(R.id.dayFiveTick);
            ImageView imageView6 = (ImageView) findViewById(R.id.daySixTick);
            ImageView imageView7 = (ImageView) findViewById(R.id.daySevenTick);
            if (!this.prefs.getString("finishedData", "").equals("")) {
                JSONArray jSONArray = new JSONArray(this.prefs.getString("finishedData", ""));
                int i = 1;
                for (int i4 = 0; i4 < jSONArray.length(); i4++) {
                    // Only exact name matches count here, unlike the contains() match above. Since
                    // finishDay + 1 > i means finishDay >= i, the result is the highest finishDay
                    // for this pack and is never below 1.
                    if (jSONArray.getJSONObject(i4).getString("finishCatName").equals(this.packName) && jSONArray.getJSONObject(i4).getInt("finishDay") + 1 > i) {
                        i = jSONArray.getJSONObject(i4).getInt("finishDay");
                    }
                }
                // Tick off the days of the current week that are done
                switch (i % 7) {
                    // Remainder 0 is a completed week, so all seven days are ticked. 0 is VISIBLE
                    // and 8 is GONE.
                    case 0:
                        textView5.setVisibility(8);
                        imageView.setVisibility(0);
                        textView6.setVisibility(8);
                        imageView2.setVisibility(0);
                        textView7.setVisibility(8);
                        imageView3.setVisibility(0);
                        textView8.setVisibility(8);
                        imageView4.setVisibility(0);
                        textView9.setVisibility(8);
                        imageView5.setVisibility(0);
                        textView10.setVisibility(8);
                        imageView6.setVisibility(0);
                        textView11.setVisibility(8);
                        imageView7.setVisibility(0);
                        break;
                    case 1:
                        textView5.setVisibility(8);
                        imageView.setVisibility(0);
                        break;
                    case 2:
                        textView5.setVisibility(8);
                        imageView.setVisibility(0);
                        textView6.setVisibility(8);
                        imageView2.setVisibility(0);
                        break;
                    case 3:
                        textView5.setVisibility(8);
                        imageView.setVisibility(0);
                        textView6.setVisibility(8);
                        imageView2.setVisibility(0);
                        textView7.setVisibility(8);
                        imageView3.setVisibility(0);
                        break;
                    case 4:
                        textView5.setVisibility(8);
                        imageView.setVisibility(0);
                        textView6.setVisibility(8);
                        imageView2.setVisibility(0);
                        textView7.setVisibility(8);
                        imageView3.setVisibility(0);
                        textView8.setVisibility(8);
                        imageView4.setVisibility(0);
                        break;
                    case 5:
                        textView5.setVisibility(8);
                        imageView.setVisibility(0);
                        textView6.setVisibility(8);
                        imageView2.setVisibility(0);
                        textView7.setVisibility(8);
                        imageView3.setVisibility(0);
                        textView8.setVisibility(8);
                        imageView4.setVisibility(0);
                        textView9.setVisibility(8);
                        imageView5.setVisibility(0);
                        break;
                    case 6:
                        textView5.setVisibility(8);
                        imageView.setVisibility(0);
                        textView6.setVisibility(8);
                        imageView2.setVisibility(0);
                        textView7.setVisibility(8);
                        imageView3.setVisibility(0);
                        textView8.setVisibility(8);
                        imageView4.setVisibility(0);
                        textView9.setVisibility(8);
                        imageView5.setVisibility(0);
                        textView10.setVisibility(8);
                        imageView6.setVisibility(0);
                        break;
                    default:
                        break;
                }
                if (this.packName != null) {
                    // Day 9 gives 9 % 7 = 2 ticks and week (9 - 1) / 7 + 1 = 2. Day 7 gives all
                    // seven ticks and week 1, the week whose days are ticked.
                    int i2 = ((i - 1) / 7) + 1;
                    textView.setText(this.packName + " week " + i2);
                }
            }
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        this.konfettiView.build().addColors(getResources().getColor(R.color.pop_up_color_one), getResources().getColor(R.color.pop_up_color_two), getResources().getColor(R.color.pop_up_color_three)).setDirection(200.0d, 359.0d).setSpeed(3.0f, 5.0f).setFadeOutEnabled(true).setTimeToLive(3000L).addShapes(Shape.RECT, Shape.CIRCLE).addSizes(new Size(12, 5.0f)).setPosition(-50.0f, getResources().getDisplayMetrics().widthPixels + 50.0f, -50.0f, -50.0f).streamFor(300, 3000L);
        // The applause keeps its own field, so onStop and onDestroy stop it, and onDestroy releases
        // it, as well as the day-end clip that mediaPlayer ends up holding.
        MediaPlayer create = MediaPlayer.create(this, R.raw.applause);
        this.applausePlayer = create;
        create.start();
        // nextInt(3) yields 0, 1 or 2, and 0 plays day_end1. The chosen clip starts 6.3 seconds
        // after the applause.
        int nextInt = new Random().nextInt(3);
        if (nextInt == 1) {
            this.mediaPlayer = MediaPlayer.create(this, R.raw.day_end2);
        } else if (nextInt == 2) {
            this.mediaPlayer = MediaPlayer.create(this, R.raw.day_end3);
        } else {
            this.mediaPlayer = MediaPlayer.create(this, R.raw.day_end1);
        }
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
            this.tts.shutdown();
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
     * Each step catches its own errors, so the buttons are shown again even if capture, save or
     * share fails.
     */
    public void shareImage() {
        // Hide the buttons so they are not part of the captured image
        try {
            // 4 is INVISIBLE, which keeps the buttons' space so the layout in the image matches
            // the screen.
            this.doneCardView.setVisibility(4);
            this.shareCardView.setVisibility(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bitmap captureView = captureView(this.finishLayout);
            File file = new File(getExternalCacheDir(), "my_images/");
            file.mkdirs();
            // Same file name every time, so each share overwrites the previous image.
            File file2 = new File(file, "Image_123.png");
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            try {
                if (captureView != null) {
                    captureView.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                file2.setReadable(true, false);
                Log.d("shareimage", "bitmap set");
            } catch (Exception e2) {
                Log.d("shareimage", "bitmap error " + e2.getMessage());
                e2.printStackTrace();
            }
            try {
                String str = getResources().getString(R.string.take_a_look_at) + " " + getResources().getString(R.string.app_name);
                String str2 = str + " " + getResources().getString(R.string.link_start);
                String str3 = str2 + getPackageName();
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException, which the outer catch absorbs.
                Uri f = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", file2);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", str3);
                // 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app read the content
                // URI.
                intent.addFlags(1);
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", f);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Resources.NotFoundException e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        try {
            this.doneCardView.setVisibility(0);
            this.shareCardView.setVisibility(0);
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }
}
