/*
 * Runs a web game inside a WebView with a countdown that only ticks while the page is loaded, the
 * activity is in the foreground and the player keeps touching the page, then claims a reward over
 * the network when it reaches zero. Page-load callbacks, the touch listener, lifecycle methods and
 * an inactivity Runnable all steer the countdown through pauseTimer and resumeTimer, which share
 * remainingTimeMillis and isTimerRunning. Because a CountDownTimer cannot be paused, each resume
 * builds a new one from the stored remaining time. When the countdown finishes, isCompleted blocks
 * any further resume and claimReward posts the result, ending in a success dialog or a retryable
 * error dialog.
 */
package com.zensatec.wall.game.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.requests.GameTrackRequest;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GamePlayActivity extends AppCompatActivity {

    private WebView webView;
    private TextView tvTimer;
    private ProgressBar progressBar;
    private CardView timerCard;

    /**
     * Replaced on every start: pausing cancels it, and resuming creates a new one from
     * remainingTimeMillis.
     */
    private CountDownTimer gameTimerDown;

    // --- TIMER LOGIC ---
    private long remainingTimeMillis;
    /**
     * Tracks whether gameTimerDown is counting, so resumeTimer never starts a second timer on top
     * of a running one.
     */
    private boolean isTimerRunning = false;
    /**
     * After 15000 ms with no touch-down or move on the page, inactivityRunnable pauses the
     * countdown and asks the player to confirm.
     */
    private static final long INACTIVITY_THRESHOLD_MS = 15000; // 15 seconds
    /**
     * Bound to the main looper, so the inactivity check runs on the UI thread alongside the views
     * and the timer.
     */
    private Handler inactivityHandler = new Handler(Looper.getMainLooper());
    private Runnable inactivityRunnable;
    private AlertDialog inactivityDialog;
    /**
     * While true, neither touches nor onResume restart the countdown, so only the dialog's Resume
     * button can.
     */
    private boolean isInactivityDialogShowing = false;

    // --- DATA ---
    private int gameId;
    private String gameUrl;
    private int totalGameTimeSeconds;
    private double gameBonus;
    /**
     * Becomes true once the countdown reaches zero and is never cleared, so nothing can resume the
     * timer afterwards.
     */
    private boolean isCompleted = false;
    /**
     * True only after a main-frame load finishes without an error, and required by every path that
     * resumes the timer.
     */
    private boolean isPageLoaded = false;
    private boolean hasPageError = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play);

        // Stops the screen from sleeping during play, since the resulting onPause would pause the
        // countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
        // Intent data must be read first, because setupWebView loads gameUrl and displays
        // remainingTimeMillis.
        getIntentData();
        setupWebView();
        setupInactivityChecker();
    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        tvTimer = findViewById(R.id.tvTimer);
        progressBar = findViewById(R.id.progressBar);
        timerCard = findViewById(R.id.timerCard);
    }

    private void getIntentData() {
        // A missing id defaults to -1 and is rejected below; a missing timer defaults to 60
        // seconds and a missing bonus to 0.0.
        gameId = getIntent().getIntExtra("GAME_ID", -1);
        gameUrl = getIntent().getStringExtra("GAME_URL");
        totalGameTimeSeconds = getIntent().getIntExtra("GAME_TIMER", 60);
        gameBonus = getIntent().getDoubleExtra("GAME_BONUS", 0.0);

        // For example, a GAME_TIMER of 90 gives 90000 ms as the starting budget.
        remainingTimeMillis = TimeUnit.SECONDS.toMillis(totalGameTimeSeconds);

        if (gameId == -1 || gameUrl == null) {
            Toast.makeText(this, "Game data error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setWebChromeClient(new android.webkit.WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                isPageLoaded = false;
                hasPageError = false;
                // Every navigation, including reloads and in-page navigation, stops the clock
                // until the new page finishes.
                pauseTimer();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // The WebView also reports an error page as finished.
                if (hasPageError) return;
                isPageLoaded = true;
                if (!isCompleted) {
                    // resumeTimer starts the countdown only if it is not already running, and
                    // resetInactivityTimer arms a fresh 15-second window.
                    resumeTimer();
                    resetInactivityTimer();
                }
            }

            @Override
            public void onReceivedError(WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
                // Only main-frame failures count, so a failed image or script does not stop the
                // game.
                if (request.isForMainFrame()) {
                    isPageLoaded = false;
                    hasPageError = true;
                    pauseTimer();
                    Toast.makeText(GamePlayActivity.this, "Failed to load game. Check connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Touches on the page count as activity and restart a paused timer
        webView.setOnTouchListener((v, event) -> {
            // Only down and move events count as activity; a lone ACTION_UP does not extend the
            // window.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isPageLoaded && !isCompleted && !isInactivityDialogShowing) {
                    resetInactivityTimer();
                    if (!isTimerRunning) {
                        resumeTimer();
                    }
                }
            }
            return false; // return false so the WebView still handles the touch
        });

        webView.loadUrl(gameUrl);
        // Shows the full budget before the page loads, for example 01:30 for 90 seconds.
        updateTimerUI(remainingTimeMillis);
    }

    /**
     * Cancels any previous timer, then counts down from millisInFuture in 1-second ticks, storing
     * each tick in remainingTimeMillis so a later pause keeps the exact remaining time (for
     * example, a restart after a pause at 42300 ms counts down from 42300).
     */
    private void startTimer(long millisInFuture) {
        if (gameTimerDown != null) {
            gameTimerDown.cancel();
        }

        gameTimerDown = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTimeMillis = millisUntilFinished;
                updateTimerUI(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                remainingTimeMillis = 0;
                updateTimerUI(0);
                isTimerRunning = false;
                // Zero is reached only by running time out, so the reward claim starts here.
                onGameCompleted();
            }
        }.start();

        isTimerRunning = true;
        // Green marks a running countdown; pauseTimer switches it to grey.
        timerCard.setCardBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
        resetInactivityTimer();
    }

    private void pauseTimer() {
        if (gameTimerDown != null) {
            gameTimerDown.cancel();
        }
        isTimerRunning = false;
        timerCard.setCardBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        // Disarms the inactivity check as well, so it cannot fire on an already paused timer.
        inactivityHandler.removeCallbacks(inactivityRunnable);
    }

    private void resumeTimer() {
        // A countdown starts only if none is running, the game is not finished and the page is
        // loaded.
        if (!isTimerRunning && !isCompleted && isPageLoaded) {
            startTimer(remainingTimeMillis);
        }
    }

    private void updateTimerUI(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Seconds are what is left after removing whole minutes, with truncation: 75400 ms gives 1
        // minute and 75 − 60 = 15 seconds, so the label shows "01:15".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        tvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
    }

    private void setupInactivityChecker() {
        inactivityRunnable = () -> {
            // Rechecks the state when it fires, because the timer may have been paused or
            // completed after the Runnable was posted.
            if (isTimerRunning && !isCompleted) {
                pauseTimer();
                showInactivityDialog();
            }
        };
    }

    private void resetInactivityTimer() {
        inactivityHandler.removeCallbacks(inactivityRunnable);
        // The window is not re-armed while the dialog is open or after completion, so the check
        // cannot fire twice.
        if (!isCompleted && !isInactivityDialogShowing) {
            inactivityHandler.postDelayed(inactivityRunnable, INACTIVITY_THRESHOLD_MS);
        }
    }

    private void showInactivityDialog() {
        // Skips a second dialog, or any dialog while the activity is closing.
        if (isInactivityDialogShowing || isFinishing()) return;

        isInactivityDialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you still playing?");
        builder.setMessage("The timer has been paused due to inactivity. Tap Resume to continue earning.");
        // Not cancelable, so the dialog closes only through Resume or Exit and
        // isInactivityDialogShowing is always handled.
        builder.setCancelable(false);

        builder.setPositiveButton("Resume", (dialog, which) -> {
            // The flag is cleared first because resetInactivityTimer will not re-arm while it is
            // still true.
            isInactivityDialogShowing = false;
            resumeTimer();
            resetInactivityTimer();
        });

        builder.setNegativeButton("Exit", (dialog, which) -> finish());

        inactivityDialog = builder.create();
        inactivityDialog.show();
    }

    private void onGameCompleted() {
        // Stopping the timer and the inactivity check before setting the flag leaves nothing
        // running that could act after completion.
        pauseTimer(); // Cancel everything first
        isCompleted = true;
        inactivityHandler.removeCallbacks(inactivityRunnable);
        
        // Call API
        claimReward();
    }

    // --- API INTEGRATION ---

    private void claimReward() {
        Toast.makeText(this, "Claiming Reward...", Toast.LENGTH_SHORT).show();

        // source = "game_reward"
        GameTrackRequest request = new GameTrackRequest(gameId, gameBonus, "game_reward");

        // Sends gameId, gameBonus and the source tag; Retrofit's enqueue delivers the callback on
        // the Android main thread, so the dialogs can be shown directly.
        ApiClient.getApiService().trackGame(request).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                // A claim succeeds only with an HTTP 2xx status, a non-null body and the body's
                // own success flag.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    showSuccessDialog();
                } else {
                    String msg = "Failed to claim reward. Try again?";
                    showErrorDialog(msg, true);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                String msg = "Network error while claiming: " + t.getMessage();
                showErrorDialog(msg, true);
            }
        });
    }

    private void showSuccessDialog() {
        // The response can arrive after the player has left, so no dialog is shown on a finishing
        // activity.
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setTitle("Congratulations!")
                .setMessage("You have earned " + gameBonus + " coins!")
                .setPositiveButton("OK", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private void showErrorDialog(String message, boolean allowRetry) {
        if (isFinishing()) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setNegativeButton("Close", (dialog, which) -> finish());

        if (allowRetry) {
            // Retry sends the same request again through claimReward, while Close only finishes
            // the activity.
            builder.setPositiveButton("Retry", (dialog, which) -> claimReward());
        }
        
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the countdown, so time only passes while the game is visible.
        if (isTimerRunning) pauseTimer();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same conditions as the touch listener, so returning during the inactivity
        // dialog waits for the Resume button.
        if (isPageLoaded && !isCompleted && !isInactivityDialogShowing) {
            resumeTimer();
        }
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer and the pending check so that neither fires on a destroyed activity.
        if (gameTimerDown != null) gameTimerDown.cancel();
        inactivityHandler.removeCallbacks(inactivityRunnable);
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During play, back asks for confirmation before leaving; after completion, it exits at
        // once.
        if (!isCompleted) {
            new AlertDialog.Builder(this)
                .setTitle("Exit Game?")
                .setMessage("If you exit now, you will lose your reward progress.")
                .setPositiveButton("Exit", (dialog, which) -> super.onBackPressed())
                .setNegativeButton("Keep Playing", null)
                .show();
        } else {
            super.onBackPressed();
        }
    }
}
