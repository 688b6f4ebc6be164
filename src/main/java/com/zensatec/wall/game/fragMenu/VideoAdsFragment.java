/*
 * Shows the ad networks the user can watch rewarded video ads from, along with their ad-viewing
 * totals, and runs a three-step flow when a row is tapped. First a start request to the server
 * returns a view id. Then the activity matching the network's slug is launched with its
 * configuration ids as extras. Finally, the activity's result either completes the view on the
 * server, which credits coins and updates the cached balance and the row, or reports the view as
 * failed. The fields currentViewId, currentNetwork and isStartingView carry the view across these
 * asynchronous callbacks, and each callback that touches views first checks isAdded.
 */
package com.zensatec.wall.game.fragMenu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.AdNetworkAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.AdNetwork;
import com.zensatec.wall.game.api.models.AdStats;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.CompleteAdViewRequest;
import com.zensatec.wall.game.api.requests.StartAdViewRequest;
import com.zensatec.wall.game.api.responses.CompleteAdViewResponse;
import com.zensatec.wall.game.api.responses.StartAdViewResponse;
import com.zensatec.wall.game.utils.PreferenceManager;
import com.zensatec.wall.game.videoads.AdmobActivity;
import com.zensatec.wall.game.videoads.ChartboostActivity;
import com.zensatec.wall.game.videoads.UnityadsActivity;
import com.zensatec.wall.game.videoads.VungleActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoAdsFragment extends Fragment implements AdNetworkAdapter.OnAdNetworkClickListener {

    private static final String TAG = "VideoAdsFragment";

    private RecyclerView rvAdNetworks;
    private ProgressBar progressBar;
    private LinearLayout layoutEmpty;
    /**
     * These four text views are filled only by fetchAdStats, and only when a stats request
     * succeeds with data.
     */
    private TextView tvTotalCoins, tvTotalViews, tvTodayViews, tvTodayCoins;

    private AdNetworkAdapter adapter;
    /**
     * The adapter receives this same list object in setupRecyclerView. fetchAdNetworks refreshes
     * the rows by clearing and refilling it in place, then notifying the adapter. Assigning a new
     * list to this field would leave the adapter showing the old one.
     */
    private List<AdNetwork> adNetworks = new ArrayList<>();
    /**
     * Holds the server's id for the view in progress, from the start response until the activity
     * result is handled. -1 means no view, and every reader treats zero or below the same way, so
     * the complete and fail requests are skipped.
     */
    private int currentViewId = -1;
    /**
     * Used after completion only to find which row to update. It is cleared together with
     * currentViewId.
     */
    private AdNetwork currentNetwork = null;
    /** Set while a start request is on its way, so a second tap cannot start a second view. */
    private boolean isStartingView = false;

    /**
     * Created in onCreate and used by launchAdActivity. Its callback is the only path into
     * handleAdRewarded and handleAdFailed.
     */
    private ActivityResultLauncher<Intent> adActivityLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate because AndroidX requires activity-result callbacks to
        // be registered before the fragment is created. Registering later, for example in a click
        // handler, throws.
        adActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int code = result.getResultCode();
                    Log.d(TAG, "Ad activity returned with resultCode=" + code + " (REWARDED=100, FAILED=101, CANCELED=0)");
                    // Success is judged against AdmobActivity's reward constant whichever of the
                    // four activities was launched. Any other result code, including a plain
                    // cancel from the back button, is treated as a failed view.
                    if (code == AdmobActivity.RESULT_AD_REWARDED) {
                        handleAdRewarded();
                    } else {
                        Log.w(TAG, "Ad NOT rewarded, calling handleAdFailed. resultCode=" + code);
                        handleAdFailed();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews must fill the view fields first, because setupRecyclerView and both fetch
        // callbacks use them. The two requests then run side by side, and either may finish first.
        View view = inflater.inflate(R.layout.fragment_video_ads, container, false);
        initViews(view);
        setupRecyclerView();
        fetchAdNetworks();
        fetchAdStats();

        return view;
    }

    private void initViews(View view) {
        rvAdNetworks = view.findViewById(R.id.rvAdNetworks);
        progressBar = view.findViewById(R.id.progressBar);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);

        tvTotalCoins = view.findViewById(R.id.tvTotalCoins);
        tvTotalViews = view.findViewById(R.id.tvTotalViews);
        tvTodayViews = view.findViewById(R.id.tvTodayViews);
        tvTodayCoins = view.findViewById(R.id.tvTodayCoins);

        // Back only pops the parent manager's back stack. When that stack is empty the tap does
        // nothing.
        view.findViewById(R.id.btnBack).setOnClickListener(v -> {
             if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                 getParentFragmentManager().popBackStack();
             }
        });
    }

    private void setupRecyclerView() {
        // Passing this fragment as the listener sends every row's watch tap to onWatchAdClick.
        adapter = new AdNetworkAdapter(requireContext(), adNetworks, this);
        rvAdNetworks.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvAdNetworks.setAdapter(adapter);
        // Nested scrolling is turned off so the list does not scroll on its own when it sits
        // inside another scrolling parent.
        rvAdNetworks.setNestedScrollingEnabled(false);
    }

    private void fetchAdNetworks() {
        // While loading, only the progress bar shows. Every outcome below hides it and shows
        // exactly one of the list or the empty layout.
        progressBar.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        rvAdNetworks.setVisibility(View.GONE);

        ApiClient.getApiService().getAdNetworks().enqueue(new Callback<ApiResponse<List<AdNetwork>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<AdNetwork>>> call,
                                   Response<ApiResponse<List<AdNetwork>>> response) {
                // The response can arrive after the fragment has been detached. Returning here
                // avoids touching views and calling requireContext on a fragment that is no longer
                // added.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null
                        && response.body().isSuccess()) {
                    List<AdNetwork> networks = response.body().getData();
                    Log.d(TAG, "API returned " + (networks != null ? networks.size() : 0) + " ad networks");
                    // A successful response whose list is null or empty is shown the same way as a
                    // failed request, with the empty layout.
                    if (networks != null && !networks.isEmpty()) {
                        adNetworks.clear();
                        adNetworks.addAll(networks);
                        adapter.notifyDataSetChanged();
                        rvAdNetworks.setVisibility(View.VISIBLE);
                        layoutEmpty.setVisibility(View.GONE);
                        for (AdNetwork n : networks) {
                            Log.d(TAG, "Network: " + n.getName() + " | slug=" + n.getSlug() + " | coins=" + n.getVideoCoins() + " | limit=" + n.getVideoLimit() + " | canWatch=" + n.isCanWatch());
                        }
                    } else {
                        rvAdNetworks.setVisibility(View.GONE);
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    rvAdNetworks.setVisibility(View.GONE);
                    layoutEmpty.setVisibility(View.VISIBLE);
                    Log.e(TAG, "Failed to load ad networks");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<AdNetwork>>> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                rvAdNetworks.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.VISIBLE);
                Log.e(TAG, "Error fetching ad networks: " + t.getMessage());
            }
        });
    }

    private void fetchAdStats() {
        ApiClient.getApiService().getAdStats().enqueue(new Callback<ApiResponse<AdStats>>() {
            @Override
            public void onResponse(Call<ApiResponse<AdStats>> call,
                                   Response<ApiResponse<AdStats>> response) {
                // Stats are written only when the call succeeds with data. After any failure the
                // text views keep their previous values. onFailure only logs, so it needs no
                // isAdded guard.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null
                        && response.body().isSuccess()) {
                    AdStats stats = response.body().getData();
                    if (stats != null) {
                        tvTotalCoins.setText(String.valueOf(stats.getTotalCoinsEarned()));
                        tvTotalViews.setText(String.valueOf(stats.getTotalViews()));
                        tvTodayViews.setText(String.valueOf(stats.getTodayViews()));
                        tvTodayCoins.setText(String.valueOf(stats.getTodayCoins()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AdStats>> call, Throwable t) {
                Log.e(TAG, "Error fetching ad stats: " + t.getMessage());
            }
        });
    }

    // ===== Adapter Callback =====

    @Override
    public void onWatchAdClick(AdNetwork network) {
        // A network flagged as not watchable shows the limit dialog without any server call. When
        // a completion leaves zero remaining views, handleAdRewarded clears this flag for the row,
        // so the next tap ends here.
        if (!network.isCanWatch()) {
            showDailyLimitDialog();
            return;
        }

        // A tap while a start request is pending is dropped silently. Both callbacks of
        // startAdView clear the flag again.
        if (isStartingView) return;

        currentNetwork = network;
        // الخطوة 1: بدء عرض الإعلان في السيرفر
        isStartingView = true;
        startAdView(network);
    }

    // ===== مراحل عرض الإعلان =====

    /**
     * الخطوة 1: إرسال طلب بدء عرض الإعلان للسيرفر
     */
    private void startAdView(AdNetwork network) {
        ApiClient.getApiService().startAdView(new StartAdViewRequest(network.getId()))
                .enqueue(new Callback<ApiResponse<StartAdViewResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<StartAdViewResponse>> call,
                                           Response<ApiResponse<StartAdViewResponse>> response) {
                        // The flag is reset before the isAdded check, so a response that arrives
                        // while the fragment is detached still unblocks later taps on this
                        // instance.
                        isStartingView = false;
                        if (!isAdded()) return;

                        if (response.isSuccessful() && response.body() != null
                                && response.body().isSuccess()) {
                            StartAdViewResponse data = response.body().getData();
                            // A successful response with null data does nothing: no activity is
                            // launched, no message is shown, and currentViewId stays as it was.
                            if (data != null) {
                                currentViewId = data.getViewId();
                                // الخطوة 2: فتح Activity الإعلان
                                launchAdActivity(network);
                            }
                        } else {
                            // The message is picked from the first of these that exists: the
                            // "message" field of a JSON error body, then the message of the parsed
                            // body, then this default. A non-2xx status puts the content in
                            // errorBody, so the first branch applies. A 2xx reply whose success
                            // flag is false has no errorBody, so the body's message applies. A
                            // read or JSON error keeps whatever was picked so far.
                            String message = getString(R.string.ad_error_start_view);
                            try {
                                if (response.errorBody() != null) {
                                    String errorBody = response.errorBody().string();
                                    org.json.JSONObject errorJson = new org.json.JSONObject(errorBody);
                                    if (errorJson.has("message")) {
                                        message = errorJson.getString("message");
                                    }
                                } else if (response.body() != null && response.body().getMessage() != null) {
                                    message = response.body().getMessage();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error parsing response", e);
                            }

                            // An HTTP 429 always shows the limit dialog and ignores the parsed
                            // message. Every other failure shows that message as a long toast.
                            if (response.code() == 429) {
                                showDailyLimitDialog();
                            } else {
                                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<StartAdViewResponse>> call, Throwable t) {
                        isStartingView = false;
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(),
                                getString(R.string.ad_error_network),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * الخطوة 2: فتح Activity الإعلان المناسب
     */
    private void launchAdActivity(AdNetwork network) {
        String slug = network.getSlug();
        // The cached user supplies the id sent as the "user" extra to whichever ad activity is
        // launched.
        User user = PreferenceManager.getUser(requireContext());
        if (user == null) {
            Toast.makeText(requireContext(), getString(R.string.ad_error_user_not_found), Toast.LENGTH_SHORT).show();
            // The server has already opened this view.
            failAdView();
            return;
        }
        String userId = user.getUserid();
        // The coin amount goes into the intent as a String extra, not an int.
        String videoCoins = String.valueOf(network.getVideoCoins());

        Intent intent;
        // The slug selects both the activity and the extra keys it receives. Every branch passes
        // the user id and video_coins, plus ids read with getDataId. An unrecognized slug shows a
        // toast and reports the open view as failed instead of launching anything.
        switch (slug) {
            case "unityads":
                intent = new Intent(requireContext(), UnityadsActivity.class);
                intent.putExtra("user", userId);
                intent.putExtra("game_id", network.getDataId("game_id"));
                intent.putExtra("reward_ad_id", network.getDataId("reward_ad_id"));
                intent.putExtra("video_coins", videoCoins);
                break;
            case "chartboost":
                intent = new Intent(requireContext(), ChartboostActivity.class);
                intent.putExtra("user", userId);
                intent.putExtra("chartboost_app_id", network.getDataId("chartboost_app_id"));
                // The signature is first looked up under its prefixed key, with a fallback to the
                // shorter key only when that lookup returns null. The placement id below follows
                // the same pattern. An empty string is not null, so it is used as it is.
                String appSignature = network.getDataId("chartboost_app_signature");
                if (appSignature == null) {
                    appSignature = network.getDataId("app_signature");
                }
                intent.putExtra("chartboost_app_signature", appSignature);
                intent.putExtra("video_coins", videoCoins);
                break;
            case "vungle":
                intent = new Intent(requireContext(), VungleActivity.class);
                intent.putExtra("user", userId);
                intent.putExtra("vungle_app_id", network.getDataId("vungle_app_id"));
                String placementId = network.getDataId("vungle_placement_id");
                if (placementId == null) {
                    placementId = network.getDataId("placement");
                }
                intent.putExtra("vungle_placement_id", placementId);
                intent.putExtra("video_coins", videoCoins);
                break;
            case "admob":
                intent = new Intent(requireContext(), AdmobActivity.class);
                intent.putExtra("user", userId);
                intent.putExtra("admob_app_id", network.getDataId("admob_app_id"));
                intent.putExtra("video_reward_id", network.getDataId("video_reward_id"));
                intent.putExtra("video_coins", videoCoins);
                break;
            default:
                Toast.makeText(requireContext(), getString(R.string.ad_error_unsupported_network, slug), Toast.LENGTH_SHORT).show();
                failAdView();
                return;
        }

        Log.d(TAG, "Launching ad activity for: " + slug);
        // Execution reaches this line only when one of the branches built an intent. The result
        // arrives in the callback registered in onCreate.
        adActivityLauncher.launch(intent);
    }

    /**
     * الخطوة 3: إعلام السيرفر بنجاح مشاهدة الإعلان
     */
    private void handleAdRewarded() {
        Log.d(TAG, "handleAdRewarded called, currentViewId=" + currentViewId);
        // Fields are not saved in the instance state bundle. If the fragment is recreated while
        // the ad activity is open, the result reaches a new instance whose id is -1, and the
        // reward request is skipped.
        if (currentViewId <= 0) {
            Log.e(TAG, "currentViewId is invalid: " + currentViewId);
            return;
        }

        ApiClient.getApiService().completeAdView(new CompleteAdViewRequest(currentViewId))
                .enqueue(new Callback<ApiResponse<CompleteAdViewResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<CompleteAdViewResponse>> call,
                                           Response<ApiResponse<CompleteAdViewResponse>> response) {
                        if (!isAdded()) return;
                        Log.d(TAG, "completeAdView response code: " + response.code());
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isSuccess()) {
                            CompleteAdViewResponse result = response.body().getData();
                            if (result != null) {
                                Log.d(TAG, "Reward success! coins=" + result.getCoinsEarned() + ", balance=" + result.getNewBalance());
                                // تحديث الرصيد محلياً
                                User user = PreferenceManager.getUser(requireContext());
                                if (user != null) {
                                    user.setBalance(result.getNewBalance());
                                    PreferenceManager.saveUser(requireContext(), user);
                                }

                                // تحديث عداد المشاهدات محلياً
                                if (currentNetwork != null) {
                                    // The last argument becomes the row's watch flag. For example,
                                    // 3 remaining views gives true, while 0 gives false and leads
                                    // the next tap to the limit dialog.
                                    adapter.updateNetworkViews(
                                            currentNetwork.getId(),
                                            result.getViewsToday(),
                                            result.getRemainingViews(),
                                            result.getRemainingViews() > 0
                                    );
                                }

                                // عرض رسالة التهنئة
                                showRewardDialog(result.getCoinsEarned(), result.getNewBalance());
                            }

                            // تحديث الإحصائيات
                            fetchAdStats();
                        } else {
                            // Error messages are picked with the same order as in startAdView: the
                            // error body's JSON "message", then the body's message, then this
                            // default.
                            String errorMsg = getString(R.string.ad_error_reward);
                            try {
                                if (response.errorBody() != null) {
                                    String errorBody = response.errorBody().string();
                                    Log.e(TAG, "completeAdView error body: " + errorBody);
                                    org.json.JSONObject errorJson = new org.json.JSONObject(errorBody);
                                    if (errorJson.has("message")) {
                                        errorMsg = errorJson.getString("message");
                                    }
                                } else if (response.body() != null && response.body().getMessage() != null) {
                                    errorMsg = response.body().getMessage();
                                    Log.e(TAG, "completeAdView body message: " + errorMsg);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error parsing completeAdView response", e);
                            }
                            Log.e(TAG, "completeAdView FAILED: code=" + response.code() + ", msg=" + errorMsg);
                            Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }

                        // Both fields are cleared after success and after a server error, ending
                        // the view. If the fragment was detached, the early return above leaves
                        // them unchanged.
                        currentViewId = -1;
                        currentNetwork = null;
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<CompleteAdViewResponse>> call, Throwable t) {
                        if (!isAdded()) return;
                        Log.e(TAG, "completeAdView network FAILURE: " + t.getMessage(), t);
                        Toast.makeText(requireContext(),
                                getString(R.string.ad_error_network),
                                Toast.LENGTH_LONG).show();
                        // After a network failure the view is dropped locally. No fail request is
                        // sent for it.
                        currentViewId = -1;
                        currentNetwork = null;
                    }
                });
    }

    /**
     * إلغاء عرض الإعلان (فشل أو إغلاق)
     */
    private void handleAdFailed() {
        // failAdView reads currentViewId, so it has to run before the reset below. Swapping the
        // order would skip the report, because the guard in failAdView would see -1.
        failAdView();
        currentViewId = -1;
        currentNetwork = null;
    }

    private void failAdView() {
        // Nothing is sent when no view is open. The report is fire-and-forget: both callbacks only
        // log, so they touch no views and need no isAdded check. The request body reuses
        // CompleteAdViewRequest, carrying only the view id.
        if (currentViewId <= 0) return;

        ApiClient.getApiService().failAdView(new CompleteAdViewRequest(currentViewId))
                .enqueue(new Callback<ApiResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Object>> call,
                                           Response<ApiResponse<Object>> response) {
                        Log.d(TAG, "Ad view failure reported");
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                        Log.e(TAG, "Failed to report ad view failure: " + t.getMessage());
                    }
                });
    }

    // ===== عرض الحوارات =====

    private void showRewardDialog(int coinsEarned, float newBalance) {
        if (!isAdded()) return;

        // The balance is formatted with two decimals in the default locale, so 12.5 becomes
        // "12.50", or "12,50" where the locale uses a decimal comma. The coin count goes in as an
        // int argument of the string resource.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.ad_reward_dialog_title))
                .setMessage(getString(R.string.ad_reward_dialog_message, coinsEarned,
                        String.format("%.2f", newBalance)))
                .setPositiveButton(getString(R.string.ad_reward_dialog_ok), null)
                .setCancelable(true)
                .show();
    }

    private void showDailyLimitDialog() {
        // The guard matters because this dialog is also shown from the startAdView callback, which
        // can run after the fragment has been detached.
        if (!isAdded()) return;

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.ad_limit_dialog_title))
                .setMessage(getString(R.string.ad_limit_dialog_message))
                .setPositiveButton(getString(R.string.ad_limit_dialog_ok), null)
                .setCancelable(true)
                .show();
    }

    @Override
    public void onResume() {
        // Stats are refreshed on every resume, including the return from an ad activity. On first
        // display this runs in addition to the request made in onCreateView.
        super.onResume();
        // تحديث الإحصائيات عند العودة
        fetchAdStats();
    }
}
