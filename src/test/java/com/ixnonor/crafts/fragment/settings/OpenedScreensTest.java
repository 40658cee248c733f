/*
 * Opens each screen reachable from a Settings card. It builds SettingsActivity, clicks the card,
 * and builds the target class from the intent that click recorded, so each screen sees exactly the
 * extras Settings sends. Each test then acts on the opened screen and checks the preferences it
 * writes: the legal texts, the language restart, the favourites list, the premium purchase and the
 * level choice.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import learn.ukulele.beginners.R;

import store.billing.StoreBilling;

/** The screens that the Settings cards open, each started with the intent that its card sends. */
@RunWith(RobolectricTestRunner.class)
public class OpenedScreensTest {
    /**
     * These are the same package-named preferences the screens use, so values written here are
     * read by them and the reverse.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    <T extends Activity> T openFrom(int card, Class<T> screen) {
        // Settings is built fresh on every call, so cards that depend on preferences reflect
        // values set just before.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(card).performClick();
        // Taking the recorded intent removes it, so each openFrom sees only its own card's start.
        return Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyAndTermsShowTheirOwnText() {
        PrivacyAndTerms privacy = openFrom(R.id.privacyPolicy, PrivacyAndTerms.class);
        assertEquals("Privacy policy", text(privacy, R.id.documentTitle));
        assertEquals(app.getString(R.string.privacy_policy_text), text(privacy, R.id.documentText));

        PrivacyAndTerms terms = openFrom(R.id.TermsOfUse, PrivacyAndTerms.class);
        assertEquals("Terms of use", text(terms, R.id.documentTitle));
        assertEquals(app.getString(R.string.terms_of_use_text), text(terms, R.id.documentText));
    }

    @Test
    public void choosingALanguageSavesItAndRestartsTheSplash() {
        // The language card shows only when multiplelanguages is set, so the flag must be on
        // before Settings is built.
        prefs.edit().putBoolean("multiplelanguages", true).apply();
        LanguageActivity languages = openFrom(R.id.changelanguage, LanguageActivity.class);
        ListView list = languages.findViewById(R.id.languageList);
        // There is one row per entry of languageCodes: eleven in all, with "fr" at position 1.
        assertEquals(11, list.getCount());
        assertEquals("français", list.getItemAtPosition(1));

        // performItemClick calls the item click listener with position 1, as a tap on the second
        // row would.
        list.performItemClick(null, 1, 1);

        assertEquals("fr", prefs.getString("languageset", ""));
        Intent splash = shadowOf(languages).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(languages.isFinishing());
    }

    @Test
    public void favouritesListTheSavedNamesOrSayThereAreNone() {
        // With no favorites key the adapter is empty, so the list's empty view is the one shown.
        FavoriteActivity none = openFrom(R.id.favs, FavoriteActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.noFavorites).getVisibility());

        // The key must be written before the second openFrom, because FavoriteActivity reads it
        // only in onCreate.
        prefs.edit().putString("favorites", "[\"G chord\",\"Strumming\"]").apply();
        ListView list = openFrom(R.id.favs, FavoriteActivity.class).findViewById(R.id.favoritesList);
        assertEquals(2, list.getCount());
        assertEquals("Strumming", list.getItemAtPosition(1));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void premiumOfferUnlocksOnlyWhenTheStoreTakesThePayment() {
        OnBoardingMainActivity offer = openFrom(R.id.RemoveAds, OnBoardingMainActivity.class);
        offer.findViewById(R.id.buyButton).performClick();
        // StoreBilling answers unpaid until told otherwise, so the first click shows the failure
        // text and writes nothing.
        assertEquals("The purchase did not go through.", text(offer, R.id.purchaseStatus));
        assertFalse(prefs.getBoolean("purchased", false));
        assertFalse(offer.isFinishing());

        // answerPaidForTest switches the store's answer to paid. The finally block switches it
        // back so later tests see unpaid answers.
        StoreBilling.answerPaidForTest(true);
        try {
            offer.findViewById(R.id.buyButton).performClick();
        } finally {
            StoreBilling.answerPaidForTest(false);
        }
        assertTrue(prefs.getBoolean("purchased", false));
        // The same activity instance that failed is reused, so a retry on one screen can still
        // succeed and close it.
        assertTrue(offer.isFinishing());
    }

    @Test
    public void preferencesSaveTheLevelAndShowTheSavedOne() {
        OnBoardingMainActivity question = openFrom(R.id.changePrefs, OnBoardingMainActivity.class);
        assertEquals("What is your level?", text(question, R.id.onBoardingTitle));
        ListView levels = question.findViewById(R.id.levelList);
        // Position 2 of the levels array is "Advanced" in the default resources.
        levels.performItemClick(null, 2, 2);
        assertEquals("Advanced", prefs.getString("userLevel", ""));
        assertTrue(question.isFinishing());

        // A second, fresh screen reads the saved text back and pre-checks row 2.
        levels = openFrom(R.id.changePrefs, OnBoardingMainActivity.class).findViewById(R.id.levelList);
        assertEquals(2, levels.getCheckedItemPosition());
    }
}
