/*
 * Loads the offerwall list from the server, narrows it with a row of filter chips, and opens a
 * tapped entry either as a web page or through an SDK hook. onCreateView binds the views, builds
 * the adapter over filteredOfferwalls, wires the chips and starts the fetch. The fetch callback
 * fills allOfferwalls, and applyFilter copies the matching subset into the same list instance the
 * adapter holds. Web entries get user data substituted into their URL, then open either in an
 * in-app WebView or, after a confirmation dialog, in an external browser. Each resume downloads
 * the user again and saves it through PreferenceManager, which is where the URL substitution reads
 * it from.
 */
package com.zensatec.wall.game.fragMenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.adapters.OfferwallsAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.ApiResponse;
import com.zensatec.wall.game.api.models.Offerwall;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.ui.OfferwallWebViewActivity;
import com.zensatec.wall.game.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment to display all available offerwalls (both web and SDK)
 * Handles offerwall selection and provides extension points for SDK implementations
 */
public class OffersFragment extends Fragment implements OfferwallsAdapter.OnOfferwallClickListener {

    private static final String TAG = "OffersFragment";

    private RecyclerView rvOfferwalls;
    private ProgressBar progressBar;
    private LinearLayout emptyStateLayout;
    private ChipGroup chipGroup;
    private Chip chipAll, chipOffers, chipSurveys, chipHot;

    private OfferwallsAdapter adapter;
    /**
     * Holds the last successful server result unchanged, so switching chips can re-filter without
     * another request.
     */
    private List<Offerwall> allOfferwalls = new ArrayList<>();
    /**
     * This list is passed to the adapter in setupRecyclerView, so it must be cleared and refilled
     * in place rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<Offerwall> filteredOfferwalls = new ArrayList<>();
    /**
     * Holds one of "all", "offer", "survey" or "hot". It starts at "all", is set by the chip
     * listener and is read by applyFilter.
     */
    private String currentFilter = "all";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        // The views must be bound before the next two steps and the fetch use them. The fetch is
        // asynchronous, and its callback reaches applyFilter, which needs the adapter created
        // here.
        initViews(view);
        setupRecyclerView();
        setupFilterChips();

        fetchOfferwalls();

        return view;
    }

    private void initViews(View view) {
        rvOfferwalls = view.findViewById(R.id.rvOfferwalls);
        progressBar = view.findViewById(R.id.progressBar);
        emptyStateLayout = view.findViewById(R.id.emptyStateLayout);
        chipGroup = view.findViewById(R.id.chipGroup);
        chipAll = view.findViewById(R.id.chipAll);
        chipOffers = view.findViewById(R.id.chipOffers);
        chipSurveys = view.findViewById(R.id.chipSurveys);
        chipHot = view.findViewById(R.id.chipHot);
    }

    private void setupRecyclerView() {
        rvOfferwalls.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets filteredOfferwalls itself, not a copy, plus this fragment as its click
        // listener, which routes taps to onOfferwallClick.
        adapter = new OfferwallsAdapter(getContext(), filteredOfferwalls, this);
        rvOfferwalls.setAdapter(adapter);
    }

    private void setupFilterChips() {
        chipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // An empty set means the user unchecked the selected chip. Re-checking chipAll
            // restores a selection instead of leaving none.
            if (checkedIds.isEmpty()) {
                chipAll.setChecked(true);
                return;
            }

            // Only the first checked id is read. An id matching none of the four chips keeps the
            // previous filter, but the filter is still re-applied.
            int checkedId = checkedIds.get(0);
            if (checkedId == R.id.chipAll) {
                currentFilter = "all";
            } else if (checkedId == R.id.chipOffers) {
                currentFilter = "offer";
            } else if (checkedId == R.id.chipSurveys) {
                currentFilter = "survey";
            } else if (checkedId == R.id.chipHot) {
                currentFilter = "hot";
            }

            applyFilter();
        });
    }

    private void applyFilter() {
        // The list is rebuilt from scratch on each call. For example, with entries typed "offer",
        // "Survey" and "both", the "survey" filter keeps the second and third, because the
        // comparison ignores case and "both" counts for either category.
        filteredOfferwalls.clear();

        for (Offerwall offerwall : allOfferwalls) {
            switch (currentFilter) {
                case "all":
                    filteredOfferwalls.add(offerwall);
                    break;
                case "offer":
                    // The literal is the receiver of equalsIgnoreCase, so a null category simply
                    // fails the test instead of throwing.
                    if ("offer".equalsIgnoreCase(offerwall.getOfferOrSurvey()) ||
                            "both".equalsIgnoreCase(offerwall.getOfferOrSurvey())) {
                        filteredOfferwalls.add(offerwall);
                    }
                    break;
                case "survey":
                    if ("survey".equalsIgnoreCase(offerwall.getOfferOrSurvey()) ||
                            "both".equalsIgnoreCase(offerwall.getOfferOrSurvey())) {
                        filteredOfferwalls.add(offerwall);
                    }
                    break;
                case "hot":
                    if (offerwall.isHot()) {
                        filteredOfferwalls.add(offerwall);
                    }
                    break;
            }
        }

        // The whole list may have changed, so the adapter is told to redraw everything, and then
        // the empty state is matched to the new size.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Exactly one of the two is visible: the empty layout when nothing passed the filter,
        // otherwise the list.
        if (filteredOfferwalls.isEmpty()) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            rvOfferwalls.setVisibility(View.GONE);
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            rvOfferwalls.setVisibility(View.VISIBLE);
        }
    }

    private void fetchOfferwalls() {
        // The spinner shows and the empty layout hides while the request runs. Both callbacks hide
        // the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        emptyStateLayout.setVisibility(View.GONE);

        ApiClient.getApiService().getOfferwalls().enqueue(new Callback<ApiResponse<List<Offerwall>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Offerwall>>> call,
                                   Response<ApiResponse<List<Offerwall>>> response) {
                // A null context means the fragment is no longer attached, so the callback returns
                // before touching views or showing a toast.
                if (getContext() == null) return;

                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    // A load counts only with an HTTP success, a body, the API success flag and
                    // non-null data. Otherwise allOfferwalls keeps its old contents, and the empty
                    // layout shows only if filteredOfferwalls is already empty, as on a first
                    // load.
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        allOfferwalls.clear();
                        allOfferwalls.addAll(response.body().getData());

                        applyFilter();
                    } else {
                        Log.d(TAG, "Failed to load offerwalls: " + response.body().getMessage());
                        Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        updateEmptyState();
                    }
                } else {
                    Toast.makeText(getContext(), "Failed to load offerwalls", Toast.LENGTH_SHORT).show();
                    updateEmptyState();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Offerwall>>> call, Throwable t) {
                if (getContext() == null) return;

                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error fetching offerwalls", t);
                updateEmptyState();
            }
        });
    }

    /**
     * Handle offerwall click based on type (web or sdk)
     */
    @Override
    public void onOfferwallClick(Offerwall offerwall) {
        // An entry that is neither web nor SDK does nothing when tapped.
        if (offerwall.isWeb()) {
            handleWebOfferwall(offerwall);
        } else if (offerwall.isSdk()) {
            handleSdkOfferwall(offerwall);
        }
    }

    /**
     * Handle web offerwall click - open in WebView or external browser
     */
    private void handleWebOfferwall(Offerwall offerwall) {
        // The URL is filled in before the internal/external branch, so both paths receive the same
        // URL.
        String filteredUrl = filterUrlMacros(offerwall.getNetUrl());
        String netSlug = offerwall.getNetSlug();

        Log.d(TAG, "Opening Web Offerwall: " + offerwall.getNetName());
        Log.d(TAG, "Filtered URL: " + filteredUrl);
        Log.d(TAG, "Net Slug: " + netSlug);

        if (offerwall.isInternal()) {
            // Open in internal WebView with net_slug
            openInternalWebView(filteredUrl, offerwall.getNetName(), netSlug);
        } else {
            // Show dialog to open in external browser
            showExternalBrowserDialog(filteredUrl, offerwall.getNetName(), netSlug);
        }
    }

    /**
     * Handle SDK offerwall click - prepare parameters and call method
     */
    private void handleSdkOfferwall(Offerwall offerwall) {
        String netSlug = offerwall.getNetSlug();
        String netAppIds = offerwall.getNetAppIds();

        Log.d(TAG, "Opening SDK Offerwall: " + offerwall.getNetName());
        Log.d(TAG, "Net Slug: " + netSlug);
        Log.d(TAG, "Net App IDs: " + netAppIds);

        // Parse net_app_ids JSON
        HashMap<String, String> sdkParams = parseNetAppIds(netAppIds);

        // An empty map covers a null or empty net_app_ids, malformed JSON and an empty JSON
        // object. In each case the SDK hook is not called.
        if (sdkParams.isEmpty()) {
            Toast.makeText(getContext(), "SDK configuration not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // Log all SDK parameters
        for (Map.Entry<String, String> entry : sdkParams.entrySet()) {
            Log.d(TAG, "SDK Param: " + entry.getKey() + " = " + entry.getValue());
        }

        // Call the override method for SDK implementations
        onSdkOfferwallSelected(netSlug, sdkParams, offerwall);
    }

    /**
     * Extension point for SDK implementations; by default only shows a toast.
     * netSlug - network/offerwall slug
     * sdkParams - SDK parameters parsed from net_app_ids
     * offerwall - full offerwall object for reference
     */
    protected void onSdkOfferwallSelected(String netSlug, HashMap<String, String> sdkParams, Offerwall offerwall) {
        // This default shows only a toast and ignores sdkParams. A subclass overrides this method
        // to start an actual SDK.
        Toast.makeText(getContext(),
                "SDK Offerwall: " + offerwall.getNetName() + "\nSlug: " + netSlug,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Parse net_app_ids JSON into HashMap
     */
    private HashMap<String, String> parseNetAppIds(String netAppIds) {
        // A fresh map is returned on every path, empty rather than null on failure, so the caller
        // needs only an isEmpty check.
        HashMap<String, String> params = new HashMap<>();

        if (netAppIds == null || netAppIds.isEmpty()) {
            return params;
        }

        try {
            JSONObject json = new JSONObject(netAppIds);
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text. For example,
                // {"app_id":123,"key":"x"} gives "123" and "x".
                String value = json.optString(key, "");
                params.put(key, value);
            }
        } catch (JSONException e) {
            // Malformed input fails in the JSONObject constructor before any key is added, so the
            // map comes back empty.
            Log.e(TAG, "Error parsing net_app_ids JSON: " + e.getMessage());
        }

        return params;
    }

    /**
     * Filter macros in URL with actual user data, each value URL-encoded ("@" may stay, as a
     * query allows it)
     */
    private String filterUrlMacros(String url) {
        // A null or empty URL is returned as is.
        if (url == null || url.isEmpty()) {
            return url;
        }

        // This reads the user cached by refreshUserData. Without a cached user, the URL comes back
        // with its placeholders untouched.
        User user = PreferenceManager.getUser(getContext());
        if (user == null) {
            Log.w(TAG, "User data not available for URL filtering");
            return url;
        }

        // Each placeholder is replaced at every occurrence, and only when its value is non-null; a
        // null value leaves its placeholder in place. For example, "?u={userid}&c={country}" with
        // user id "a b" and country "US" becomes "?u=a%20b&c=US".
        String filteredUrl = url;

        // Replace {userid} macro
        String userId = user.getUserid();
        if (userId != null) {
            filteredUrl = filteredUrl.replace("{userid}", Uri.encode(userId));
            // Both spellings of the user id placeholder receive the same encoded value.
            filteredUrl = filteredUrl.replace("{user_id}", Uri.encode(userId));
        }

        // Replace {country} macro
        String country = user.getCountry();
        if (country != null) {
            filteredUrl = filteredUrl.replace("{country}", Uri.encode(country));
        }

        // Replace {device_id} macro
        String deviceId = PreferenceManager.getDeviceId(getContext());
        if (deviceId != null) {
            filteredUrl = filteredUrl.replace("{device_id}", Uri.encode(deviceId));
            // {gaid} receives the same device id as {device_id}.
            filteredUrl = filteredUrl.replace("{gaid}", Uri.encode(deviceId));
        }

        // Replace {ip} macro
        String ip = user.getIp();
        if (ip != null) {
            filteredUrl = filteredUrl.replace("{ip}", Uri.encode(ip));
        }

        // Replace {email} macro
        String email = user.getEmail();
        if (email != null) {
            // The second argument to Uri.encode keeps "@" unescaped while other reserved
            // characters are still encoded. For example, "a.b+c@d" becomes "a.b%2Bc@d".
            filteredUrl = filteredUrl.replace("{email}", Uri.encode(email, "@"));
        }

        Log.d(TAG, "Original URL: " + url);
        Log.d(TAG, "Filtered URL: " + filteredUrl);

        return filteredUrl;
    }

    /**
     * Open offerwall in internal WebView with net_slug
     */
    private void openInternalWebView(String url, String title, String netSlug) {
        // The activity receives the filled-in URL, the network name as title and the slug under
        // these three extra keys.
        Intent intent = new Intent(getContext(), OfferwallWebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_net_slug", netSlug);
        startActivity(intent);
    }

    /**
     * Show dialog asking user to open in external browser
     */
    private void showExternalBrowserDialog(String url, String netName, String netSlug) {
        // Only the continue button opens the browser. The cancel button, back press or tapping
        // outside close the dialog without opening anything.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.external_browser_title)
                .setMessage(R.string.external_browser_message)
                .setIcon(R.drawable.ic_logout)
                .setPositiveButton(R.string.external_browser_continue, (dialog, which) -> {
                    openExternalBrowser(url, netName);
                })
                .setNegativeButton(R.string.external_browser_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Open URL in external browser
     */
    private void openExternalBrowser(String url, String netName) {
        try {
            // If no app can open the URI, or parsing fails, the exception is caught and a toast is
            // shown instead of crashing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            Log.d(TAG, "Opened external browser for: " + netName);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Cannot open browser", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error opening external browser: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume means the next URL substitution uses user data fetched after the
        // user returns to this screen.
        refreshUserData();
    }

    /**
     * Refresh user data when resuming
     */
    private void refreshUserData() {
        ApiClient.getApiService().getCurrentUser().enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                if (getContext() == null) return;

                // An unsuccessful response is ignored and the cached user stays as it was. Only a
                // success with data replaces it.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess() && response.body().getData() != null) {
                        User user = response.body().getData();
                        PreferenceManager.saveUser(getContext(), user);
                        Log.d(TAG, "User data refreshed");
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                // Nothing is shown to the user here; the cached user is kept and the failure is
                // only logged.
                Log.e(TAG, "Failed to refresh user data: " + t.getMessage());
            }
        });
    }
}
