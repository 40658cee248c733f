/*
 * One layout serves two modes, chosen by the launch intent. With a "fromCardView" extra it hides
 * the level list and shows a buy button that calls StoreBilling.purchase, writing "purchased" only
 * on a true result. Without the extra it hides the button and shows the levels string array as a
 * single-choice list. In that mode it pre-checks the row saved under "userLevel" and writes the
 * tapped level there before closing.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import learn.ukulele.beginners.R;

import store.billing.StoreBilling;

/**
 * With fromCardView, which both purchase entry points in Settings send, it offers premium and asks
 * the store for the purchase. Otherwise (changePrefs) it asks for the user's level.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
    /**
     * Package-named private preferences, set in onCreate before either click listener can run and
     * used by both of them.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        TextView title = findViewById(R.id.onBoardingTitle);
        TextView purchaseStatus = findViewById(R.id.purchaseStatus);
        Button buyButton = findViewById(R.id.buyButton);
        ListView levelList = findViewById(R.id.levelList);

        // Only the presence of the extra matters and its value is never read. Any other intent,
        // such as the one carrying changePrefs, gets the level question.
        if (getIntent().hasExtra("fromCardView")) {
            title.setText(R.string.premium_offer);
            levelList.setVisibility(View.GONE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a payment that the store took unlocks premium.
                    if (StoreBilling.purchase(OnBoardingMainActivity.this, "premium")) {
                        prefs.edit().putBoolean("purchased", true).apply();
                        finish();
                    } else {
                        // On a false answer the screen stays open with the status line, so the
                        // user can tap buy again.
                        purchaseStatus.setText(R.string.purchase_failed);
                    }
                }
            });
        } else {
            title.setText(R.string.level_question);
            buyButton.setVisibility(View.GONE);
            String[] levels = getResources().getStringArray(R.array.levels);
            levelList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, levels));
            // Matches the stored text, not an index. An unset key gives "", which is in no row, so
            // indexOf returns -1 and nothing is checked. A saved level written under other
            // resource strings also fails to match.
            int savedLevel = Arrays.asList(levels).indexOf(prefs.getString("userLevel", ""));
            if (savedLevel >= 0) {
                levelList.setItemChecked(savedLevel, true);
            }
            levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The label itself is saved: position 2 stores "Advanced", as the settings
                    // test checks.
                    prefs.edit().putString("userLevel", levels[position]).apply();
                    finish();
                }
            });
        }
    }
}
