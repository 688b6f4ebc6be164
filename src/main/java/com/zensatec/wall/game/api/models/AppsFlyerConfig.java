/*
 * Carries one SDK configuration from the server: an on switch, a developer key, an app ID and a
 * debug flag. Gson fills the fields by their JSON keys, and the setters let code override any of
 * them.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for AppsFlyer configuration
 */
public class AppsFlyerConfig {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("dev_key")
    private String devKey;

    @SerializedName("app_id")
    private String appId;

    /**
     * Because the field is named isDebug, its accessors are isDebug() and setDebug(). Gson still
     * maps it by the "is_debug" key.
     */
    @SerializedName("is_debug")
    private boolean isDebug;

    public boolean isEnabled() {
        return enabled;
    }

    public String getDevKey() {
        return devKey;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDevKey(String devKey) {
        this.devKey = devKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
