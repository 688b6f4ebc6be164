package com.zensatec.wall.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.RegisterRequest;
import com.zensatec.wall.game.api.responses.AuthResponse;
import com.zensatec.wall.game.appsflyer.AppsFlyerManager;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend replacement for each test and points the app at it, as SplashActivity does at
 * start; helpers wait on the main looper for the app's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("api.base.url", backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        ApiClient.initialize(app);
        AppsFlyerManager.getInstance().init(app);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s at most). */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent awaitStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity for the intent, as the system would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Registers a new user on the backend and stores the session as a sign-in does. */
    protected User signIn() throws Exception {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.io";
        ApiResponse<AuthResponse> reply = ApiClient.getApiService()
                .register(new RegisterRequest("Tester", email, "secret1", null)).execute().body();
        PreferenceManager.saveToken(app, reply.getData().getToken());
        PreferenceManager.saveUser(app, reply.getData().getUser());
        return reply.getData().getUser();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
