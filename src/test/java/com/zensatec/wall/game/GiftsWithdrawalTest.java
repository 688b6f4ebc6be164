/*
 * Walks a withdrawal from the gifts tab to the server: the test raises the sign-up bonus, verifies
 * email and phone, reloads settings, then picks the PayPal category and its first gateway, which
 * starts RequestGiftActivity with both as serializable extras. redeem relaunches that intent,
 * fills the account, optionally ticks the free withdrawal box with a point count, and taps redeem
 * until the screen finishes. The balance is then read on the server and in the stored user, and
 * ProfileFragment.updateUser, a static flag reset before each redeem, must be set again.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiService;
import com.zensatec.wall.game.api.models.GateCategory;
import com.zensatec.wall.game.api.models.Gateway;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.VerifyPhoneRequest;
import com.zensatec.wall.game.fragMenu.ProfileFragment;
import com.zensatec.wall.game.ui.RequestGiftActivity;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import backend.BackendServer;

/** Gifts tab, a category's gateways, and withdrawals of a fixed and a free amount. */
public class GiftsWithdrawalTest extends AppTestBase {

    private RequestGiftActivity redeem(Intent intent, String points) {
        RequestGiftActivity screen = launch(RequestGiftActivity.class, intent);
        EditText account = screen.findViewById(R.id.etInput);
        // PayPal asks for an email address.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, account.getInputType());
        account.setText("me@pay.io");
        if (points != null) {
            ((CheckBox) screen.findViewById(R.id.cbFreeWithdrawal)).setChecked(true);
            ((EditText) screen.findViewById(R.id.etCustomPoints)).setText(points);
        }
        // Cleared first, so the later assertTrue shows this redeem set it and not an earlier one.
        ProfileFragment.updateUser = false;
        screen.findViewById(R.id.btnRedeem).performClick();
        idleUntil(screen::isFinishing);
        return screen;
    }

    @Test
    public void gatewayRequestDeductsPoints() throws Exception {
        // A sign-up bonus that pays for the cheapest gateway.
        JsonObject seed = BackendServer.loadSeed();
        // 3000 points cover the 1000-point gateway and then a 1500-point free withdrawal.
        seed.getAsJsonObject("settings").addProperty("c_sign_up_bonus", 3000);
        restartBackend(seed);

        User user = signIn();
        openHome(R.id.nav_gifts);
        // Withdrawals need a verified email and phone.
        verifyEmail(user);
        ApiService api = ApiClient.getApiService();
        String phone = "+15550100";
        // The phone token joins fbstub, the padless URL-safe Base64 of the phone number and a uid
        // with dots, a form the backend accepts for that number.
        String token = "fbstub." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(phone.getBytes(StandardCharsets.UTF_8)) + ".uid1";
        assertTrue(api.verifyPhone(new VerifyPhoneRequest(token, phone)).execute().isSuccessful());
        // The settings are fetched again and stored so the gift screens read the current ones.
        PreferenceManager.saveSettings(app, api.getSettings().execute().body().getData());

        View category = row(shown().requireView().findViewById(R.id.rvCategories), 2, 0);
        assertEquals("PayPal", text(category, R.id.tvCategoryName));
        category.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("PayPal", text(sheet.getWindow().getDecorView(), R.id.tvCategoryTitle));
        View gateway = row(sheet.findViewById(R.id.rvGateways), 2, 0);
        assertEquals("1000", text(gateway, R.id.tvPoints));
        gateway.performClick();
        Intent intent = awaitStarted();
        assertEquals(1, ((Gateway) intent.getSerializableExtra("gateway")).getId());
        assertEquals("PayPal", ((GateCategory) intent.getSerializableExtra("category")).getName());

        redeem(intent, null);
        // 3000 less the gateway's 1000 points.
        assertEquals(2000f, backendBalance(), 0);
        assertEquals(2000f, PreferenceManager.getUser(app).getBalance(), 0);
        assertTrue(ProfileFragment.updateUser);

        redeem(intent, "1500");
        // 2000 less the 1500 typed as a free amount.
        assertEquals(500f, backendBalance(), 0);
        assertEquals(500f, PreferenceManager.getUser(app).getBalance(), 0);
        assertTrue(ProfileFragment.updateUser);
    }
}
