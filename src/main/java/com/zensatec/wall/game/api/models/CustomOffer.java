/*
 * Holds one custom offer that Gson parses from the server JSON, and turns its text fields into
 * display values. Rewards arrive as strings: the awards field holds a plain number, and the bonus
 * holds a percentage that may carry a "%" sign. The helpers parse both leniently and treat null,
 * empty or unparsable text as zero. getTotalPotential returns the base plus the bonus percent of
 * the base. The getFormatted methods print whole numbers without decimals and all other values
 * with two.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * CustomOffer Model
 *
 * Represents a custom offer from the API. Serializable so it can travel in a fragment's
 * arguments.
 */
public class CustomOffer implements Serializable {

    @SerializedName("id")
    private int id;

    /**
     * The JSON key really is "offe_name"; correcting the annotation string would leave the name
     * null.
     */
    @SerializedName("offe_name")
    private String offerName;

    @SerializedName("offer_description")
    private String offerDescription;

    @SerializedName("offer_image")
    private String offerImage;

    @SerializedName("offer_categories")
    private String offerCategories;

    @SerializedName("offer_events")
    private List<String> offerEvents;

    @SerializedName("offer_device")
    private List<String> offerDevice;

    /**
     * Kept as text that the helpers parse with Double.parseDouble, so "10" and "10.5" work, but
     * "10 coins" counts as 0.
     */
    @SerializedName("offer_awards")
    private String offerAwards;

    /**
     * Kept as text such as "20%" or "20". The helpers remove every "%" and the surrounding spaces
     * before parsing.
     */
    @SerializedName("offer_bonus")
    private String offerBonus;

    @SerializedName("offer_url")
    private String offerUrl;

    @SerializedName("offer_countries")
    private List<String> offerCountries;

    @SerializedName("offer_difficulty")
    private String offerDifficulty;

    @SerializedName("provider_id")
    private int providerId;

    @SerializedName("status")
    private int status;

    /**
     * createdAt and updatedAt have no setters, so only Gson fills them.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    // Empty constructor for Gson
    public CustomOffer() {
    }

    // Getters

    public int getId() {
        return id;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public String getOfferImage() {
        return offerImage;
    }

    public String getOfferCategories() {
        return offerCategories;
    }

    public List<String> getOfferEvents() {
        return offerEvents;
    }

    public List<String> getOfferDevice() {
        return offerDevice;
    }

    public String getOfferAwards() {
        return offerAwards;
    }

    public String getOfferBonus() {
        return offerBonus;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public List<String> getOfferCountries() {
        return offerCountries;
    }

    public String getOfferDifficulty() {
        return offerDifficulty;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    // Setters

    public void setId(int id) {
        this.id = id;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public void setOfferImage(String offerImage) {
        this.offerImage = offerImage;
    }

    public void setOfferCategories(String offerCategories) {
        this.offerCategories = offerCategories;
    }

    public void setOfferEvents(List<String> offerEvents) {
        this.offerEvents = offerEvents;
    }

    public void setOfferDevice(List<String> offerDevice) {
        this.offerDevice = offerDevice;
    }

    public void setOfferAwards(String offerAwards) {
        this.offerAwards = offerAwards;
    }

    public void setOfferBonus(String offerBonus) {
        this.offerBonus = offerBonus;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    public void setOfferCountries(List<String> offerCountries) {
        this.offerCountries = offerCountries;
    }

    public void setOfferDifficulty(String offerDifficulty) {
        this.offerDifficulty = offerDifficulty;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    // Helper methods

    /**
     * Check if offer is active
     */
    public boolean isActive() {
        // Only a status of exactly 1 counts as active; 0, 2 and the default 0 from a missing key
        // all return false.
        return status == 1;
    }

    /**
     * Get category badge text
     */
    public String getCategoryBadgeText() {
        // Null or empty categories fall back to the fixed label. Otherwise the whole string is
        // upper-cased with the default locale, so "survey" gives "SURVEY".
        if (offerCategories != null && !offerCategories.isEmpty()) {
            return offerCategories.toUpperCase();
        }
        return "OFFER";
    }

    /**
     * Get difficulty display
     */
    public String getDifficultyDisplay() {
        // Matching ignores case, so "HARD" gives "Hard"; null and any unknown value such as
        // "expert" fall back to "Easy".
        if (offerDifficulty == null) return "Easy";
        switch (offerDifficulty.toLowerCase()) {
            case "easy": return "Easy";
            case "medium": return "Medium";
            case "hard": return "Hard";
            default: return "Easy";
        }
    }

    /**
     * Calculate total potential coins (offer_awards + bonus)
     */
    public double getTotalPotential() {
        double base = 0.0;
        double bonusPercent = 0.0;
        
        // Each field is parsed in its own try, so a bad bonus does not discard a valid base and a
        // bad base does not discard a valid bonus.
        try {
            if (offerAwards != null && !offerAwards.isEmpty()) {
                base = Double.parseDouble(offerAwards);
            }
        } catch (NumberFormatException e) {
            base = 0.0;
        }
        
        try {
            if (offerBonus != null && !offerBonus.isEmpty()) {
                // replace removes every "%" and trim drops outer spaces, so " 20 %" becomes "20".
                String bonusStr = offerBonus.replace("%", "").trim();
                bonusPercent = Double.parseDouble(bonusStr);
            }
        } catch (NumberFormatException e) {
            bonusPercent = 0.0;
        }
        
        // Example: awards "100" and bonus "20%" give 100 + 20 / 100 * 100 = 120. With no bonus the
        // result is the base alone, and with no base it is 0 whatever the bonus.
        return base + bonusPercent / 100.0 * base;
    }

    /**
     * Get formatted total potential
     */
    public String getFormattedTotal() {
        double total = getTotalPotential();
        // Casting to long and comparing detects whole values: 120.0 prints as "120", while 112.5
        // goes to String.format and prints "112.50" with the default locale's decimal separator.
        if (total == (long)total) {
            return String.valueOf((long)total);
        } else {
            return String.format("%.2f", total);
        }
    }

    /**
     * Get formatted base value
     */
    public String getFormattedBase() {
        // Parses the awards text the same way getTotalPotential does but leaves out the bonus.
        // Awards "100" with bonus "20%" print "100" here and "120" from getFormattedTotal.
        double base = 0.0;
        try {
            if (offerAwards != null && !offerAwards.isEmpty()) {
                base = Double.parseDouble(offerAwards);
            }
        } catch (NumberFormatException e) {
            base = 0.0;
        }
        
        if (base == (long)base) {
            return String.valueOf((long)base);
        } else {
            return String.format("%.2f", base);
        }
    }

    /**
     * Get formatted bonus percentage
     */
    public String getFormattedBonusPercent() {
        // Returns only the number, without a "%" sign: "20%" gives "20" and "7.5%" gives "7.50". A
        // missing or unparsable bonus gives "0".
        double bonus = 0.0;
        try {
            if (offerBonus != null && !offerBonus.isEmpty()) {
                String bonusStr = offerBonus.replace("%", "").trim();
                bonus = Double.parseDouble(bonusStr);
            }
        } catch (NumberFormatException e) {
            bonus = 0.0;
        }
        
        if (bonus == (long)bonus) {
            return String.valueOf((long)bonus);
        } else {
            return String.format("%.2f", bonus);
        }
    }

}
