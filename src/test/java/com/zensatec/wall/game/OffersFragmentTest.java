/*
 * Opens the offers tab for a signed-in user and reads the offerwall list through its view rows.
 * chip taps a filter chip, runs the main looper for 200 ms and collects the names shown, returning
 * an empty list when the list is hidden; tap clicks every row with the given name. The first test
 * checks the seeded filters and what each kind of wall opens: a web view activity with a filled
 * URL, a browser after a confirm dialog, or a toast. The second edits the seeded walls to check
 * the filter rule.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.ui.OfferwallWebViewActivity;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The offerwall list, its filter chips, and the three kinds of wall. */
public class OffersFragmentTest extends AppTestBase {

    private RecyclerView list() {
        return home.findViewById(R.id.rvOfferwalls);
    }

    private User openOffers() throws Exception {
        User user = signIn();
        openHome(R.id.nav_offers);
        idleUntil(() -> list() != null && list().getChildCount() > 0);
        return user;
    }

    /** Taps the chip and returns the names the list then shows. */
    private List<String> chip(int id) {
        home.findViewById(id).performClick();
        // 200 ms of main looper time lets the filtered list settle before its children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<String> names = new ArrayList<>();
        // A hidden list counts as no matches, so an empty filter result compares equal to an empty
        // list.
        if (list().getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(text(list().getChildAt(i), R.id.tvOfferwallName));
        }
        return names;
    }

    private void tap(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // There is no break, so every row with the name is clicked.
            if (name.equals(text(list().getChildAt(i), R.id.tvOfferwallName))) list().getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chipsFilterAndEachKindOfWallOpens() throws Exception {
        User user = openOffers();
        assertEquals(List.of("Web Wall", "SDK Wall"), chip(R.id.chipOffers));
        assertEquals(List.of("Survey Site", "SDK Wall"), chip(R.id.chipSurveys));
        assertEquals(List.of("Web Wall"), chip(R.id.chipHot));
        assertEquals(List.of("Web Wall", "Survey Site", "SDK Wall"), chip(R.id.chipAll));
        String device = PreferenceManager.getDeviceId(app);

        tap("Web Wall");
        Intent web = awaitStarted();
        // The wall URL carries the user id, country, device id and IP, in that order.
        String url = "https://walls.example/wall?uid=" + user.getUserid() + "&country=" + user.getCountry()
                + "&device=" + device + "&ip=" + user.getIp();
        assertEquals(OfferwallWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("extra_url"));
        assertEquals("Web Wall", web.getStringExtra("extra_title"));
        assertEquals("webwall", web.getStringExtra("extra_net_slug"));

        tap("Survey Site");
        // The survey site starts nothing until the dialog's positive button is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://surveys.example/start?user_id=" + user.getUserid() + "&email="
                + user.getEmail() + "&gaid=" + device), browser.getData());

        tap("SDK Wall");
        assertEquals("SDK Offerwall: SDK Wall\nSlug: sdkwall", ShadowToast.getTextOfLatestToast());

        // The web wall's recorded intent is launched by hand to check the URL the WebView loads
        // and the page title.
        OfferwallWebViewActivity page = launch(OfferwallWebViewActivity.class, web);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Web Wall", text(page.getWindow().getDecorView(), R.id.tvPageTitle));
    }

    /** The filter rule: type matched in any case, "both" under Offers and Surveys, untyped only under All, Hot by flag. */
    @Test
    public void filterRuleIgnoresCaseAndUncheckingReturnsToAll() throws Exception {
        JsonObject seed = BackendServer.loadSeed();
        JsonArray walls = seed.getAsJsonArray("offerwalls");
        // With wall 0 typed OFFER and already hot, wall 1 Both and made hot, and wall 2 untyped,
        // Offers and Hot give walls 0 and 1, Surveys gives only wall 1, and SDK Wall appears only
        // under All.
        walls.get(0).getAsJsonObject().addProperty("offer_or_survey", "OFFER");
        walls.get(1).getAsJsonObject().addProperty("offer_or_survey", "Both");
        walls.get(1).getAsJsonObject().addProperty("hot_offer", 1);
        walls.get(2).getAsJsonObject().remove("offer_or_survey");
        restartBackend(seed);

        openOffers();
        assertEquals(List.of("Web Wall", "Survey Site"), chip(R.id.chipOffers));
        assertEquals(List.of("Survey Site"), chip(R.id.chipSurveys));
        assertEquals(List.of("Web Wall", "Survey Site"), chip(R.id.chipHot));
        // Tapping Hot a second time unchecks it, and the list returns to all three walls.
        assertEquals(List.of("Web Wall", "Survey Site", "SDK Wall"), chip(R.id.chipHot));
    }
}
