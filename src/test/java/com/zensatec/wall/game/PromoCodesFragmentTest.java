/*
 * Drives the promo code screen for a verified user. It checks the initial counters and empty
 * history, an unknown code rejected with a toast, and a lowercase code accepted, credited and
 * listed. It then checks the cooldown: the button is disabled, a countdown is shown, and a direct
 * API redeem is refused by the backend with HTTP 429. The second test leaves the screen while a
 * redeem is in flight and checks that the late reply, arriving with no fragment, still leaves the
 * backend credited and raises nothing.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.PromoCodeRedeemRequest;
import com.zensatec.wall.game.fragMenu.PromoCodesFragment;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Status and limits, a bad code, a redeem that credits the balance, then the cooldown. */
public class PromoCodesFragmentTest extends AppTestBase {

    @Test
    public void redeemCreditsBalanceThenCooldownApplies() throws Exception {
        User user = signIn();
        // Verification is needed first; an unverified redeem opens the verification gate instead,
        // as VerificationGateTest shows.
        verifyEmail(user);
        View root = openEntry(R.id.cardPromoCodes, PromoCodesFragment.class).requireView();
        // The ready label contains a line break.
        idleUntil(() -> text(root, R.id.tvStatusLabel).equals("Ready to\nRedeem"));
        assertEquals("3", text(root, R.id.tvRemainingCount));
        assertEquals("3", text(root, R.id.tvMaxCount));
        assertEquals("Max Per Day", text(root, R.id.tvPeriodLabel));
        // With no redeems yet, the empty-history layout is shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutEmpty).getVisibility());

        EditText code = root.findViewById(R.id.etPromoCode);
        code.setText("NOSUCHCODE");
        root.findViewById(R.id.btnRedeem).performClick();
        idleUntil(() -> "Invalid promo code".equals(ShadowToast.getTextOfLatestToast()));

        // Lowercase input is accepted and listed below as WELCOME50, so case does not matter.
        code.setText("welcome50");
        root.findViewById(R.id.btnRedeem).performClick();
        // "Wait..." marks the cooldown that follows a successful redeem.
        idleUntil(() -> text(root, R.id.tvStatusLabel).equals("Wait..."));
        assertEquals(150f, backendBalance(), 0.001f);
        // The stored local user is updated as well as the backend.
        assertEquals(150f, PreferenceManager.getUser(app).getBalance(), 0.001f);
        // 3 allowed per day less 1 redeemed leaves 2.
        assertEquals("2", text(root, R.id.tvRemainingCount));
        RecyclerView history = root.findViewById(R.id.rvHistory);
        idleUntil(() -> history.getChildCount() == 1);
        assertEquals("WELCOME50", text(history.getChildAt(0), R.id.tvPromoCode));
        assertEquals("+50.00", text(history.getChildAt(0), R.id.tvValue));

        assertFalse(root.findViewById(R.id.btnRedeem).isEnabled());
        idleUntil(() -> text(root, R.id.tvCooldown).startsWith("Please wait 00:"));
        // Calls the API directly, past the disabled button, to show that the server enforces the
        // cooldown itself: it answers 429 and the balance stays at 150.
        assertEquals(429, ApiClient.getApiService()
                .redeemPromoCode(new PromoCodeRedeemRequest("BONUS25")).execute().code());
        assertEquals(150f, backendBalance(), 0.001f);
    }

    /** The user leaves while the redeem is on its way; the reply finds the screen gone. */
    @Test
    public void leavingDuringARedeemIsQuiet() throws Exception {
        verifyEmail(signIn());
        View root = openEntry(R.id.cardPromoCodes, PromoCodesFragment.class).requireView();
        idleUntil(() -> text(root, R.id.tvStatusLabel).equals("Ready to\nRedeem"));
        ((EditText) root.findViewById(R.id.etPromoCode)).setText("welcome50");
        root.findViewById(R.id.btnRedeem).performClick();
        // popBackStackImmediate removes the fragment before the reply is handled.
        home.getSupportFragmentManager().popBackStackImmediate();
        // Waits for the backend replies, then runs the queued main-thread callbacks, which now
        // find no view.
        awaitReplies();
        shadowOf(Looper.getMainLooper()).idle();
        // The redeem still took effect on the server.
        assertEquals(150f, backendBalance(), 0.001f);
    }
}
