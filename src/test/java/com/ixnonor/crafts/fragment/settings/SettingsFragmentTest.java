/*
 * Builds SettingsActivity against the package preferences and checks its labels, its toggles and
 * the intents its cards start. open builds a fresh screen and is called again after preferences
 * change, so the new screen reads the new values. tap clicks a view by id and returns the intent
 * that click started, or null if none. Analytics events are checked by reading ShadowLog entries
 * under the FirebaseAnalytics tag.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import learn.ukulele.beginners.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The app's store web page, expected both as the shared text and as the rating fallback.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=learn.ukulele.beginners";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * The screen most recently built by open; text and tap act on it.
     */
    SettingsActivity settings;

    SettingsActivity open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings;
    }

    String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    Intent tap(int id) {
        settings.findViewById(id).performClick();
        // Taking the intent removes it, so consecutive taps each return only their own start.
        return shadowOf(settings).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void showsTheVersionTheLabelsAndTheCardsOfANewUser() {
        open();

        // A new user has no preferences. The theme reads "Auto", ads can be removed, the signup
        // card is shown, and the language and help cards are hidden.
        assertEquals("Version 1.0", text(R.id.version));
        assertEquals("Auto", text(R.id.darkThemearrow));
        assertEquals("Remove ads", text(R.id.RemoveAdsText));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.newCategory).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.NeedHelpRelative).getVisibility());
        assertNotNull(settings.findViewById(R.id.autoMay).getForeground());
    }

    @Test
    public void notificationToggleIsOffWithoutThePermissionAndFlipsTheFlag() {
        open();
        // Without the POST_NOTIFICATIONS grant the toggle starts off and the stored flag is false;
        // one tap turns both on.
        assertEquals("Off", text(R.id.autoMayarrow));
        assertFalse(prefs.getBoolean("notification", true));
        tap(R.id.autoMay);
        assertEquals("On", text(R.id.autoMayarrow));
        assertTrue(prefs.getBoolean("notification", false));

        // After the grant a freshly built screen starts the toggle on, so the label follows the
        // permission when the screen is built, while a tap still flips the stored flag.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        open();
        assertEquals("On", text(R.id.autoMayarrow));
        tap(R.id.autoMay);
        assertEquals("Off", text(R.id.autoMayarrow));
        assertFalse(prefs.getBoolean("notification", true));
    }

    @Test
    public void darkThemeAsksUnpaidUsersToBuyAndCyclesForPaidOnes() {
        open();
        // An unpaid user's tap shows a premium dialog instead of changing the theme. Its positive
        // button starts the offer with fromCardView, and themeOfApp stays unset, read here with a
        // -1 default.
        tap(R.id.darkTheme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You discovered a premium feature", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button click queued before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent offer = shadowOf(settings).getNextStartedActivity();
        assertOpens(OnBoardingMainActivity.class, offer);
        assertTrue(offer.hasExtra("fromCardView"));
        assertEquals(-1, prefs.getInt("themeOfApp", -1));

        prefs.edit().putBoolean("purchased", true).apply();
        open();
        // For paid users each tap steps themeOfApp through 2, 1 and -1 and sets the matching night
        // mode: yes, no, then follow system. From a fresh start the first tap gives 2.
        int[][] cycle = {{2, AppCompatDelegate.MODE_NIGHT_YES}, {1, AppCompatDelegate.MODE_NIGHT_NO}, {-1, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM}};
        for (int[] step : cycle) {
            tap(R.id.darkTheme);
            assertEquals(step[0], prefs.getInt("themeOfApp", 0));
            assertEquals(step[1], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void removeAdsOpensTheOfferAndIsDisabledForPremiumUsers() {
        // premiumFromSettings starts true and languageset is "de", so the tap's effects can be
        // seen. The flag is cleared and the analytics event carries language=de.
        prefs.edit().putBoolean("premiumFromSettings", true).putString("languageset", "de").apply();
        open();
        Intent offer = tap(R.id.RemoveAds);
        assertOpens(OnBoardingMainActivity.class, offer);
        assertTrue(offer.hasExtra("fromCardView"));
        assertFalse(prefs.getBoolean("premiumFromSettings", true));
        // The event must be the first log entry under the analytics tag, so nothing else may be
        // logged before it on this screen.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.matches("settingsPremiumButton .*language=de.*"));

        // monthlySubscribed alone is enough to turn the card into a disabled "Premium user" label
        // with no arrow.
        prefs.edit().putBoolean("monthlySubscribed", true).apply();
        open();
        assertEquals("Premium user", text(R.id.RemoveAdsText));
        assertEquals(View.GONE, settings.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertFalse(settings.findViewById(R.id.RemoveAds).isEnabled());
    }

    @Test
    public void navigationCardsOpenTheirScreens() {
        // multiplelanguages makes the language card visible so it can be tapped.
        prefs.edit().putBoolean("multiplelanguages", true).apply();
        open();

        assertOpens(SignupActivity.class, tap(R.id.newCategory));
        Intent prefsScreen = tap(R.id.changePrefs);
        assertOpens(OnBoardingMainActivity.class, prefsScreen);
        assertTrue(prefsScreen.hasExtra("changePrefs"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changelanguage).getVisibility());
        assertOpens(LanguageActivity.class, tap(R.id.changelanguage));
        // Privacy sends a "privacy" extra, which PrivacyAndTerms never checks. It shows the policy
        // only because "termsofuse" is absent.
        assertTrue(tap(R.id.privacyPolicy).hasExtra("privacy"));
        Intent terms = tap(R.id.TermsOfUse);
        assertOpens(PrivacyAndTerms.class, terms);
        assertTrue(terms.hasExtra("termsofuse"));
        assertOpens(FavoriteActivity.class, tap(R.id.favs));
        // This sequence of taps must log exactly two analytics events in total.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void shareRateAndMoreAppsLeadToTheStore() {
        open();
        // Share wraps an ACTION_SEND intent in a chooser. The inner intent, found under
        // EXTRA_INTENT, carries the store page as text.
        Intent chooser = tap(R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        // Rating first opens the market: address and shows a toast asking for a review.
        assertEquals(Uri.parse("market://details?id=learn.ukulele.beginners"), tap(R.id.RateApp).getData());
        assertEquals("Please add review in Google Play.", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"), tap(R.id.moreappsRelative).getData());

        // Without a store app only the web page can take the rating.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes starts fail for intents no app resolves. Only this web
        // intent is registered, to a dummy browser, so the rating tap now records the web store
        // page instead of the market address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(Uri.parse(STORE_PAGE), tap(R.id.RateApp).getData());
    }
}
