/*
 * Shows a full-screen splash, prepares settings from shared preferences, then hands off to
 * MainActivity. Before super.onCreate, onCreate applies the premium theme and the saved language.
 * It then clears the stored course selection, styles the splash views and records any incoming
 * link extra. A background thread waits one second, starts MainActivity with that link, and then
 * starts a two-second timer that finishes the splash. The permission helpers, the dialog and
 * onRequestPermissionsResult share permissionRequestCount and request code 224.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import learn.ukulele.beginners.R;

public class SplashScreen extends Activity {
    /**
     * Runs the delayed hand-off to MainActivity; it is started in onCreate and also from
     * onRequestPermissionsResult.
     */
    Thread splashThread;
    /**
     * Incremented on each showPermissionDialog call. onRequestPermissionsResult shows the dialog
     * again only when the count is at least 2.
     */
    int permissionRequestCount = 0;
    /**
     * An empty value means no link was passed in; the hand-off thread forwards the link only when
     * it is non-empty.
     */
    String linkUrl = "";

    /**
     * Reads the first entry of the locale list on Android N and later and the single locale field
     * before that; returns null if reading throws.
     */
    private Locale getLocaleFromConfig(Configuration config) {
        Locale result = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = config.getLocales().get(0);
            } else {
                result = config.locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    String[] requiredPermissions = new String[]
            {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns false as soon as one permission is not granted. Returns true below Android M, when
     * context or permissions is null, or when a check throws.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Applies the new locale only when the current system language is English and differs from it.
     * For example, system en_US with newLocale es sets the default locale to Spanish and updates
     * the resources, while a French system is left unchanged.
     */
    public void setAppLocale(Context context, Locale newLocale) {
        try {
            Resources resources = context.getResources();

            Configuration configuration = resources.getConfiguration();
            Locale systemLocale = getLocaleFromConfig(configuration);

            if (systemLocale != null && !systemLocale.equals(newLocale) && systemLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(newLocale);
                // The copy keeps every other setting of the current configuration; only its locale
                // is replaced.
                Configuration conf = new Configuration(configuration);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(newLocale);
                }
                resources.updateConfiguration(conf, resources.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Counts the request, then after 800 ms shows a non-cancelable dialog. Its OK button requests
     * requiredPermissions under code 224, which onRequestPermissionsResult answers.
     */
    void showPermissionDialog() {
        try {
            permissionRequestCount++;
            new CountDownTimer(800, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        new AlertDialog.Builder(SplashScreen.this).setCancelable(false).setMessage(R.string.promt_permissions2).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ActivityCompat.requestPermissions(SplashScreen.this, requiredPermissions, 224);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme must be set before super.onCreate and setContentView for the inflated
            // views to use it.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("afawefaw", "id: dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""));
            Log.d("afawefaw", "dietListJson_ : " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""), ""));
            // The diet list key is built from currentCourseId, so it must be removed before
            // currentCourseId itself. With id 7, dietListJson_7 is removed first. Together these
            // calls clear the stored course selection on every launch.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", "")).apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseName").apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // English is the default, so setAppLocale runs only for other saved languages. It runs
            // before setContentView so the layout picks up localized resources.
            String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(language);

            if (!language.equals("en")) {
                setAppLocale(SplashScreen.this, locale);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);


        try {
            // Premium also recolors the background and relabels the title view.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));
                ((TextView) findViewById(R.id.textView3)).setText("PREMIUM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Kept in a field so the background thread can forward it to MainActivity.
            if (getIntent().hasExtra("link")) {
                linkUrl = getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TextView textView = findViewById(R.id.textView3);
            TextView textView2 = findViewById(R.id.textView);
            ImageView imageView4 = findViewById(R.id.imageView4);
            ImageView imageView = findViewById(R.id.imageView);

            // Both titles use the Roboto font loaded from assets. If loading throws, the rest of
            // the styling in this block is skipped.
            textView.setTypeface(getRobotoTypeface(getApplicationContext()));
            textView2.setTypeface(getRobotoTypeface(getApplicationContext()));

            textView.setVisibility(View.VISIBLE);
            imageView4.setImageResource(R.drawable.ic_launcher1);
            imageView.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Finishes the splash two seconds after start. The 1000 ms interval only drives onTick,
        // which does nothing.
        CountDownTimer countDownTimer = new CountDownTimer(2000,
                1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The one-second wait runs off the main thread so it does not block the UI. Because the
        // hand-off sits in finally, MainActivity still starts if the sleep is interrupted. The
        // splash closes after about 1000 ms of sleep plus the 2000 ms timer, roughly three
        // seconds.
        splashThread = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent mainActivity = new Intent(SplashScreen.this,
                            MainActivity.class);

                    try {
                        if (!linkUrl.isEmpty()) {
                            mainActivity.putExtra("link", linkUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity(mainActivity);

                    try {
                        // The timer was built on the main thread in onCreate, so its finish
                        // callback runs there even though start is called from this thread.
                        countDownTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        splashThread.start();


        try {
            // Marks the change log as shown on each launch.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 224, used by showPermissionDialog, is handled; other codes are
        // ignored.
        switch (requestCode) {
            case 224: {

                try {
                    // Granted and denied results take the same path. If permissions are still
                    // missing and the dialog has been shown at least twice, it is shown again;
                    // otherwise splashThread is started.
                    if (grantResults.length > 0 &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!hasPermissions(this, requiredPermissions)) {
                            if (permissionRequestCount >= 2) {
                                showPermissionDialog();
                            } else {
                                splashThread.start();
                            }
                        } else {
                            splashThread.start();
                        }

                    } else {
                        if (!hasPermissions(this, requiredPermissions)) {
                            if (permissionRequestCount >= 2) {
                                showPermissionDialog();
                            } else {
                                splashThread.start();
                            }
                        } else {
                            splashThread.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }


}
