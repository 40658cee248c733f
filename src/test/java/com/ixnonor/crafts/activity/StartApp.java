/*
 * Simulates a launcher start. It builds SplashScreen from a MAIN/LAUNCHER intent, saves its
 * rendered window, and waits for the splash thread to record the next start. It then builds
 * MainActivity from that exact intent, so the link extra passes through the real hand-off. After
 * idling the looper for 2 s it saves the main screen and prints whether the splash closed and what
 * the main screen started.
 */
package com.ixnonor.crafts.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does, with Robolectric as the phone, and saves a PNG of each
 * screen shown under target/screens. Not run by the test command; the README gives its command.
 * A link given with -Dlink=... goes along as the launch intent's "link" extra.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // The link is optional; without the property the launch intent carries no extra.
        if (System.getProperty("link") != null) {
            launch.putExtra("link", System.getProperty("link"));
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        save(splash, "1-splash");

        // join() with no timeout blocks until the splash thread ends, and that thread's start is
        // what getNextStartedActivity then returns.
        splash.splashThread.join();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(main, "2-main");
        // peekNextStartedActivity leaves the recorded intent in place. It returns null when no
        // link was given, because MainActivity then starts nothing.
        System.out.println("Splash closed: " + splash.isFinishing() + "; main screen started by " + next
                + "; link opened by the main screen: " + shadowOf(main).peekNextStartedActivity());
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its laid-out size and writes it as a PNG.
     * The view must already be laid out, as setup() ensures, because a zero width makes
     * createBitmap throw.
     */
    static void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens on the first save and does nothing after that.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
