/*
 * Drives the video-ads screen end to end under Robolectric. It signs in, opens the ad list from
 * home and taps a row's watch button. It then checks which ad activity home starts for a result,
 * launches that activity with the same intent and hands its result back to home. The row texts,
 * the reward dialog, the home totals, the stored user and backendBalance() are then compared with
 * the coins the four networks pay together. A second test spends one network's daily views through
 * ApiService after the list has loaded. A third runs two ad activities on their own to check how
 * they behave when closed or stopped early.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vungle.ads.VungleAds;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiService;
import com.zensatec.wall.game.api.requests.CompleteAdViewRequest;
import com.zensatec.wall.game.api.requests.StartAdViewRequest;
import com.zensatec.wall.game.fragMenu.VideoAdsFragment;
import com.zensatec.wall.game.utils.PreferenceManager;
import com.zensatec.wall.game.videoads.AdmobActivity;
import com.zensatec.wall.game.videoads.ChartboostActivity;
import com.zensatec.wall.game.videoads.UnityadsActivity;
import com.zensatec.wall.game.videoads.VungleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Rewarded video ads through each network's ad activity; the daily limit. */
public class VideoAdsFragmentTest extends AppTestBase {

    /**
     * Waits until the list has laid out at least one row, since the rows are not there yet right
     * after the fragment is shown.
     */
    private RecyclerView openVideoAds() {
        openHome(R.id.nav_home);
        RecyclerView list = tapTo(R.id.goto_watch_ads, VideoAdsFragment.class).requireView()
                .findViewById(R.id.rvAdNetworks);
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void eachNetworkRewardsAndTheViewIsCredited() throws Exception {
        // The starting balance is kept so that later checks can compare against start + 15, the
        // coins the four views add up to.
        float start = signIn().getBalance();
        RecyclerView list = openVideoAds();
        // The order must match the rows: tapping row i is expected to start screens.get(i).
        List<Class<?>> screens = List.of(AdmobActivity.class, UnityadsActivity.class, VungleActivity.class,
                ChartboostActivity.class);
        for (int i = 0; i < 4; i++) {
            // Each network's row must show no views used yet out of five before its button is
            // tapped.
            assertEquals("0 / 5", text(row(list, 4, i), R.id.tvViewsProgress));
            row(list, 4, i).findViewById(R.id.btnWatchAd).performClick();
            // The ad screen is started for a result, so the test waits on home's queue of
            // activities started for a result.
            idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
            Intent ad = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(screens.get(i).getName(), ad.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<Activity>) screens.get(i), ad);
            // The screen finishes by itself once the ad is over, and it sets result code 100 on
            // the way out.
            idleUntil(screen::isFinishing);
            assertEquals(100, shadowOf(screen).getResultCode());

            // Robolectric does not route the launched screen's result to home, so it is handed
            // over here with the same code 100 and no data.
            shadowOf(home).receiveResult(ad, 100, null);
            // The loop index is copied because the lambda below needs an effectively final
            // variable.
            int position = i;
            // The row changes only after the view is credited. With a limit of five, one completed
            // view gives "1 / 5" and 5 - 1 = 4 remaining.
            idleUntil(() -> "1 / 5".equals(text(row(list, 4, position), R.id.tvViewsProgress)));
            assertEquals("4", text(row(list, 4, i), R.id.tvRemainingViews));
        }
        // Only the latest reward dialog is checked. Its balance argument is start + 15 with two
        // decimals, so a start of 100 gives "115.00".
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ad_reward_dialog_message, 3, String.format("%.2f", start + 15)),
                ((TextView) reward.findViewById(android.R.id.message)).getText().toString());
        // Today's coins and total views on home must cover all four views, 15 coins in all.
        idleUntil(() -> "15".equals(text(home.getWindow().getDecorView(), R.id.tvTodayCoins)));
        assertEquals("4", text(home.getWindow().getDecorView(), R.id.tvTotalViews));
        // The locally stored user and the server must both hold the new balance, within a
        // thousandth to allow for float rounding.
        assertEquals(start + 15, PreferenceManager.getUser(app).getBalance(), 0.001);
        assertEquals(start + 15, backendBalance(), 0.001);
    }

    @Test
    public void noViewsLeftShowsTheLimitDialog() throws Exception {
        signIn();
        RecyclerView list = openVideoAds();
        // Today's five AdMob views are used up elsewhere after the list was loaded.
        ApiService api = ApiClient.getApiService();
        for (int i = 0; i < 5; i++) {
            // Each start-view returns a view id, and completing that id counts one view. Five
            // rounds therefore reach the daily limit of five.
            int view = api.startAdView(new StartAdViewRequest(1)).execute().body().getData().getViewId();
            api.completeAdView(new CompleteAdViewRequest(view)).execute();
        }
        // The row still offers a view because the list was loaded before the views were spent, so
        // the tap must end in the limit dialog instead.
        row(list, 4, 0).findViewById(R.id.btnWatchAd).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(home.getString(R.string.ad_limit_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No ad screen may be started once the limit is reached.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /**
     * Chartboost's screen closed during its one-second wait starts no ad; Vungle's screen, stopped
     * while the ad plays in the network's own screen, still takes the reward and closes.
     */
    @Test
    public void adScreensFollowTheirOwnLifecycle() throws Exception {
        // The screen gets its user and app extras directly, without going through the fragment.
        Intent chartboost = new Intent(app, ChartboostActivity.class).putExtra("user", "1")
                .putExtra("chartboost_app_id", "a").putExtra("chartboost_app_signature", "s");
        // The whole lifecycle runs at once, so the screen is destroyed before its one-second wait
        // ends.
        Robolectric.buildActivity(ChartboostActivity.class, chartboost).setup().pause().stop().destroy();
        // Two seconds of main-looper time carry past that wait, and no toast may appear
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());

        // A new process: the SDK is not up yet, so the load waits for its start.
        Field initialized = VungleAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Intent vungle = new Intent(app, VungleActivity.class).putExtra("user", "1")
                .putExtra("vungle_app_id", "a").putExtra("vungle_placement_id", "p");
        ActivityController<VungleActivity> screen = Robolectric.buildActivity(VungleActivity.class, vungle).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Tasks run one at a time so the loop stops as soon as the loading dialog closes, before
        // later queued work runs. Calling idle() here would run straight on.
        while (loading.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Stopping the screen at this point must not cancel the reward: once the queue drains, the
        // screen has finished with result 100.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(100, shadowOf(screen.get()).getResultCode());
    }
}
