/*
 * Launches SplashActivity and takes the first activity it starts to check its routing. Without a
 * stored token it goes to sign-in. With a valid token it goes to Home after refetching the user.
 * An unknown token is cleared and the app goes to sign-in. The update screen appears only for a
 * forced update with a higher version code. The error screen appears when the seed lacks settings
 * or there is no active network. Backend answers are changed by editing the loaded seed JSON and
 * restarting the backend before launch.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.zensatec.wall.game.account.AuthActivity;
import com.zensatec.wall.game.ui.AppUpdateActivity;
import com.zensatec.wall.game.ui.DialogError;
import com.zensatec.wall.game.ui.Home;
import com.zensatec.wall.game.ui.SplashActivity;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;

import backend.BackendServer;

/** The splash routes by network, update check, settings and the stored session. */
public class SplashActivityTest extends AppTestBase {

    /**
     * Used by every test: checks that the logo animation is visible, then returns the next started
     * intent.
     */
    private Intent route() {
        SplashActivity splash = launch(SplashActivity.class);
        LottieAnimationView logo = splash.findViewById(R.id.img_logo_dialog);
        assertEquals(View.VISIBLE, logo.getVisibility());
        return awaitStarted();
    }

    @Test
    public void withoutTokenOpensSignInAndSavesSettings() {
        Intent next = route();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // Settings are fetched and stored even when the route is sign-in.
        assertNotNull(PreferenceManager.getSettings(app));
    }

    @Test
    public void withTokenReadsUserAndOpensHome() throws Exception {
        String userid = signIn().getUserid();
        // Clearing the stored user means the matching userid below can only come from the splash
        // reading it from the backend.
        PreferenceManager.saveUser(app, null);
        Intent next = route();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(userid, PreferenceManager.getUser(app).getUserid());
    }

    @Test
    public void unknownTokenClearsSessionKeepsSettingsAndOpensSignIn() {
        // The backend has no account for this token.
        PreferenceManager.saveToken(app, "not-a-token");
        Intent next = route();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferenceManager.hasToken(app));
        assertNotNull(PreferenceManager.getSettings(app));
    }

    @Test
    public void forcedNewerUpdateOpensUpdateScreen() {
        JsonObject seed = BackendServer.loadSeed();
        JsonObject update = seed.getAsJsonObject("app_update");
        update.addProperty("force_app_update", true);
        // Version code 2 must be newer than the app's own. The next test keeps the seed's version
        // and shows that force alone does not divert.
        update.addProperty("app_version_code", 2);
        restartBackend(seed);
        Intent next = route();
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        // The seed's update URL is handed on as the update_url extra.
        assertEquals(update.get("app_update_url").getAsString(), next.getStringExtra("update_url"));
    }

    @Test
    public void forcedUpdateToSameVersionDoesNotDivert() {
        JsonObject seed = BackendServer.loadSeed();
        seed.getAsJsonObject("app_update").addProperty("force_app_update", true);
        restartBackend(seed);
        assertEquals(AuthActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void missingSettingsOpenErrorScreen() {
        JsonObject seed = BackendServer.loadSeed();
        // Removing the settings key leaves the splash with no settings to store.
        seed.remove("settings");
        restartBackend(seed);
        assertEquals(DialogError.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void noNetworkOpensErrorScreen() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the splash sees no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(DialogError.class.getName(), route().getComponent().getClassName());
    }
}
