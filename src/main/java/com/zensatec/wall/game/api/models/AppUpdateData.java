/*
 * Holds update instructions read from the server JSON: whether the update is forced, a target
 * version code, where to get the new build and the message to show. Every field has a setter as
 * well as a getter, so the object can be built or changed in code as well as by Gson.
 */
package com.zensatec.wall.game.api.models;

import com.google.gson.annotations.SerializedName;

public class AppUpdateData {

    /**
     * A missing key leaves this false, so the update is not treated as forced.
     */
    @SerializedName("force_app_update")
    private boolean forceAppUpdate;

    @SerializedName("app_version_code")
    private int appVersionCode;

    @SerializedName("app_update_url")
    private String appUpdateUrl;

    @SerializedName("app_update_message")
    private String appUpdateMessage;

    public boolean isForceAppUpdate() {
        return forceAppUpdate;
    }

    public void setForceAppUpdate(boolean forceAppUpdate) {
        this.forceAppUpdate = forceAppUpdate;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public void setAppUpdateUrl(String appUpdateUrl) {
        this.appUpdateUrl = appUpdateUrl;
    }

    public String getAppUpdateMessage() {
        return appUpdateMessage;
    }

    public void setAppUpdateMessage(String appUpdateMessage) {
        this.appUpdateMessage = appUpdateMessage;
    }
}
