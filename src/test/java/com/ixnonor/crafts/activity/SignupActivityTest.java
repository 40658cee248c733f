/*
 * Runs SignupActivity against a real signup stub. Each test launches SignupServer as a separate
 * JVM from target/classes with a keystore and an output file, waits for it to log, then fills in
 * the form and idles the main looper while the answer arrives. The stub writes each request it
 * receives as a line in that file, so the file's contents show what was sent and its absence shows
 * nothing was.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import example.signup.SignupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import learn.ukulele.beginners.R;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Path received;
    Process server;
    SignupActivity signup;

    @Before
    public void startTheSignupStub() throws Exception {
        // The file sits in the per-test temporary folder, so every test starts with no recorded
        // signups.
        received = folder.getRoot().toPath().resolve("signups.jsonl");
        Path log = folder.newFile("stub.log").toPath();
        // Uses the same java binary as the test run. Output and errors both go to stub.log, whose
        // first bytes serve as the readiness signal.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", "target/classes",
                SignupServer.class.getName(), "target/signup-keystore.p12", received.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Polls up to 100 times at 100 ms, about 10 s, until the stub writes anything. If it never
        // does, the test carries on and fails on the request instead.
        for (int i = 0; i < 100 && Files.size(log) == 0; i++) {
            Thread.sleep(100);
        }
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    @After
    public void stopTheSignupStub() throws Exception {
        // waitFor after destroy makes sure the process has ended before the next test starts its
        // own stub.
        server.destroy();
        server.waitFor();
    }

    /**
     * Sets a form field's text by view id.
     */
    void type(int id, String text) {
        ((EditText) signup.findViewById(id)).setText(text);
    }

    /** Ion answers on the main looper: idle it until done, for at most 10 s. */
    void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeping gives the background request time to progress. idle() then runs the callbacks
        // it posted to the main looper, which would otherwise not run under Robolectric.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aGoodFormReachesTheServerAndTheScreenClosesOnTheAnswer() throws Exception {
        type(R.id.user_name, "Fingerpicking");
        type(R.id.input_email, "ana@example.com");
        ((CheckBox) signup.findViewById(R.id.checkbox_verify)).setChecked(true);

        signup.findViewById(R.id.btn_signup).performClick();
        // The button is disabled right after the click, before any answer arrives, which marks a
        // request in flight.
        assertFalse(signup.findViewById(R.id.btn_signup).isEnabled());
        idleUntil(signup::isFinishing);

        assertTrue(signup.isFinishing());
        // The first recorded line must match exactly, so the key order and the fixed fields after
        // the form values are part of the check.
        assertEquals("{\"action\":\"signup\",\"email\":\"ana@example.com\",\"categoryRequest\":\"Fingerpicking\","
                + "\"newsletter\":\"1\",\"appname\":\"learn.ukulele.beginners\",\"bolton\":\"pink\"}", Files.readAllLines(received).get(0));
    }

    @Test
    public void aFailedRequestIsToldAndTheScreenStaysOpen() throws Exception {
        // Stopping the stub first means the request finds no server and fails.
        stopTheSignupStub();
        type(R.id.user_name, "Fingerpicking");
        type(R.id.input_email, "ana@example.com");

        signup.findViewById(R.id.btn_signup).performClick();
        // The button being enabled again marks the end of the failed request.
        idleUntil(() -> signup.findViewById(R.id.btn_signup).isEnabled());

        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(signup.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void aBadEmailAndAnEmptyCategoryAreMarkedAndNothingIsSent() throws Exception {
        type(R.id.input_email, "ana@");

        signup.findViewById(R.id.btn_signup).performClick();
        // No request should start, so there is no condition for idleUntil to wait on. A fixed wait
        // and one idle are used instead.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(((EditText) signup.findViewById(R.id.input_email)).getError());
        assertNotNull(((EditText) signup.findViewById(R.id.user_name)).getError());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(signup.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(signup.isFinishing());
        // The stub never created its output file, so no request reached it.
        assertFalse(Files.exists(received));
    }
}
