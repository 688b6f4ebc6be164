/*
 * Signs in, opens the profile tab and checks the shown name, email and two-decimal balance. After
 * a promo redeem raises the backend balance, the test sets the static ProfileFragment.updateUser
 * flag and switches tabs away and back so the fragment reloads; it then expects the new balance
 * and the flag cleared. Each entry on the profile is then tapped and popped back in turn. Finally
 * the privacy and terms entries must start LegalWebViewActivity with a URL on the test backend's
 * host.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.PromoCodeRedeemRequest;
import com.zensatec.wall.game.fragMenu.BalanceTransferFragment;
import com.zensatec.wall.game.fragMenu.NotificationFragment;
import com.zensatec.wall.game.fragMenu.ProfileFragment;
import com.zensatec.wall.game.fragMenu.PromoCodesFragment;
import com.zensatec.wall.game.fragMenu.ReferralFragment;
import com.zensatec.wall.game.fragMenu.SupportFragment;
import com.zensatec.wall.game.ui.LegalWebViewActivity;

import org.junit.Test;

/** Name, email and balance, re-read when updateUser is raised; each entry opens its screen. */
public class ProfileTest extends AppTestBase {

    /**
     * Taps a legal entry and checks the started intent: the target is LegalWebViewActivity, the
     * "url" extra has the backend's authority (host and port) and the given path, and the "title"
     * extra equals the given string resource.
     */
    private void legal(int id, String path, int title) {
        shown().requireView().findViewById(id).performClick();
        Intent intent = awaitStarted();
        assertEquals(LegalWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra("url"));
        assertEquals(Uri.parse(backend.baseUrl()).getAuthority(), url.getAuthority());
        assertEquals(path, url.getPath());
        assertEquals(app.getString(title), intent.getStringExtra("title"));
    }

    @Test
    public void profileShowsUserAndOpensEntries() throws Exception {
        User user = signIn();
        openHome(R.id.nav_profile);
        View view = shown().requireView();
        assertEquals("Tester", text(view, R.id.txtWelcome));
        assertEquals(user.getEmail(), text(view, R.id.txtEmail));
        // A newly signed-in user shows 100 formatted with two decimals.
        assertEquals("100.00", text(view, R.id.txtBalance));

        // Verifies the email first, because the redeem below goes straight to the API and must
        // succeed for the balance to reach 150.
        verifyEmail(user);
        ApiClient.getApiService().redeemPromoCode(new PromoCodeRedeemRequest("WELCOME50")).execute();
        // The fragment reads this static flag when it is shown again; the test expects it reset to
        // false once the reload has happened.
        ProfileFragment.updateUser = true;
        BottomNavigationView bar = home.findViewById(R.id.bottomBar);
        // Switching to another tab and back makes the profile fragment show anew, which is when
        // the flag is read.
        bar.setSelectedItemId(R.id.nav_home);
        bar.setSelectedItemId(R.id.nav_profile);
        // 100 plus the 50 from WELCOME50 gives 150.00.
        idleUntil(() -> shown() instanceof ProfileFragment && shown().getView() != null
                && text(shown().getView(), R.id.txtBalance).equals("150.00"));
        assertFalse(ProfileFragment.updateUser);

        Class<?>[] screens = {ReferralFragment.class, PromoCodesFragment.class, BalanceTransferFragment.class,
                SupportFragment.class, NotificationFragment.class};
        // Parallel arrays: tapping entries[i] must open screens[i].
        int[] entries = {R.id.cardInviteFriends, R.id.cardPromoCodes, R.id.btnTransfer, R.id.cardSupport, R.id.cardNotification};
        for (int i = 0; i < entries.length; i++) {
            tapTo(entries[i], screens[i].asSubclass(Fragment.class));
            // Returns to the profile before the next tap, since every entry is found on the
            // profile's view.
            home.getSupportFragmentManager().popBackStack();
            idleUntil(() -> shown() instanceof ProfileFragment && shown().getView() != null);
        }
        legal(R.id.cardPrivacy, "/privacy", R.string.privacy_policy);
        legal(R.id.cardTerms, "/terms", R.string.terms);
    }
}
