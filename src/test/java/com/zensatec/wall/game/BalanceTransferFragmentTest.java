/*
 * Runs the balance transfer screen against the backend with Rita registered as a second account.
 * openAndCheckRita registers her, signs in a verified user, opens the screen, waits until the fee
 * chip shows 2.50% and asks the server to check her email; openWithRecipient also waits for her
 * card to appear. preview types an amount and reads the fee line, and confirm taps transfer and
 * returns the dialog it raised. The tests cover a full transfer on both balances, an edit racing
 * the check, and the fee's rounding.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.requests.RegisterRequest;
import com.zensatec.wall.game.api.responses.AuthResponse;
import com.zensatec.wall.game.fragMenu.BalanceTransferFragment;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, recipient check, fee preview, confirm, the coins move; and the fee's rounding. */
public class BalanceTransferFragmentTest extends AppTestBase {

    private View root;
    private AuthResponse rita;

    /** Opens the screen as a verified user and asks the server to check Rita as the recipient. */
    private void openAndCheckRita() throws Exception {
        rita = ApiClient.getApiService()
                .register(new RegisterRequest("Rita", "rita@test.io", "secret1", null)).execute().body().getData();
        verifyEmail(signIn());
        root = openEntry(R.id.btnTransfer, BalanceTransferFragment.class).requireView();
        // The fee chip showing the rate means the transfer settings have loaded, so later previews
        // use it.
        idleUntil(() -> text(root, R.id.chipFee).equals("\u2715 Fee: 2.50%"));
        ((EditText) root.findViewById(R.id.etRecipient)).setText("rita@test.io");
        root.findViewById(R.id.btnCheck).performClick();
    }

    private void openWithRecipient() throws Exception {
        openAndCheckRita();
        idleUntil(() -> root.findViewById(R.id.cardRecipientInfo).getVisibility() == View.VISIBLE);
    }

    private String preview(String amount) {
        ((EditText) root.findViewById(R.id.etAmount)).setText(amount);
        TextView fee = root.findViewById(R.id.tvFeeInfo);
        // Returns "hidden" instead of stale text when the fee line is not shown, as happens for a
        // zero or unparseable amount.
        return fee.getVisibility() == View.VISIBLE ? fee.getText().toString() : "hidden";
    }

    private AlertDialog confirm() {
        root.findViewById(R.id.btnTransfer).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void transferMovesCoinsAndRefreshesStatsAndHistory() throws Exception {
        openWithRecipient();
        assertEquals("\u2191 Max: 1000.00 Coins", text(root, R.id.chipMax));
        assertEquals("\u2193 Min: 10.00 Coins", text(root, R.id.chipMin));
        // Before any transfer the daily chip may read 5 or 0/5, so both forms pass.
        assertTrue(text(root, R.id.chipDaily).matches("\u25cf Daily: (0/)?5"));
        assertEquals("Rita", text(root, R.id.tvRecipientName));
        // 40 x 2.5 / 100 = 1.00 fee, so 41.00 leaves the sender.
        assertEquals("Fee: 1.00 | Total deduction: 41.00", preview("40"));

        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView history = root.findViewById(R.id.rvHistory);
        idleUntil(() -> history.getChildCount() == 1 && text(root, R.id.tvTotalSent).equals("40.00"));
        assertEquals("To: Rita", text(history.getChildAt(0), R.id.tvTransferLabel));
        assertEquals("-40.00 Coins", text(history.getChildAt(0), R.id.tvTransferAmount));
        assertEquals("\u25cf Daily: 1/5", text(root, R.id.chipDaily));
        // The sender's 100 less the 41.00 deduction gives 59, on the server and in the stored
        // user.
        assertEquals(59f, backendBalance(), 0.001f);
        assertEquals(59f, PreferenceManager.getUser(app).getBalance(), 0.001f);
        // With Rita's token stored, backendBalance reads her balance: her own 100 plus the 40
        // sent.
        PreferenceManager.saveToken(app, rita.getToken());
        assertEquals(140f, backendBalance(), 0.001f);
    }

    /** The field edited while the check was on its way: Rita's confirmation no longer counts. */
    @Test
    public void editDuringTheCheckLeavesTheRecipientUnverified() throws Exception {
        openAndCheckRita();
        ((EditText) root.findViewById(R.id.etRecipient)).setText("rita@test.i");
        // The check button enabled again marks the check as finished, so its late reply must not
        // show Rita's card for the edited text.
        idleUntil(() -> root.findViewById(R.id.btnCheck).isEnabled());
        assertEquals(View.GONE, root.findViewById(R.id.cardRecipientInfo).getVisibility());
        preview("40");
        root.findViewById(R.id.btnTransfer).performClick();
        assertEquals("Please verify the recipient first", ShadowToast.getTextOfLatestToast());
    }

    /** amount x 2.5 / 100, to cents half up, as the server deducts it; none for no amount. */
    @Test
    public void feeIsRoundedToCentsHalfUpAsTheServerDeducts() throws Exception {
        openWithRecipient();
        // 10.10 x 0.025 = 0.2525, which rounds to 0.25; 10.20 gives 0.255, which half up makes
        // 0.26.
        assertEquals("Fee: 0.25 | Total deduction: 10.35", preview("10.10"));
        assertEquals("Fee: 0.26 | Total deduction: 10.46", preview("10.20"));
        assertEquals("Fee: 1.04 | Total deduction: 42.44", preview("41.40"));
        // 41.40 x 0.025 = 1.035 and 84.60 x 0.025 = 2.115, both exact halves that must round up.
        assertEquals("Fee: 2.12 | Total deduction: 86.72", preview("84.60"));
        assertEquals("hidden", preview("0"));
        assertEquals("hidden", preview("."));
    }
}
