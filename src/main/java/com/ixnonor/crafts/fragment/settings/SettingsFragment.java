/*
 * Builds the settings screen from app-private SharedPreferences named after the package.
 * onCreateView reads the purchase, notification, theme and language flags and uses them to set
 * which cards are visible and what their labels say. It then gives each card a click listener:
 * most start another activity or an external intent and log a Firebase Analytics event, while the
 * theme and notification cards edit the same preferences and update their labels in place. The
 * prefs, notificationText and themeText fields are assigned in onCreateView and read later by
 * those listeners, so the listeners rely on that method having run first.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import learn.ukulele.beginners.R;

public class SettingsFragment extends Fragment {
    /**
     * The inflated layout that every lookup in onCreateView searches; it is also the view this
     * fragment returns.
     */
    View rootView;
    /**
     * Assigned in onCreateView; the listeners read and write it at click time rather than relying
     * on values cached in fields.
     */
    SharedPreferences prefs;
    /**
     * The label on the notification card. The toggle listener rewrites it each time the card is
     * clicked.
     */
    TextView notificationText;
    /**
     * Snapshot of the "notification" preference taken when the view is built, used only to choose
     * the first label. The toggle reads the preference directly instead.
     */
    boolean notificationsEnabled;
    ImageView  removeAdsArrow;
    /**
     * Computed once in onCreateView. It controls the remove-ads label and card, while the theme
     * listener re-checks the flags itself.
     */
    boolean isPremium = false;
    /**
     * The label on the theme card, assigned inside the typeface try block and rewritten by the
     * theme listener.
     */
    TextView themeText;
    /**
     * Loads the Roboto font from the app assets. onCreateView calls it once per label rather than
     * reusing a single result.
     */
    public Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Does all setup in one pass: it reads preferences, adjusts visibility and labels, attaches
     * listeners, then adds ripples. The flags must be read before the labels that depend on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Provisional value only; it is replaced by the stored preference a few lines below.
        notificationsEnabled = true;
        rootView = inflater.inflate(R.layout.fragment_settings2, container,
                false);
        // This is the same file the analytics steps in the listeners reopen through getActivity()
        // to read "languageset".
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The user counts as premium if any one of the four purchase flags is set. The theme card's
        // click handler checks the same four flags and must match this list.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)  || prefs.getBoolean("ConsumablePremiumFullApp", false);

        // The default of true matches the notifications toggle, so a user who has never toggled
        // starts with notifications on. The permission check below can still override this.
        notificationsEnabled = prefs.getBoolean("notification", true);

        // None of these lookups is null-checked, so each id must exist in fragment_settings2;
        // several are used outside any try block.
        CardView tellFriendButton = rootView.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicyButton = rootView.findViewById(R.id.privacyPolicy);
        CardView TermsOfUseButton = rootView.findViewById(R.id.TermsOfUse);
        CardView RateAppButton = rootView.findViewById(R.id.RateApp);
        CardView moreAppsButton = rootView.findViewById(R.id.moreappsRelative);
        CardView removeAdsButton = rootView.findViewById(R.id.RemoveAds);
        CardView notificationButton = rootView.findViewById(R.id.autoMay);
        CardView changePrefsButton = rootView.findViewById(R.id.changePrefs);
        CardView favsButton = rootView.findViewById(R.id.favs);
        CardView ChangelanguageButton = rootView.findViewById(R.id.changelanguage);
        CardView newCategoryButton = rootView.findViewById(R.id.newCategory);
        CardView darkThemeButton = rootView.findViewById(R.id.darkTheme);
        CardView NeedHelpRelativeButton = rootView.findViewById(R.id.NeedHelpRelative);

        // This arrow is hidden for premium users further down, together with disabling the
        // remove-ads card.
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        ScrollView scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // Uses an exact package-name match. The check below instead hides the category card for
            // any package whose name contains "kids".
            if (getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")) {
                moreAppsButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The help card is always hidden and given an empty listener, so no path in this fragment
        // shows it or acts on a click.
        try {
            NeedHelpRelativeButton.setVisibility(View.GONE);
            NeedHelpRelativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }



        // Matches on a substring, so a package named com.example.kids.app hides the card while
        // com.example.app shows it.
        if (getActivity().getPackageName().contains("kids")){
            newCategoryButton.setVisibility(View.GONE);
        } else {
            newCategoryButton.setVisibility(View.VISIBLE);
        }

        // Looks up this app's own package to label the build, so versionName "2.1" becomes
        // "Version 2.1". If the lookup fails, the layout's text is left as it is.
        PackageInfo pinfo = null;
        try {
            pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0);
            String versionNumber = "Version " + pinfo.versionName;
            TextView version = rootView.findViewById(R.id.version);
            version.setText(versionNumber);
            version.setTypeface(loadTypeface(getContext()));

            Log.d("versionnum","no: " + versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum","error: " + e.getMessage());
            e.printStackTrace();
        }




        // A single try block covers all these label lookups. If any lookup throws, the lines after
        // it are skipped, including the assignments of themeText and notificationText.
        try {
            ((TextView)rootView.findViewById(R.id.privacyPolicyText1)).setTypeface(loadTypeface(getContext()));
            ((TextView)rootView.findViewById(R.id.changelanguageText)).setTypeface(loadTypeface(getContext()));
            ((TextView)rootView.findViewById(R.id.TermsOfUseText1)).setTypeface(loadTypeface(getContext()));
            ((TextView)rootView.findViewById(R.id.text1)).setTypeface(loadTypeface(getContext()));
            ((TextView)rootView.findViewById(R.id.newCategoryText)).setTypeface(loadTypeface(getContext()));

            themeText = rootView.findViewById(R.id.darkThemearrow);

            themeText.setTypeface(loadTypeface(getContext()));

            ((TextView)rootView.findViewById(R.id.text4)).setTypeface(loadTypeface(getContext()));

            TextView  removeAdsText = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(loadTypeface(getContext()));
            // The premium label depends only on the snapshot taken in onCreateView; it does not
            // change while this view exists.
            if (isPremium){
                removeAdsText.setText(getString(R.string.premium_user));
            }
            notificationText = rootView.findViewById(R.id.autoMayarrow);
            notificationText.setTypeface(loadTypeface(getContext()));
            // Sets the starting label from the stored flag, which defaults to on.
            if (notificationsEnabled){
                notificationText.setText(getString(R.string.notify_on));
            } else {
                notificationText.setText(getString(R.string.notify_off));
            }

            try {
                // If POST_NOTIFICATIONS is not granted, this overrides the label with the "off"
                // string and stores false. As a result, the toggle's next click takes its "turn
                // on" branch.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notificationText.setText(getContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();

                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            ((TextView)rootView.findViewById(R.id.autoMayText)).setTypeface(loadTypeface(getContext()));
            ((TextView)rootView.findViewById(R.id.favsText)).setTypeface(loadTypeface(getContext()));
            ((TextView)rootView.findViewById(R.id.changePrefsText)).setTypeface(loadTypeface(getContext()));


    } catch (Exception e) {
            e.printStackTrace();
        }

        // For premium users the arrow is hidden and the card disabled, so the remove-ads listener
        // below does not fire for them.
        if (isPremium){
            removeAdsArrow.setVisibility(View.GONE);
            removeAdsButton.setEnabled(false);
        }


        try {
            // themeOfApp encodes the theme as -1 for Auto (also the value when it is missing), 2
            // for Dark and 1 for Light. Any other value leaves the label as the layout set it.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                themeText.setText("Auto");
            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                themeText.setText("Dark");
            } else if (prefs.getInt("themeOfApp", -1) == 1) {
                themeText.setText("Light");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Non-premium users get an upsell dialog; premium users cycle through the three theme
            // values on each click.
            darkThemeButton.setOnClickListener(new View.OnClickListener() {
                // Positive-button handler for the upsell dialog. It opens onboarding with the same
                // "fromCardView" extra that the remove-ads card uses.
                private void dismissAndOpenOnboarding(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    try {
                        Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                        intent.putExtra("fromCardView", "fromCardView");
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClick(View view) {
                    // Re-reads at click time the four premium flags that isPremium is built from,
                    // so a purchase made after the view was built unlocks theme switching. Keep
                    // both lists in sync.
                    if (!prefs.getBoolean("purchased",false) && !prefs.getBoolean("monthlySubscribed",false) && !prefs.getBoolean("sixMonthSubscribed",false)  && !prefs.getBoolean("ConsumablePremiumFullApp",false)
                    ) {
                        try {
                            // The dialog is built on the hosting activity and has only a positive
                            // button, which leads to onboarding.
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.discovered_premium));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now),
                                    (d, which) ->  {
                                        dismissAndOpenOnboarding(d,which);
                                    });

                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        try {
                            // Cycles Auto (-1) to Dark (2) to Light (1) and back to Auto. For
                            // example, a stored 2 becomes 1, applies MODE_NIGHT_NO and shows
                            // "Light". A value outside these three matches no branch, so nothing
                            // changes.
                            if (prefs.getInt("themeOfApp", -1) == -1){
                                prefs.edit().putInt("themeOfApp", 2).apply();
                                // setDefaultNightMode applies to the whole app process, not just
                                // this screen. The stored value lets the choice be read back the
                                // next time the screen opens.
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                themeText.setText("Dark");
                            } else if (prefs.getInt("themeOfApp", -1) == 2){
                                prefs.edit().putInt("themeOfApp", 1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                themeText.setText("Light");
                            } else  if (prefs.getInt("themeOfApp", -1) == 1){
                                prefs.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                themeText.setText("Auto");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("settingstheme", "error: " + e.getMessage());

            e.printStackTrace();
        }

        // Stores premiumFromSettings as false, opens onboarding and then logs
        // settingsPremiumButton with the saved language (default "en"). Logging has its own try,
        // so a logging failure does not affect the launch, while a failed launch skips logging.
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("premiumFromSettings",false).apply();
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);

                    Log.d("clickedcard","ads");
                    try {
                        Bundle bundle = new Bundle();
                        String languageSet = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                                .getString("languageset", "en");
                        bundle.putString("language", languageSet);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton",
                                bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Opens SignupActivity and then logs settingsRequestCategory with the saved language. A
        // failure in logging is caught separately from the launch.
        newCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        String languageSet = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                                .getString("languageset", "en");
                        bundle.putString("language", languageSet);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory",
                                bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The autoMay card is the notifications toggle
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag with the same default of true that onCreateView uses. When
                // it is off, the click turns it on; on Android 13 and later, if the permission is
                // still missing, it also stores NotifyPermissionAsked as false.
                if (!prefs.getBoolean("notification", true)){
                    notificationText.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("notificatonis","f " + prefs.getBoolean("notification", true));
                } else if (prefs.getBoolean("notification", true)){
                    notificationText.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis","t " + prefs.getBoolean("notification", true));

                }
                Log.d("clickedcard","notification");
            }
        });

        // Opens the same onboarding activity as the remove-ads card but with a "changePrefs"
        // extra, so the two entry points are told apart by which extra key is present.
        changePrefsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        try {
            // This VISIBLE is always overridden just below, so the card's final state depends only
            // on "multiplelanguages", which defaults to hidden.
            ChangelanguageButton.setVisibility(View.VISIBLE);
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.d("premiumidVals","5 multiplelanguages: " + prefs.getBoolean("multiplelanguages",false));

        if (prefs.getBoolean("multiplelanguages",false)) {
            ChangelanguageButton.setVisibility(View.VISIBLE);
        } else {
            ChangelanguageButton.setVisibility(View.GONE);
        }


        // Opens LanguageActivity and then logs settingslanguageChoser with the current
        // "languageset" value (default "en").
        ChangelanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        String languageSet = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                                .getString("languageset", "en");
                        bundle.putString("language", languageSet);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser",
                                bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Privacy policy and terms of use both open PrivacyAndTerms. They differ only in the extra
        // key, "privacy" or "termsofuse", and each extra's value repeats its key.
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);

                    Log.d("clickedcard","pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TermsOfUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);

                    Log.d("clickedcard","terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // Starts FavoriteActivity through the hosting activity; any failure is only printed.
        favsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });


        tellFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Log.d("clickedcard","tell friends");

                    // Shares plain text whose body is the Google Play listing link built from this
                    // package name. The subject and the chooser title use the same fixed sentence.
                    Intent sharingIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Enjoy this awesome app";
                    sharingIntent.putExtra(
                            android.content.Intent.EXTRA_SUBJECT,
                            "Enjoy this awesome app");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id="
                                    + getActivity().getPackageName());
                    startActivity(Intent.createChooser(sharingIntent,
                            shareBody));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        RateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.d("clickedcard","rate app");

                    // The toast appears before the store launch is attempted, so it shows
                    // whichever target opens.
                    Toast.makeText(getContext(), "Please add review in Google Play.",
                            Toast.LENGTH_SHORT).show();
                    // The market: URI needs an app that handles it. The flags keep the store out
                    // of this task's history and open it as a separate document task.
                    Uri uri = Uri.parse("market://details?id="
                            + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Opens a fixed developer page on Google Play. The log call is outside the try, so it runs
        // even when the launch fails.
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard","more apps");

            }
        });
        // Adds the ripple drawable as the foreground of most cards; the change-prefs, language and
        // help cards get none. If any of these calls throws, the later ones are skipped.
        try {
            privacyPolicyButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            TermsOfUseButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            tellFriendButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            newCategoryButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            moreAppsButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            RateAppButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            removeAdsButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            favsButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            darkThemeButton.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple, null));
            try {
                notificationButton.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The listeners attached above keep references to this fragment's fields, so they act on
        // the preferences and labels set up during this call.
        return rootView;


    }

}
