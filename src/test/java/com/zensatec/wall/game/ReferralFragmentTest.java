/*
 * Registers a second account whose referral code the signed-in user then applies. The first test
 * shows the user's own code and copies it to the clipboard. It checks that the own code is refused
 * on the field, even in lowercase, without reaching the backend. It then applies the other
 * account's code and checks the referred layout, the stored user and the toast count, and finally
 * switches the token to read the owner's balance. The second test applies the code twice, leaving
 * the screen either at once or after the reply re-enables the button, and checks the stored user
 * still records the referrer.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.RegisterRequest;
import com.zensatec.wall.game.api.responses.AuthResponse;
import com.zensatec.wall.game.fragMenu.ReferralFragment;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Own code shown and copied; own code refused locally; another user's code recorded and rewarded. */
public class ReferralFragmentTest extends AppTestBase {

    @Test
    public void copyRefuseOwnThenApplyFriendsCode() throws Exception {
        // Registered with a null referral code; this account owns the code applied later.
        AuthResponse owner = ApiClient.getApiService()
                .register(new RegisterRequest("Olga", "olga@test.io", "secret1", null)).execute().body().getData();
        User user = signIn();
        View root = openEntry(R.id.cardInviteFriends, ReferralFragment.class).requireView();
        assertEquals(user.getReferralCode(), text(root, R.id.tv_my_referral_code));

        root.findViewById(R.id.btn_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getReferralCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        EditText code = root.findViewById(R.id.et_referral_code);
        // The lowercased own code is still caught, so the comparison ignores case.
        code.setText(user.getReferralCode().toLowerCase());
        root.findViewById(R.id.btn_submit_referral).performClick();
        assertEquals("You cannot use your own referral code", code.getError().toString());
        // After a local refusal the button stays enabled, because no request is running.
        assertTrue(root.findViewById(R.id.btn_submit_referral).isEnabled());
        // The backend has no referredWith value, which confirms that nothing was sent.
        assertNull(ApiClient.getApiService().getCurrentUser().execute().body().getData().getReferredWith());

        // Clears the error left by the refusal before the next try.
        code.setError(null);
        code.setText(owner.getUser().getReferralCode());
        root.findViewById(R.id.btn_submit_referral).performClick();
        idleUntil(() -> root.findViewById(R.id.layout_already_referred).getVisibility() == View.VISIBLE);
        assertEquals("Referred by: Olga", text(root, R.id.tv_referred_by));
        assertEquals(View.GONE, root.findViewById(R.id.layout_input_referral).getVisibility());
        assertEquals(owner.getUser().getReferralCode(), PreferenceManager.getUser(app).getReferredWith());
        // Exactly two toasts have been shown over the whole test so far.
        assertEquals(2, ShadowToast.shownToastCount());

        // Switching the stored token makes backendBalance read the owner's account, which is
        // expected to hold 150 with the referral reward included.
        PreferenceManager.saveToken(app, owner.getToken());
        assertEquals(150f, backendBalance(), 0.001f);
    }

    /** The user leaves while the code is on its way, then while the user is reloaded after it. */
    @Test
    public void leavingWhileApplyingIsQuietAndKeepsTheReloadedUser() throws Exception {
        AuthResponse owner = ApiClient.getApiService()
                .register(new RegisterRequest("Olga", "olga@test.io", "secret1", null)).execute().body().getData();
        // With true the screen is left right after the tap. With false the test first waits for
        // the reply to re-enable the button, so it leaves while the user reload that follows is
        // still pending.
        for (boolean leaveAtOnce : new boolean[] {true, false}) {
            signIn();
            View root = openEntry(R.id.cardInviteFriends, ReferralFragment.class).requireView();
            ((EditText) root.findViewById(R.id.et_referral_code)).setText(owner.getUser().getReferralCode());
            root.findViewById(R.id.btn_submit_referral).performClick();
            if (!leaveAtOnce) {
                awaitReplies();
                // runOneTask runs one main-looper task at a time, so the loop stops as soon as the
                // button is enabled, before later queued tasks run.
                while (!root.findViewById(R.id.btn_submit_referral).isEnabled()) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            home.getSupportFragmentManager().popBackStackImmediate();
            awaitReplies();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After both passes the stored user still carries the owner's code.
        assertEquals(owner.getUser().getReferralCode(), PreferenceManager.getUser(app).getReferredWith());
    }
}
