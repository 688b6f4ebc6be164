/*
 * Holds one offerwall entry that Gson parses from the server JSON, plus boolean helpers that
 * classify it. The classification fields are free-form strings. Each helper checks for one
 * expected value without regard to case, so an entry can return false for both helpers of a pair
 * when the value is null or something else. The hot flag is an int, and only 1 counts as hot.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Offerwall Model
 *
 * Represents an offerwall from the API.
 */
public class Offerwall {

    @SerializedName("id")
    private int id;

    @SerializedName("net_name")
    private String netName;

    @SerializedName("net_slug")
    private String netSlug;

    @SerializedName("net_desc")
    private String netDesc;

    @SerializedName("net_image")
    private String netImage;

    @SerializedName("net_url")
    private String netUrl;

    /**
     * Kept as one string, not a list; this class does not split it.
     */
    @SerializedName("net_app_ids")
    private String netAppIds;

    @SerializedName("type")
    private String type;

    @SerializedName("offer_or_survey")
    private String offerOrSurvey;

    /**
     * Read by isWeb and isSdk; a null here makes both of them return false.
     */
    @SerializedName("sdk_or_web")
    private String sdkOrWeb;

    @SerializedName("internal_or_external")
    private String internalOrExternal;

    @SerializedName("hot_offer")
    private int hotOffer;

    // Empty constructor for Gson
    public Offerwall() {
    }

    // Getters

    public int getId() {
        return id;
    }

    public String getNetName() {
        return netName;
    }

    public String getNetSlug() {
        return netSlug;
    }

    public String getNetDesc() {
        return netDesc;
    }

    public String getNetImage() {
        return netImage;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public String getNetAppIds() {
        return netAppIds;
    }

    public String getType() {
        return type;
    }

    public String getOfferOrSurvey() {
        return offerOrSurvey;
    }

    public String getSdkOrWeb() {
        return sdkOrWeb;
    }

    public String getInternalOrExternal() {
        return internalOrExternal;
    }

    public int getHotOffer() {
        return hotOffer;
    }

    // Setters

    public void setId(int id) {
        this.id = id;
    }

    public void setNetName(String netName) {
        this.netName = netName;
    }

    public void setNetSlug(String netSlug) {
        this.netSlug = netSlug;
    }

    public void setNetDesc(String netDesc) {
        this.netDesc = netDesc;
    }

    public void setNetImage(String netImage) {
        this.netImage = netImage;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public void setNetAppIds(String netAppIds) {
        this.netAppIds = netAppIds;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOfferOrSurvey(String offerOrSurvey) {
        this.offerOrSurvey = offerOrSurvey;
    }

    public void setSdkOrWeb(String sdkOrWeb) {
        this.sdkOrWeb = sdkOrWeb;
    }

    public void setInternalOrExternal(String internalOrExternal) {
        this.internalOrExternal = internalOrExternal;
    }

    public void setHotOffer(int hotOffer) {
        this.hotOffer = hotOffer;
    }

    // Helper methods

    /**
     * Check if offerwall is web-based
     */
    public boolean isWeb() {
        // Calling equalsIgnoreCase on the literal means a null field gives false instead of a
        // NullPointerException, and "WEB" or "Web" also match.
        return "web".equalsIgnoreCase(sdkOrWeb);
    }

    /**
     * Check if offerwall requires SDK
     */
    public boolean isSdk() {
        return "sdk".equalsIgnoreCase(sdkOrWeb);
    }

    /**
     * Check if offerwall is internal
     */
    public boolean isInternal() {
        // isInternal and isExternal are separate checks, not opposites: a value such as "both" or
        // a missing key makes each return false.
        return "internal".equalsIgnoreCase(internalOrExternal);
    }

    /**
     * Check if offerwall is external
     */
    public boolean isExternal() {
        return "external".equalsIgnoreCase(internalOrExternal);
    }

    /**
     * Check if offerwall is hot
     */
    public boolean isHot() {
        // Only 1 means hot; 0, 2 and a missing key, which leaves 0, all return false.
        return hotOffer == 1;
    }

}
