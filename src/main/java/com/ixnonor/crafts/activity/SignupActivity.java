/*
 * Collects sign-up details on a portrait screen and posts them as form fields through Ion. A click
 * on the sign-up button runs attemptSignup, which calls validateInput first. Invalid input goes to
 * onSignupFailed, which shows a toast and re-enables the button. Valid input disables the button,
 * builds the parameter map and sends the request asynchronously. The completion callback then
 * either reports failure or closes the activity.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import learn.ukulele.beginners.R;

public class SignupActivity extends AppCompatActivity {

    EditText userNameField;
    EditText firstNameField;
    EditText lastNameField;
    EditText addressField;
    EditText emailField;
    EditText mobileField;
    EditText passwordField;
    EditText reEnterPasswordField;
    Button signupButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before the content view is set, so the layout is inflated for
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        userNameField = findViewById(R.id.user_name);
        firstNameField = findViewById(R.id.input_name);
        lastNameField = findViewById(R.id.input_second_name);
        addressField = findViewById(R.id.input_address);
        emailField = findViewById(R.id.input_email);
        mobileField = findViewById(R.id.input_mobile);
        passwordField = findViewById(R.id.input_password);
        reEnterPasswordField = findViewById(R.id.input_reEnterPassword);

        signupButton = findViewById(R.id.btn_signup);
        TextView loginLink = findViewById(R.id.link_login);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignup();
            }
        });
    }

    /**
     * Serves both validation and network failures. Re-enabling the button undoes the disable in
     * attemptSignup, so the user can retry.
     */
    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    public void attemptSignup() {
        if (!validateInput()) {
            onSignupFailed();
            return;
        }

        // Disabling the button before the asynchronous request blocks duplicate submissions while
        // it is pending. Each exit of the callback either re-enables it or closes the screen.
        signupButton.setEnabled(false);
        String name = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String userName = userNameField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String reEnterPassword = reEnterPasswordField.getText().toString().trim();

        String fullName = name + " " + lastName;

        // Each parameter maps to a one-element list because setBodyParameters takes multi-valued
        // form fields. For example, a checked newsletter box sends newsletter=1 and an unchecked
        // one sends newsletter=0.
        Map<String, List<String>> data = new HashMap<>();
        data.put("action", Arrays.asList("signup"));
        data.put("email", Arrays.asList(email));
        // The trimmed user name is sent under the categoryRequest key.
        data.put("categoryRequest", Arrays.asList(userName));
        data.put("newsletter", ((CheckBox)findViewById(R.id.checkbox_verify)).isChecked() ? Arrays.asList("1") : Arrays.asList("0"));
        data.put("appname", Arrays.asList(getPackageName()));

        // The request runs asynchronously, so attemptSignup returns at once and the outcome is
        // handled only in onCompleted.
        Ion.with(getApplicationContext())
                .load("POST", "https://signup.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton", getString(R.string.colour))
                .setBodyParameters(data).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // This callback runs on success and on error alike. A failed request is told and
                // the screen stays open; otherwise the activity re-enables the button and closes.
                if (e != null) {
                    onSignupFailed();
                    return;
                }
                // Each UI step has its own try, so an exception while re-enabling the button still
                // lets finish run.
                try {
                    signupButton.setEnabled(true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                try {
                    finish();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }


            }
        });


    }

    /**
     * Evaluates every check instead of stopping at the first, so all field errors show together.
     * Fields that pass get their error cleared, so an earlier message does not linger.
     */
    public boolean validateInput() {

        boolean valid = true;
        String userName = userNameField.getText().toString().trim();
        String name = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String address = addressField.getText().toString();
        String email = emailField.getText().toString();
        String mobile = mobileField.getText().toString();
        String password = passwordField.getText().toString();
        String reEnterPassword = reEnterPasswordField.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("enter a valid email address");
            valid = false;
        } else {
            emailField.setError(null);
        }


        // The user name was trimmed above, so input of only spaces counts as empty.
        if (userName.isEmpty()) {
            userNameField.setError("Cannot be empty");
            valid = false;
        } else {
            userNameField.setError(null);
        }


        return valid;
    }
}
