/*
 * Shows one CustomOffer in a full-height bottom sheet and lets the player start it in an external
 * app. newInstance stores the offer in the fragment arguments, onViewCreated reads it back,
 * expands the sheet and calls bindOfferData to fill the layout. Sections with no data are hidden,
 * while step rows and device chips are built in code through addEventStep and addDeviceChip. The
 * start button hands the offer's URL to openOfferUrl, which adds an https scheme if needed and
 * reports problems with a toast.
 */
package com.zensatec.wall.game.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.CustomOffer;

import java.util.List;

public class OfferDetailsBottomSheet extends BottomSheetDialogFragment {

    private static final String TAG = "OfferDetailsSheet";
    /**
     * Read back from the arguments in onViewCreated, and used again later when the start button is
     * tapped.
     */
    private CustomOffer offer;

    public static OfferDetailsBottomSheet newInstance(CustomOffer offer) {
        OfferDetailsBottomSheet sheet = new OfferDetailsBottomSheet();
        // In the arguments, the offer is still there when the system recreates the sheet.
        Bundle args = new Bundle();
        args.putSerializable("offer", offer);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public int getTheme() {
        return com.google.android.material.R.style.Theme_Design_BottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_offer_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing offer closes the sheet before any view is bound.
        offer = (CustomOffer) requireArguments().getSerializable("offer");

        if (offer == null) {
            dismiss();
            return;
        }

        // Expand to full height
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            // The design_bottom_sheet container can only be found once the dialog is showing,
            // hence the show listener.
            dialog.setOnShowListener(dialogInterface -> {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface)
                        .findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // Full Height
                    // With the collapsed state skipped, dragging down dismisses the sheet instead
                    // of leaving it at half height.
                    behavior.setSkipCollapsed(true);
                    // A transparent container lets the inflated layout's own background show
                    // through.
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }

        bindOfferData(view);
    }

    private void bindOfferData(View view) {
        // Hero Image
        ImageView imgHero = view.findViewById(R.id.imgOfferDetail);
        if (offer.getOfferImage() != null && !offer.getOfferImage().isEmpty()) {
            String imageUrl = offer.getOfferImage();
            // Both http and https URLs pass this prefix check unchanged, while a relative path is
            // prefixed with the backend base address.
            if (!imageUrl.startsWith("http")) {
                imageUrl = "https://backend.example/" + imageUrl;
            }
            Glide.with(requireContext())
                    .load(imageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.bg_card_icon)
                            .error(R.drawable.bg_card_icon)
                            .transform(new CenterCrop()))
                    .into(imgHero);
        }

        // Name
        TextView tvName = view.findViewById(R.id.tvOfferDetailName);
        tvName.setText(offer.getOfferName() != null ? offer.getOfferName() : "Offer");

        // Category Badge
        TextView tvCategory = view.findViewById(R.id.tvOfferDetailCategory);
        if (offer.getOfferCategories() != null && !offer.getOfferCategories().isEmpty()) {
            tvCategory.setText(offer.getOfferCategories());
            tvCategory.setVisibility(View.VISIBLE);
        } else {
            tvCategory.setVisibility(View.GONE);
        }

        // Difficulty Badge
        TextView tvDifficulty = view.findViewById(R.id.tvOfferDetailDifficulty);
        if (offer.getOfferDifficulty() != null && !offer.getOfferDifficulty().isEmpty()) {
            // Visibility depends on the raw difficulty value, but the displayed text comes from
            // getDifficultyDisplay.
            tvDifficulty.setText(offer.getDifficultyDisplay());
            tvDifficulty.setVisibility(View.VISIBLE);
        } else {
            tvDifficulty.setVisibility(View.GONE);
        }

        // Reward Breakdown
        TextView tvAward = view.findViewById(R.id.tvOfferDetailAwards);
        TextView tvBonus = view.findViewById(R.id.tvOfferDetailBonus);
        TextView tvTotal = view.findViewById(R.id.tvOfferDetailTotal);

        // The base, bonus percent and total are formatted by CustomOffer; this view only appends
        // the units and symbols.
        tvAward.setText(offer.getFormattedBase() + " Coins");
        tvBonus.setText("+" + offer.getFormattedBonusPercent() + "%");
        tvTotal.setText(offer.getFormattedTotal() + " Coins");

        // Description
        LinearLayout layoutDesc = view.findViewById(R.id.layoutDescription);
        TextView tvDesc = view.findViewById(R.id.tvOfferDetailDesc);
        if (offer.getOfferDescription() != null && !offer.getOfferDescription().isEmpty()) {
            tvDesc.setText(offer.getOfferDescription());
            layoutDesc.setVisibility(View.VISIBLE);
        } else {
            layoutDesc.setVisibility(View.GONE);
        }

        // Event Rewards (offer_events as step-by-step list)
        LinearLayout layoutEventRewards = view.findViewById(R.id.layoutEventRewards);
        LinearLayout layoutEventsContainer = view.findViewById(R.id.layoutEventsContainer);
        List<String> events = offer.getOfferEvents();
        if (events != null && !events.isEmpty()) {
            layoutEventRewards.setVisibility(View.VISIBLE);
            // Clearing first keeps a repeated bind from duplicating rows.
            layoutEventsContainer.removeAllViews();
            // Blank entries are skipped and not numbered.
            int step = 0;
            for (int i = 0; i < events.size(); i++) {
                String eventText = events.get(i);
                if (eventText != null && !eventText.trim().isEmpty()) {
                    // The step number increases only for non-blank entries, so events ["Install",
                    // "", "Reach level 5"] produce steps 1 and 2.
                    addEventStep(layoutEventsContainer, ++step, eventText.trim());
                }
            }
        } else {
            layoutEventRewards.setVisibility(View.GONE);
        }

        // Device Requirements
        LinearLayout layoutReq = view.findViewById(R.id.layoutRequirements);
        LinearLayout layoutDevices = view.findViewById(R.id.layoutDevicesContainer);
        List<String> devices = offer.getOfferDevice();
        if (devices != null && !devices.isEmpty()) {
            layoutReq.setVisibility(View.VISIBLE);
            // Cleared for the same reason as the event rows; blank device names are skipped below.
            layoutDevices.removeAllViews();
            for (String device : devices) {
                if (device != null && !device.trim().isEmpty()) {
                    addDeviceChip(layoutDevices, device.trim());
                }
            }
        } else {
            layoutReq.setVisibility(View.GONE);
        }

        // Start Offer Button
        view.findViewById(R.id.btnStartOffer).setOnClickListener(v -> openOfferUrl());
    }

    /**
     * Builds one row: a fixed 24 dp number badge on the left and the event text filling the
     * remaining width, added to the bottom of the container.
     */
    private void addEventStep(LinearLayout container, int stepNumber, String eventText) {
        // Create horizontal layout for each step
        LinearLayout stepLayout = new LinearLayout(requireContext());
        stepLayout.setOrientation(LinearLayout.HORIZONTAL);
        stepLayout.setGravity(android.view.Gravity.TOP);
        stepLayout.setBackgroundResource(R.drawable.bg_event_step);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A 6 dp top margin separates consecutive steps.
        params.setMargins(0, dpToPx(6), 0, 0);
        stepLayout.setLayoutParams(params);
        stepLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        // Step number badge
        TextView tvNumber = new TextView(requireContext());
        tvNumber.setBackgroundResource(R.drawable.bg_step_number);
        tvNumber.setText(String.valueOf(stepNumber));
        // Opaque white in ARGB form.
        tvNumber.setTextColor(0xFFFFFFFF);
        tvNumber.setTextSize(11);
        // The bold system style stays in place if the custom font below cannot be loaded.
        tvNumber.setTypeface(null, Typeface.BOLD);
        tvNumber.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24));
        numParams.setMargins(0, dpToPx(2), dpToPx(10), 0);
        tvNumber.setLayoutParams(numParams);

        // Apply font to number
        try {
            Typeface bold = ResourcesCompat.getFont(requireContext(), R.font.poppins_bold);
            if (bold != null) tvNumber.setTypeface(bold);
        } catch (Exception ignored) {}

        stepLayout.addView(tvNumber);

        // Event text
        TextView tvEvent = new TextView(requireContext());
        tvEvent.setText(eventText);
        tvEvent.setTextColor(requireContext().getColor(R.color.text_secondary_light));
        tvEvent.setTextSize(12);
        tvEvent.setLineSpacing(dpToPx(2), 1f);

        // A width of zero with weight 1 makes the text take all space left of the badge and wrap
        // within it.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        tvEvent.setLayoutParams(textParams);

        try {
            Typeface medium = ResourcesCompat.getFont(requireContext(), R.font.poppins_medium);
            if (medium != null) tvEvent.setTypeface(medium);
        } catch (Exception ignored) {}

        stepLayout.addView(tvEvent);
        container.addView(stepLayout);
    }

    private void addDeviceChip(LinearLayout container, String deviceName) {
        TextView chip = new TextView(requireContext());
        chip.setBackgroundResource(R.drawable.bg_device_chip);

        // Determine device icon
        String deviceLower = deviceName.toLowerCase();
        String icon;
        if (deviceLower.contains("ios") || deviceLower.contains("iphone") || deviceLower.contains("ipad")) {
            icon = "🍎";
        } else if (deviceLower.contains("android")) {
            icon = "🤖";
        } else if (deviceLower.contains("web")) {
            icon = "🌐";
        } else if (deviceLower.contains("tablet")) {
            icon = "📲";
        } else if (deviceLower.contains("desktop") || deviceLower.contains("pc")) {
            icon = "💻";
        } else {
            icon = "📱";
        }

        chip.setText(icon + "  " + deviceName);
        chip.setTextColor(requireContext().getColor(R.color.text_primary_light));
        chip.setTextSize(12);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // An 8 dp right margin spaces the chips along the container.
        params.setMargins(0, 0, dpToPx(8), 0);
        chip.setLayoutParams(params);
        chip.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));

        try {
            Typeface medium = ResourcesCompat.getFont(requireContext(), R.font.poppins_medium);
            if (medium != null) chip.setTypeface(medium);
        } catch (Exception ignored) {}

        container.addView(chip);
    }

    private void openOfferUrl() {
        if (offer.getOfferUrl() != null && !offer.getOfferUrl().isEmpty()) {
            try {
                String url = offer.getOfferUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // ACTION_VIEW hands the link to whatever app can open it; if none can, the
                // exception is logged and the player sees a toast.
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Error opening offer URL", e);
                Toast.makeText(requireContext(), "Could not open offer", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(requireContext(), "No offer link available", Toast.LENGTH_SHORT).show();
        }
    }

    private int dpToPx(int dp) {
        // Multiplies by the screen density and truncates: at a density of 2.75, 12 dp gives 33 px
        // and 6 dp gives 16.5, which becomes 16.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
