/*
 * Picks the title and body for one of two legal documents from the launch intent's extras. Only
 * "termsofuse" is checked, so an intent with the "privacy" extra and one with no extras both show
 * the privacy policy.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import learn.ukulele.beginners.R;

/**
 * Shows the terms of use when started with the termsofuse extra, else the privacy policy.
 */
public class PrivacyAndTerms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_terms);

        TextView title = findViewById(R.id.documentTitle);
        TextView text = findViewById(R.id.documentText);
        if (getIntent().hasExtra("termsofuse")) {
            title.setText(R.string.terms_of_use);
            text.setText(R.string.terms_of_use_text);
        } else {
            title.setText(R.string.privacy_policy);
            text.setText(R.string.privacy_policy_text);
        }
    }
}
