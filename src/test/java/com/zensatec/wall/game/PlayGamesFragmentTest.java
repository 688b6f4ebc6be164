/*
 * Covers the play tab and the game screen. The first test signs in, opens the single listed game
 * and presses Play, then starts GamePlayActivity with the intent that the click produced. It
 * advances Robolectric's paused main looper with touches in between until the reward dialog
 * appears and the backend balance has risen. The second test calls the WebViewClient callbacks by
 * hand to show that a load error keeps the timer still. The third test checks PreferenceManager's
 * per-game, per-day attempt counts directly, writing a dated key into the "app_prefs" preferences
 * to show that another day's count is ignored.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.ui.GamePlayActivity;
import com.zensatec.wall.game.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** Active games with their daily attempts; a played game credits its bonus. */
public class PlayGamesFragmentTest extends AppTestBase {

    @Test
    public void playingAGameCreditsTheBonusAndCountsTheAttempt() throws Exception {
        // The balance is read before playing, so the final check can compare against start + 10
        // instead of a fixed number.
        float start = signIn().getBalance();
        openHome(R.id.nav_play);
        // Waits until the list has laid out a row, not just received data, because getChildAt(0)
        // below needs a bound child view.
        idleUntil(() -> home.findViewById(R.id.rvGames) != null
                && ((RecyclerView) home.findViewById(R.id.rvGames)).getChildCount() > 0);
        RecyclerView games = home.findViewById(R.id.rvGames);
        assertEquals(1, games.getAdapter().getItemCount());
        View row = games.getChildAt(0);
        assertEquals("Block Stack", text(row, R.id.tvGameName));
        // A maximum of 3 with no plays yet today gives 3 left.
        assertEquals("3 attempts left today", text(row, R.id.tvRemainingAttempts));

        row.findViewById(R.id.btnPlay).performClick();
        Intent intent = awaitStarted();
        assertEquals(GamePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("GAME_ID", -1));
        assertEquals(60, intent.getIntExtra("GAME_TIMER", 0));
        assertEquals(10.0, intent.getDoubleExtra("GAME_BONUS", 0), 0);
        // Pressing Play has already spent an attempt before the game runs: 3 allowed less 1 played
        // today leaves 2.
        assertEquals(2, PreferenceManager.getRemainingAttempts(app, 1, 3));

        GamePlayActivity game = launch(GamePlayActivity.class, intent);
        WebView web = game.findViewById(R.id.webView);
        // The shadow records the URL handed to loadUrl.
        assertEquals("https://games.example/blockstack", shadowOf(web).getLastLoadedUrl());
        // The page has loaded (the test WebView loads nothing itself).
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://games.example/blockstack");
        // The player keeps touching the game, so the inactivity pause never comes.
        for (int s = 0; s < 60; s += 10) {
            // One touch per 10-second step. Six steps cover the 60-second GAME_TIMER, so the
            // countdown runs out while touches keep arriving.
            web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // idleFor moves the paused looper's clock forward and runs the tasks that fall due,
            // which is what drives the countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        // The reward dialog is shown only after the timer ends, so the test waits for it rather
        // than reading it at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("You have earned 10.0 coins!",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Checks that the credit reached the backend and not only the dialog text. The 0.001
        // tolerance absorbs float rounding.
        assertEquals(start + 10, backendBalance(), 0.001);
    }

    /** A page that failed to load keeps the timer stopped, though the WebView then reports it finished. */
    @Test
    public void failedPageKeepsTheTimerStopped() {
        String url = "https://games.example/blockstack";
        // Only GAME_ID and GAME_URL are passed, so the test relies on the screen's own starting
        // timer text.
        GamePlayActivity game = launch(GamePlayActivity.class,
                new Intent(app, GamePlayActivity.class).putExtra("GAME_ID", 1).putExtra("GAME_URL", url));
        WebView web = game.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // The proxy answers every call with true, so a query such as isForMainFrame() reports that
        // the failure belongs to the page itself. The error argument is null.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> true), null);
        // A WebView reports the page finished even after an error. This call is the one that must
        // not start the countdown.
        client.onPageFinished(web, url);
        // Five seconds of looper time would have ticked a running timer below 01:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("01:00", text(game.getWindow().getDecorView(), R.id.tvTimer));
    }

    /** Daily attempts: unlimited when max <= 0; max less today's plays, never below 0; per game and per day. */
    @Test
    public void dailyAttempts() {
        // A maximum of 0 or below means unlimited, reported as -1.
        assertEquals(-1, PreferenceManager.getRemainingAttempts(app, 7, 0));
        assertEquals(-1, PreferenceManager.getRemainingAttempts(app, 7, -2));
        // canPlayGame returns true whenever the maximum is 0, whatever has been played.
        assertTrue(PreferenceManager.canPlayGame(app, 7, 0));

        PreferenceManager.incrementGameAttempt(app, 7);
        // One play against a maximum of 2 leaves 1.
        assertEquals(1, PreferenceManager.getRemainingAttempts(app, 7, 2));
        assertTrue(PreferenceManager.canPlayGame(app, 7, 2));
        PreferenceManager.incrementGameAttempt(app, 7);
        PreferenceManager.incrementGameAttempt(app, 7);
        // Three plays against a maximum of 2 report 0, not -1: the count is clamped at zero.
        assertEquals(0, PreferenceManager.getRemainingAttempts(app, 7, 2));
        assertFalse(PreferenceManager.canPlayGame(app, 7, 2));
        // The same three plays still allow play when the maximum is 0.
        assertTrue(PreferenceManager.canPlayGame(app, 7, 0));

        // Game 8 keeps its own count, so game 7's three plays leave its full 2.
        assertEquals(2, PreferenceManager.getRemainingAttempts(app, 8, 2));
        // Counted per day: yesterday's count is not today's, and today's play is kept under today.
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", 0);
        // Keys take the form game_attempts_<id>_<yyyy-MM-dd>. Two plays stored under yesterday's
        // key would use up a maximum of 2 if the date were ignored.
        prefs.edit().putInt("game_attempts_8_" + day(-1), 2).commit();
        assertEquals(2, PreferenceManager.getRemainingAttempts(app, 8, 2));
        PreferenceManager.incrementGameAttempt(app, 8);
        // The increment went to today's key, starting from 0 and ending at 1.
        assertEquals(1, prefs.getInt("game_attempts_8_" + day(0), 0));
        assertEquals(1, PreferenceManager.getRemainingAttempts(app, 8, 2));
    }

    /**
     * Formats the date offset whole days from now as yyyy-MM-dd with Locale.US digits, matching
     * the key format. For example, -1 subtracts 86,400,000 ms. The L suffix keeps the
     * multiplication in long arithmetic.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }
}
