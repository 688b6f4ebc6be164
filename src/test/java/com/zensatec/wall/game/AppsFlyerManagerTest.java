package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zensatec.wall.game.appsflyer.AppsFlyerManager;
import com.zensatec.wall.game.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import backend.BackendServer;

/** The splash fetches and caches the AppsFlyer config and starts the SDK; attribution goes up once after login; events are mirrored. */
public class AppsFlyerManagerTest extends AppTestBase {

    private AppsFlyerManager manager;

    /** Each test is a new process: earlier tests in this JVM have already started the singleton's SDK. */
    @Before
    public void newManager() throws Exception {
        Field instance = AppsFlyerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = AppsFlyerManager.getInstance();
        manager.init(app);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("AppsFlyerPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void configStartsSdkAndAttributionIsSentOnceAfterLogin() throws Exception {
        launch(SplashActivity.class);
        idleUntil(() -> prefs().getString("attribution_data", null) != null);
        // The splash has routed, so its own session check cannot log the user in a second time.
        awaitStarted();
        JsonObject config = BackendServer.loadSeed().getAsJsonObject("appsflyer");
        assertEquals(config.get("dev_key").getAsString(), prefs().getString("af_dev_key", null));
        assertTrue(prefs().getBoolean("af_enabled", false));
        assertTrue(manager.isSdkInitialized());

        String userid = signIn().getUserid();
        manager.onUserLoggedIn(userid);
        idleUntil(() -> prefs().getBoolean("attribution_sent", false));
        assertEquals(1, backend.appsFlyerCount(userid, "attribution"));

        manager.onUserLoggedIn(userid);
        manager.trackLogin();
        awaitReplies();
        assertEquals(1, backend.appsFlyerCount(userid, "event"));
        assertEquals(1, backend.appsFlyerCount(userid, "attribution"));
    }

    @Test
    public void disabledConfigIsCachedAndSdkStaysOff() {
        JsonObject seed = BackendServer.loadSeed();
        seed.getAsJsonObject("appsflyer").addProperty("enabled", false);
        restartBackend(seed);

        launch(SplashActivity.class);
        idleUntil(() -> prefs().contains("af_enabled"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("af_enabled", true));
        assertFalse(manager.isSdkInitialized());
        assertNull(prefs().getString("attribution_data", null));
    }
}
