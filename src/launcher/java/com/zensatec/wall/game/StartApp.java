/*
 * Runs the whole app in one Robolectric test. The backend URL is set as a system property before
 * any activity runs, because ApiClient reads that property once and caches the client it builds.
 * The test then launches each started activity itself until the app stays quiet, and passes the
 * final window's view tree to printTexts and to a bitmap. The finally block stops the backend even
 * when the run throws.
 */
package com.zensatec.wall.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatec.wall.game.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start: does the host's part and no more. It starts the backend replacement on a free
 * localhost port, launches SplashActivity under Robolectric against it, starts each activity the
 * app asks for until the app settles, then prints the screen the user lands on with its texts and
 * saves it as target/start-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        // This must happen before the first ApiClient.getClient call, which reads the property
        // once and keeps the client built with it.
        System.setProperty("api.base.url", backend.baseUrl());
        System.out.println("Backend replacement at " + backend.baseUrl());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            // setup() takes the activity through create, start and resume, so any requests made in
            // onCreate are already queued when the loop starts.
            Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // The loop ends only after 3000 ms pass with no new start, and each start resets the
            // clock. For example, a start seen at 2.5 s moves the end to about 5.5 s, so a chain
            // of redirects is followed to its end.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000) {
                // This advances the paused main looper by 100 ms and runs the tasks that fall due.
                // The short real sleep lets work on other threads, such as HTTP calls, make
                // progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                // Robolectric does not launch started activities; it only records their intents.
                // This takes the next recorded intent, or null when there is none.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    // asSubclass throws ClassCastException if the named class is not an Activity.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, next).setup().get();
                    quietSince = System.currentTimeMillis();
                }
            }
            System.out.println("Landed on " + current.getClass().getName());
            View root = current.getWindow().getDecorView();
            printTexts(root);
            // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
            // height, which a window that was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and FileOutputStream fails
            // if the target folder does not exist there.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/start-screen.png");
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the tree depth first. A view that is not visible is skipped together with all its
     * children. Buttons are TextViews too, so their labels print. An empty field prints its hint
     * in brackets: an empty box with hint Email prints [Email].
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
