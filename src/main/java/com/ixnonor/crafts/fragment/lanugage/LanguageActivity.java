/*
 * Builds one list row per code in languageCodes, naming each language in that language. A tap
 * stores the chosen code under "languageset" and restarts the app at SplashScreen in a fresh task.
 * Row positions match array indices one to one, so the tap position picks the code directly.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import java.util.Locale;

import learn.ukulele.beginners.R;

/**
 * Lists the languages that the app knows, each by its own name. A tap saves the code as
 * languageset and starts the splash again, which applies it.
 */
public class LanguageActivity extends AppCompatActivity {
    // English, then the codes that ExerciseFinishActivity speaks.
    String[] languageCodes = {"en", "fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        String[] names = new String[languageCodes.length];
        for (int i = 0; i < languageCodes.length; i++) {
            // Passing the same locale to getDisplayLanguage gives the language's own name: "fr"
            // becomes "français", which the settings test checks at position 1.
            Locale locale = new Locale(languageCodes[i]);
            names[i] = locale.getDisplayLanguage(locale);
        }
        ListView languageList = findViewById(R.id.languageList);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // apply() writes to disk later but updates the in-memory preferences at once,
                    // so the restarted splash already reads the new code.
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("languageset", languageCodes[position]).apply();
                    Intent intent = new Intent(LanguageActivity.this, SplashScreen.class);
                    // NEW_TASK together with CLEAR_TASK drops every activity in the current task,
                    // so the user cannot go back to screens built under the old language.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
