/*
 * Holds the app-wide configuration the server sends, as a bean that Gson fills by reflection. Each
 * field is matched to the JSON key in its @SerializedName, and the getters and setters only read
 * and write those fields, with no checks or conversion. Most on/off style options, such as
 * registration, email verification and each ad placement, are typed int rather than boolean, so
 * callers compare numbers. The three withdrawal fields at the end use boolean and double. A key
 * missing from the JSON leaves its field at the Java default: null for strings, 0 or 0.0 for
 * numbers and false for the boolean.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

public class Settings {
    /**
     * Gson matches on the SerializedName string, not on the Java field name. The field can be
     * renamed freely, but the string must equal the server key exactly, case included.
     */
    @SerializedName("header_message")
    private String headerMessage;
    
    @SerializedName("payment_request_message")
    private String paymentRequestMessage;
    
    @SerializedName("currency")
    private String currency;
    
    @SerializedName("currency_icon")
    private String currencyIcon;
    
    /**
     * The c_-prefixed keys are mapped exactly as spelled. Only the annotation string decides which
     * JSON value lands here.
     */
    @SerializedName("c_sign_up_bonus")
    private int cSignUpBonus;
    
    @SerializedName("c_referral_points")
    private int cReferralPoints;
    
    @SerializedName("c_referral_text_desc")
    private String cReferralTextDesc;
    
    @SerializedName("c_vpn")
    private int cVpn;
    
    @SerializedName("c_root")
    private int cRoot;
    
    @SerializedName("c_multiple")
    private int cMultiple;
    
    @SerializedName("device_id_count")
    private int deviceIdCount;
    
    @SerializedName("video_limit")
    private int videoLimit;
    
    @SerializedName("allow_ad_x2")
    private int allowAdX2;
    
    /**
     * This is the only double among the ad settings, so a fractional value such as 1.5 is kept.
     * The int fields around it make Gson fail when the JSON holds a fractional number.
     */
    @SerializedName("times_per_ad")
    private double timesPerAd;
    
    @SerializedName("reset_time_minutes")
    private int resetTimeMinutes;
    
    @SerializedName("ad_timer")
    private int adTimer;
    
    /**
     * Typed int like the other flags. A JSON true or false under this key makes parsing fail,
     * because Gson reads an int field only from a number or a numeric string.
     */
    @SerializedName("registration_enabled")
    private int registrationEnabled;
    
    @SerializedName("email_verification_enabled")
    private int emailVerificationEnabled;
    
    @SerializedName("auto_ban_vpn")
    private int autoBanVpn;
    
    @SerializedName("auto_ban_country_change")
    private int autoBanCountryChange;
    
    @SerializedName("ads_enabled")
    private int adsEnabled;
    
    @SerializedName("ads_in_video_page")
    private int adsInVideoPage;
    
    @SerializedName("ads_in_spin_wheel")
    private int adsInSpinWheel;
    
    @SerializedName("ads_in_scratch_card")
    private int adsInScratchCard;
    
    @SerializedName("logo_image")
    private String logoImage;
    
    @SerializedName("favicon_icon")
    private String faviconIcon;
    
    // Getters
    public String getHeaderMessage() {
        return headerMessage;
    }
    
    public String getPaymentRequestMessage() {
        return paymentRequestMessage;
    }
    
    public String getCurrency() {
        return currency;
    }
    
    public String getCurrencyIcon() {
        return currencyIcon;
    }
    
    /**
     * The getter names put a capital C after get. Gson ignores these methods and reads the fields
     * directly, so the naming has no effect on parsing.
     */
    public int getCSignUpBonus() {
        return cSignUpBonus;
    }
    
    public int getCReferralPoints() {
        return cReferralPoints;
    }
    
    public String getCReferralTextDesc() {
        return cReferralTextDesc;
    }
    
    public int getCVpn() {
        return cVpn;
    }
    
    public int getCRoot() {
        return cRoot;
    }
    
    public int getCMultiple() {
        return cMultiple;
    }
    
    public int getDeviceIdCount() {
        return deviceIdCount;
    }
    
    public int getVideoLimit() {
        return videoLimit;
    }
    
    public int getAllowAdX2() {
        return allowAdX2;
    }
    
    public double getTimesPerAd() {
        return timesPerAd;
    }
    
    public int getResetTimeMinutes() {
        return resetTimeMinutes;
    }
    
    public int getAdTimer() {
        return adTimer;
    }
    
    public int getRegistrationEnabled() {
        return registrationEnabled;
    }
    
    public int getEmailVerificationEnabled() {
        return emailVerificationEnabled;
    }
    
    public int getAutoBanVpn() {
        return autoBanVpn;
    }
    
    public int getAutoBanCountryChange() {
        return autoBanCountryChange;
    }
    
    public int getAdsEnabled() {
        return adsEnabled;
    }
    
    public int getAdsInVideoPage() {
        return adsInVideoPage;
    }
    
    public int getAdsInSpinWheel() {
        return adsInSpinWheel;
    }
    
    public int getAdsInScratchCard() {
        return adsInScratchCard;
    }
    
    public String getLogoImage() {
        return logoImage;
    }
    
    public String getFaviconIcon() {
        return faviconIcon;
    }
    
    // Setters
    public void setHeaderMessage(String headerMessage) {
        this.headerMessage = headerMessage;
    }
    
    public void setPaymentRequestMessage(String paymentRequestMessage) {
        this.paymentRequestMessage = paymentRequestMessage;
    }
    
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    
    public void setCurrencyIcon(String currencyIcon) {
        this.currencyIcon = currencyIcon;
    }
    
    /**
     * Setters store the value as given, so a negative bonus, limit or count is kept unchanged.
     */
    public void setCSignUpBonus(int cSignUpBonus) {
        this.cSignUpBonus = cSignUpBonus;
    }
    
    public void setCReferralPoints(int cReferralPoints) {
        this.cReferralPoints = cReferralPoints;
    }
    
    public void setCReferralTextDesc(String cReferralTextDesc) {
        this.cReferralTextDesc = cReferralTextDesc;
    }
    
    public void setCVpn(int cVpn) {
        this.cVpn = cVpn;
    }
    
    public void setCRoot(int cRoot) {
        this.cRoot = cRoot;
    }
    
    public void setCMultiple(int cMultiple) {
        this.cMultiple = cMultiple;
    }
    
    public void setDeviceIdCount(int deviceIdCount) {
        this.deviceIdCount = deviceIdCount;
    }
    
    public void setVideoLimit(int videoLimit) {
        this.videoLimit = videoLimit;
    }
    
    public void setAllowAdX2(int allowAdX2) {
        this.allowAdX2 = allowAdX2;
    }
    
    public void setTimesPerAd(double timesPerAd) {
        this.timesPerAd = timesPerAd;
    }
    
    public void setResetTimeMinutes(int resetTimeMinutes) {
        this.resetTimeMinutes = resetTimeMinutes;
    }
    
    public void setAdTimer(int adTimer) {
        this.adTimer = adTimer;
    }
    
    public void setRegistrationEnabled(int registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }
    
    public void setEmailVerificationEnabled(int emailVerificationEnabled) {
        this.emailVerificationEnabled = emailVerificationEnabled;
    }
    
    public void setAutoBanVpn(int autoBanVpn) {
        this.autoBanVpn = autoBanVpn;
    }
    
    public void setAutoBanCountryChange(int autoBanCountryChange) {
        this.autoBanCountryChange = autoBanCountryChange;
    }
    
    public void setAdsEnabled(int adsEnabled) {
        this.adsEnabled = adsEnabled;
    }
    
    public void setAdsInVideoPage(int adsInVideoPage) {
        this.adsInVideoPage = adsInVideoPage;
    }
    
    public void setAdsInSpinWheel(int adsInSpinWheel) {
        this.adsInSpinWheel = adsInSpinWheel;
    }
    
    public void setAdsInScratchCard(int adsInScratchCard) {
        this.adsInScratchCard = adsInScratchCard;
    }
    
    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }
    
    public void setFaviconIcon(String faviconIcon) {
        this.faviconIcon = faviconIcon;
    }

    /**
     * These fields come after the accessors, but Gson maps by field, so their position in the
     * class does not matter. This one is boolean: Gson accepts JSON true or false (or their string
     * forms), and a number such as 1 makes parsing fail.
     */
    @SerializedName("free_withdrawal_enabled")
    private boolean freeWithdrawalEnabled;

    /**
     * Left at 0.0 when the key is absent. Dividing by it then yields Infinity, or NaN for 0.0/0.0,
     * rather than throwing an exception.
     */
    @SerializedName("coins_per_usd")
    private double coinsPerUsd;

    /**
     * Read as a double exactly as sent, with no rounding. For example 2.5 stays 2.5, and a missing
     * key gives 0.0.
     */
    @SerializedName("min_free_withdrawal_usd")
    private double minFreeWithdrawalUsd;

    /**
     * The boolean getter uses the is-prefix, while the int flags above use get-prefixed getters.
     */
    public boolean isFreeWithdrawalEnabled() {
        return freeWithdrawalEnabled;
    }

    public void setFreeWithdrawalEnabled(boolean freeWithdrawalEnabled) {
        this.freeWithdrawalEnabled = freeWithdrawalEnabled;
    }

    public double getCoinsPerUsd() {
        return coinsPerUsd;
    }

    public void setCoinsPerUsd(double coinsPerUsd) {
        this.coinsPerUsd = coinsPerUsd;
    }

    public double getMinFreeWithdrawalUsd() {
        return minFreeWithdrawalUsd;
    }

    public void setMinFreeWithdrawalUsd(double minFreeWithdrawalUsd) {
        this.minFreeWithdrawalUsd = minFreeWithdrawalUsd;
    }
}
