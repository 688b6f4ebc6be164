package com.zensatec.wall.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.RegisterRequest;
import com.zensatec.wall.game.api.requests.VerifyEmailRequest;
import com.zensatec.wall.game.api.responses.AuthResponse;
import com.zensatec.wall.game.appsflyer.AppsFlyerManager;
import com.zensatec.wall.game.ui.Home;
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
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Starts the backend replacement for each test and points the app at it, as SplashActivity does at
 * start; helpers wait on the main looper for the app's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;
    protected Home home;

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

    /** Replaces the backend with one serving the given seed. */
    protected void restartBackend(JsonObject seed) {
        backend.stop();
        backend = BackendServer.start(0, seed);
        System.setProperty("api.base.url", backend.baseUrl());
        ApiClient.initialize(app);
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

    /**
     * Waits, without running the main looper, until no request is in flight: their replies then
     * wait in the looper's queue for the app's callbacks.
     */
    protected void awaitReplies() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10_000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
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

    /** Marks the user's email verified on the backend with the mailed code. */
    protected void verifyEmail(User user) throws Exception {
        ApiClient.getApiService()
                .verifyEmail(new VerifyEmailRequest(user.getEmail(), backend.lastMailCode(user.getEmail()))).execute();
    }

    /** The balance the backend holds for the signed-in user. */
    protected float backendBalance() throws Exception {
        return ApiClient.getApiService().getCurrentUser().execute().body().getData().getBalance();
    }

    /** Opens Home (after signIn()) and taps a bottom bar tab. */
    protected void openHome(int itemId) {
        home = launch(Home.class);
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in Home's container. */
    protected Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a view of the shown fragment and waits until the container shows the given screen. */
    protected <T extends Fragment> T tapTo(int id, Class<T> screen) {
        shown().requireView().findViewById(id).performClick();
        idleUntil(() -> screen.isInstance(shown()) && shown().getView() != null);
        return screen.cast(shown());
    }

    /** Opens a profile entry as the user does: Home, the profile tab, then the entry's card. */
    protected <T extends Fragment> T openEntry(int entryId, Class<T> screen) {
        openHome(R.id.nav_profile);
        return tapTo(entryId, screen);
    }

    /** Waits until the list holds that many rows, lays it out and returns the row at pos. */
    protected View row(RecyclerView list, int count, int pos) {
        idleUntil(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
