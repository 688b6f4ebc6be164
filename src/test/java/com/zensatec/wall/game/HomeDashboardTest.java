/*
 * Drives the home tab of a signed-in user. The first test reads the balance and a custom offer
 * cell, then opens each linked screen with tapTo and returns with back, which taps that screen's
 * own back button and waits for HomeFragment to be shown with a view. The second test taps offers
 * to raise the details sheet, a child fragment tagged OfferDetails that sheet waits for, and
 * checks awards, bonus, total, events, devices and the start link.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zensatec.wall.game.fragMenu.CustomOffersAllFragment;
import com.zensatec.wall.game.fragMenu.HomeFragment;
import com.zensatec.wall.game.fragMenu.NotificationFragment;
import com.zensatec.wall.game.fragMenu.OffersFragment;
import com.zensatec.wall.game.fragMenu.VideoAdsFragment;

import org.junit.Test;

/** The home dashboard and custom offer details. */
public class HomeDashboardTest extends AppTestBase {

    /** The opened screen's own back button returns to the home tab. */
    private void back() {
        shown().requireView().findViewById(R.id.btnBack).performClick();
        // The home view must exist again before the next tapTo looks for its link.
        idleUntil(() -> shown() instanceof HomeFragment && shown().getView() != null);
    }

    @Test
    public void dashboardShowsBalanceOffersAndOpensItsScreens() throws Exception {
        signIn();
        openHome(R.id.nav_home);
        View view = shown().requireView();
        assertEquals("100.00", text(view, R.id.coin_balance));
        View cell = row(view.findViewById(R.id.rvCustomOffers), 3, 2);
        assertEquals("Stream Trial", text(cell, R.id.tvCustomOfferName));
        assertEquals("500", text(cell, R.id.tvCustomOfferBonus));

        tapTo(R.id.goto_watch_ads, VideoAdsFragment.class);
        back();
        CustomOffersAllFragment all = tapTo(R.id.tvViewAllOffers, CustomOffersAllFragment.class);
        assertEquals("Shopping Survey", text(row(all.requireView().findViewById(R.id.rvAllCustomOffers), 3, 1), R.id.tvCustomOfferName));
        back();
        tapTo(R.id.imageNotification, NotificationFragment.class);
        back();
        tapTo(R.id.goto_offers, OffersFragment.class);
        // Going to offers from the dashboard also selects its bottom bar tab.
        assertEquals(R.id.nav_offers, ((BottomNavigationView) home.findViewById(R.id.bottomBar)).getSelectedItemId());
    }

    @Test
    public void offerTapShowsDetailsAndStartOpensUrl() throws Exception {
        signIn();
        openHome(R.id.nav_home);
        row(shown().requireView().findViewById(R.id.rvCustomOffers), 3, 0).performClick();
        View sheet = sheet(shown());
        assertEquals("200 Coins", text(sheet, R.id.tvOfferDetailAwards));
        assertEquals("+15%", text(sheet, R.id.tvOfferDetailBonus));
        // 200 awards plus 15% of 200 gives the 230 total.
        assertEquals("230 Coins", text(sheet, R.id.tvOfferDetailTotal));
        assertEquals(2, ((LinearLayout) sheet.findViewById(R.id.layoutEventsContainer)).getChildCount());
        // Only the end of the first device line is checked, so its label may vary.
        assertTrue(((TextView) ((LinearLayout) sheet.findViewById(R.id.layoutDevicesContainer)).getChildAt(0)).getText().toString().endsWith("android"));
        sheet.findViewById(R.id.btnStartOffer).performClick();
        Intent start = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, start.getAction());
        assertEquals("https://offers.example/puzzle", start.getDataString());

        CustomOffersAllFragment all = tapTo(R.id.tvViewAllOffers, CustomOffersAllFragment.class);
        row(all.requireView().findViewById(R.id.rvAllCustomOffers), 3, 1).performClick();
        sheet = sheet(all);
        assertEquals("80 Coins", text(sheet, R.id.tvOfferDetailAwards));
        assertEquals("+7.50%", text(sheet, R.id.tvOfferDetailBonus));
        // 80 plus 7.5% of 80 is 86, shown bare because it is whole, while the bonus keeps two
        // decimals.
        assertEquals("86 Coins", text(sheet, R.id.tvOfferDetailTotal));
    }

    /**
     * Waits until the tagged child fragment exists and has its view, since fragment transactions
     * complete later on the main looper.
     */
    private View sheet(Fragment host) {
        idleUntil(() -> host.getChildFragmentManager().findFragmentByTag("OfferDetails") != null
                && host.getChildFragmentManager().findFragmentByTag("OfferDetails").getView() != null);
        return host.getChildFragmentManager().findFragmentByTag("OfferDetails").requireView();
    }
}
