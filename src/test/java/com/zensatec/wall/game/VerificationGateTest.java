/*
 * Follows the verification gate from start to end. A promo redeem by an unverified user starts
 * VerificationRequiredActivity asking for the email only. The email screen rejects a bad code,
 * resends, accepts the latest mailed code and finishes; pausing and resuming the gate then shows
 * the email verified and enables Continue. A withdrawal error body from the backend is passed to
 * VerificationHelper, which opens the gate for the phone. The phone screen sends a code read back
 * from the FirebaseAuthStub log and accepts it, after which Continue opens Home. The last test
 * shows that bodies not asking for verification start nothing.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zensatec.wall.game.account.EmailVerificationActivity;
import com.zensatec.wall.game.account.PhoneVerificationActivity;
import com.zensatec.wall.game.account.VerificationRequiredActivity;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.WithdrawalRequest;
import com.zensatec.wall.game.fragMenu.PromoCodesFragment;
import com.zensatec.wall.game.ui.Home;
import com.zensatec.wall.game.utils.PreferenceManager;
import com.zensatec.wall.game.utils.VerificationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A 403 verification refusal opens the gate; email and phone steps are done there; Continue opens Home. */
public class VerificationGateTest extends AppTestBase {

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Reads a view's text from the activity's window decor view.
     */
    private static String shown(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Checks that the intent targets the gate, then creates, starts and resumes the gate with it.
     * The controller is returned so the test can pause and resume it later.
     */
    private ActivityController<VerificationRequiredActivity> gate(Intent intent) {
        assertEquals(VerificationRequiredActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VerificationRequiredActivity.class, intent).setup();
    }

    @Test
    public void refusalOpensGateAndBothStepsCompleteIt() throws Exception {
        User user = signIn();
        openEntry(R.id.cardPromoCodes, PromoCodesFragment.class);
        // A count of 3 shows the promo screen has loaded before the redeem.
        idleUntil(() -> shown(home, R.id.tvRemainingCount).equals("3"));
        type(home, R.id.etPromoCode, "WELCOME50");
        home.findViewById(R.id.btnRedeem).performClick();

        // Redeem is refused for the unverified email: the gate asks for the email only.
        Intent intent = awaitStarted();
        // Each extra is read with the opposite default, so an absent extra fails the check and the
        // extra must be present with the expected value.
        assertTrue(intent.getBooleanExtra("email_required", false));
        assertFalse(intent.getBooleanExtra("phone_required", true));
        assertEquals(user.getEmail(), intent.getStringExtra("email"));
        ActivityController<VerificationRequiredActivity> gate = gate(intent);
        // Continue stays disabled while a required step is unfinished.
        assertFalse(gate.get().findViewById(R.id.btnContinue).isEnabled());
        gate.get().findViewById(R.id.cardEmail).performClick();
        intent = awaitStarted();
        assertEquals(EmailVerificationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(user.getEmail(), intent.getStringExtra("email"));

        EmailVerificationActivity mail = launch(EmailVerificationActivity.class, intent);
        type(mail, R.id.verificationCodeInput, "bad-code");
        mail.findViewById(R.id.verifyButton).performClick();
        idleUntil(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        // Records the mailed code so the resend can be detected by a change in it.
        String first = backend.lastMailCode(user.getEmail());
        mail.findViewById(R.id.resendCodeButton).performClick();
        idleUntil(() -> !first.equals(backend.lastMailCode(user.getEmail())));
        type(mail, R.id.verificationCodeInput, backend.lastMailCode(user.getEmail()));
        mail.findViewById(R.id.verifyButton).performClick();
        idleUntil(mail::isFinishing);
        // A successful verify updates the stored user.
        assertTrue(PreferenceManager.getUser(app).isEmailVerified());

        // Pausing and resuming makes the gate show its status again once the email screen has
        // finished.
        gate.pause().resume();
        assertEquals(View.VISIBLE, gate.get().findViewById(R.id.ivEmailDone).getVisibility());
        assertEquals("Verified", shown(gate.get(), R.id.tvEmailStatus));
        // The email was the only required step, so Continue is now enabled.
        assertTrue(gate.get().findViewById(R.id.btnContinue).isEnabled());

        // A withdrawal is refused next for the unverified phone, as RequestGiftActivity hands it on.
        String body = ApiClient.getApiService().requestWithdrawal(new WithdrawalRequest(1, "me@pay.io"))
                .execute().errorBody().string();
        // Returns true for a body asking for verification and starts the gate from the given
        // activity.
        assertTrue(VerificationHelper.checkVerificationError(home, body));
        intent = awaitStarted();
        assertFalse(intent.getBooleanExtra("email_required", true));
        assertTrue(intent.getBooleanExtra("phone_required", false));
        gate = gate(intent);
        gate.get().findViewById(R.id.cardPhone).performClick();
        intent = awaitStarted();
        assertEquals(PhoneVerificationActivity.class.getName(), intent.getComponent().getClassName());

        PhoneVerificationActivity phone = launch(PhoneVerificationActivity.class, intent);
        type(phone, R.id.phoneNumberInput, "+15550100");
        phone.findViewById(R.id.sendCodeButton).performClick();
        idleUntil(() -> "Code sent to +15550100".equals(ShadowToast.getTextOfLatestToast()));
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("FirebaseAuthStub");
        // The last message logged by the stub is taken, and its final six characters are used as
        // the code.
        String sms = sent.get(sent.size() - 1).msg;
        type(phone, R.id.otpInput, sms.substring(sms.length() - 6));
        phone.findViewById(R.id.verifyCodeButton).performClick();
        idleUntil(phone::isFinishing);
        // The phone result is kept as a flag in preferences.
        assertTrue(PreferenceManager.isPhoneVerified(app));

        gate.pause().resume();
        assertEquals("Verified", shown(gate.get(), R.id.tvPhoneStatus));
        gate.get().findViewById(R.id.btnContinue).performClick();
        assertEquals(Home.class.getName(), awaitStarted().getComponent().getClassName());
        // Continue opens Home and finishes the gate.
        assertTrue(gate.get().isFinishing());
    }

    @Test
    public void onlyABodyAskingForVerificationOpensTheGate() {
        // A plain activity serves only as the context, so no gate screen is involved.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // JSON with success false but no verification request returns false. An HTML body that is
        // not JSON also returns false without throwing.
        assertFalse(VerificationHelper.checkVerificationError(screen, "{\"success\":false,\"message\":\"No\"}"));
        assertFalse(VerificationHelper.checkVerificationError(screen, "<html>Forbidden</html>"));
        // Neither call started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
