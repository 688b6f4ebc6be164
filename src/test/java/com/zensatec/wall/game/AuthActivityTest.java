/*
 * Exercises the sign-in screen end to end against the backend: signInWith launches a fresh
 * AuthActivity, fills email and password and taps sign in, while the first test switches to
 * sign-up before filling the form. Success is judged by Home being the next started activity and
 * by the user and token stored through PreferenceManager. The failure tests create an account with
 * signIn, clear the stored session so the screen starts signed out, then check that no token was
 * stored.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zensatec.wall.game.account.AuthActivity;
import com.zensatec.wall.game.ui.Home;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, then sign in; an empty field; a wrong password. */
public class AuthActivityTest extends AppTestBase {

    /**
     * Replaced on each launch, so type and the view lookups always act on the most recent screen.
     */
    private AuthActivity auth;

    private void type(int id, String value) {
        ((EditText) auth.findViewById(id)).setText(value);
    }

    private void signInWith(String email, String password) {
        auth = launch(AuthActivity.class);
        type(R.id.login_EmailInput, email);
        type(R.id.login_PasswordInput, password);
        auth.findViewById(R.id.btnSign).performClick();
    }

    @Test
    public void signUpThenSignInOpenHome() {
        auth = launch(AuthActivity.class);
        auth.findViewById(R.id.btn_go_SignUp).performClick();
        type(R.id.login_UsernameInput, "Ann");
        type(R.id.login_EmailInput, "ann@test.io");
        type(R.id.login_PasswordInput, "secret1");
        auth.findViewById(R.id.btnSignUp).performClick();
        assertEquals(Home.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(auth.isFinishing());
        assertEquals("Ann", PreferenceManager.getUser(app).getName());

        // Clearing the stored session makes the second half a real sign-in rather than a reuse of
        // the sign-up token.
        PreferenceManager.clear(app);
        signInWith("ann@test.io", "secret1");
        assertEquals(Home.class.getName(), awaitStarted().getComponent().getClassName());
        assertNotNull(PreferenceManager.getToken(app));
        assertEquals("ann@test.io", PreferenceManager.getUser(app).getEmail());
    }

    @Test
    public void emptyFieldSetsErrorAndSendsNothing() throws Exception {
        String email = signIn().getEmail();
        PreferenceManager.clear(app);
        signInWith(email, "");
        // Only the main looper is run, which is enough for the screen's own field check to set the
        // error.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) auth.findViewById(R.id.login_PasswordInput)).getError());
        // Every request shows the loading dialog first.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(PreferenceManager.hasToken(app));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        String email = signIn().getEmail();
        PreferenceManager.clear(app);
        signInWith(email, "wrong-password");
        // Waits for the toast, since its text comes from the server's reply.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.hasToken(app));
    }
}
