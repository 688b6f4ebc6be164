/*
 * Carries install attribution details to the server as JSON, each field written under its
 * @SerializedName key. Builder fills it. Its constructor takes the two required values and presets
 * platform to "android". Each chained method sets one field on that same instance and returns the
 * builder. build() hands back the instance itself, not a copy, so builder calls made after build()
 * still change the returned object. Public setters allow any field to be changed later.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AppsFlyerAttributionRequest {
    @SerializedName("appsflyer_id")
    private String appsflyerId;
    
    @SerializedName("attribution_type")
    private String attributionType;
    
    @SerializedName("media_source")
    private String mediaSource;
    
    @SerializedName("campaign")
    private String campaign;
    
    @SerializedName("campaign_id")
    private String campaignId;
    
    @SerializedName("adset")
    private String adset;
    
    @SerializedName("adset_id")
    private String adsetId;
    
    @SerializedName("ad")
    private String ad;
    
    @SerializedName("ad_id")
    private String adId;
    
    /**
     * Click and install times are plain strings passed through unchanged. No format is enforced.
     */
    @SerializedName("click_time")
    private String clickTime;
    
    @SerializedName("install_time")
    private String installTime;
    
    @SerializedName("advertising_id")
    private String advertisingId;
    
    @SerializedName("platform")
    private String platform;
    
    /**
     * Gson writes the map's entries as a nested JSON object, using each value's runtime type. The
     * reference is stored rather than copied, so later changes to the caller's map appear in the
     * request.
     */
    @SerializedName("raw_data")
    private Map<String, Object> rawData;

    // Constructor
    public AppsFlyerAttributionRequest() {}

    /**
     * Wraps one request instance created in the constructor. Every method mutates that instance,
     * so a single builder produces a single request.
     */
    public static class Builder {
        private AppsFlyerAttributionRequest request;

        /**
         * The two values with no builder method of their own are set here. Platform is preset so a
         * built request is never missing it unless platform(null) is called.
         */
        public Builder(String appsflyerId, String attributionType) {
            this.request = new AppsFlyerAttributionRequest();
            this.request.appsflyerId = appsflyerId;
            this.request.attributionType = attributionType;
            this.request.platform = "android";
        }

        public Builder mediaSource(String mediaSource) {
            this.request.mediaSource = mediaSource;
            return this;
        }

        public Builder campaign(String campaign) {
            this.request.campaign = campaign;
            return this;
        }

        public Builder campaignId(String campaignId) {
            this.request.campaignId = campaignId;
            return this;
        }

        public Builder adset(String adset) {
            this.request.adset = adset;
            return this;
        }

        public Builder adsetId(String adsetId) {
            this.request.adsetId = adsetId;
            return this;
        }

        public Builder ad(String ad) {
            this.request.ad = ad;
            return this;
        }

        public Builder adId(String adId) {
            this.request.adId = adId;
            return this;
        }

        public Builder clickTime(String clickTime) {
            this.request.clickTime = clickTime;
            return this;
        }

        public Builder installTime(String installTime) {
            this.request.installTime = installTime;
            return this;
        }

        public Builder advertisingId(String advertisingId) {
            this.request.advertisingId = advertisingId;
            return this;
        }

        /**
         * Overrides the "android" default from the constructor. Passing null leaves platform null,
         * and Gson's default settings then omit the key.
         */
        public Builder platform(String platform) {
            this.request.platform = platform;
            return this;
        }

        public Builder rawData(Map<String, Object> rawData) {
            this.request.rawData = rawData;
            return this;
        }

        /**
         * Returns the held object, not a copy, so calling build twice gives two references to one
         * request. Fields never set stay null and are left out of the JSON by Gson's defaults.
         */
        public AppsFlyerAttributionRequest build() {
            return this.request;
        }
    }

    // Getters
    public String getAppsflyerId() { return appsflyerId; }
    public String getAttributionType() { return attributionType; }
    public String getMediaSource() { return mediaSource; }
    public String getCampaign() { return campaign; }
    public String getCampaignId() { return campaignId; }
    public String getAdset() { return adset; }
    public String getAdsetId() { return adsetId; }
    public String getAd() { return ad; }
    public String getAdId() { return adId; }
    public String getClickTime() { return clickTime; }
    public String getInstallTime() { return installTime; }
    public String getAdvertisingId() { return advertisingId; }
    public String getPlatform() { return platform; }
    public Map<String, Object> getRawData() { return rawData; }
    
    // Setters
    public void setAppsflyerId(String appsflyerId) { this.appsflyerId = appsflyerId; }
    /**
     * These setters bypass the builder, so appsflyerId and attributionType can be changed or
     * nulled after build().
     */
    public void setAttributionType(String attributionType) { this.attributionType = attributionType; }
    public void setMediaSource(String mediaSource) { this.mediaSource = mediaSource; }
    public void setCampaign(String campaign) { this.campaign = campaign; }
    public void setCampaignId(String campaignId) { this.campaignId = campaignId; }
    public void setAdset(String adset) { this.adset = adset; }
    public void setAdsetId(String adsetId) { this.adsetId = adsetId; }
    public void setAd(String ad) { this.ad = ad; }
    public void setAdId(String adId) { this.adId = adId; }
    public void setClickTime(String clickTime) { this.clickTime = clickTime; }
    public void setInstallTime(String installTime) { this.installTime = installTime; }
    public void setAdvertisingId(String advertisingId) { this.advertisingId = advertisingId; }
    public void setPlatform(String platform) { this.platform = platform; }
    public void setRawData(Map<String, Object> rawData) { this.rawData = rawData; }
}
