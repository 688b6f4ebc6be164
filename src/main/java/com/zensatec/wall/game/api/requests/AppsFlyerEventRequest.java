/*
 * Describes one in-app event to send to the server as JSON: the event name, a free-form map of
 * event values, and identifiers for the device, platform, app and SDK. The constructor sets all
 * seven values and only getters follow, so this class gives no way to change them afterwards.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AppsFlyerEventRequest {
    @SerializedName("event_name")
    private String eventName;
    
    @SerializedName("event_value")
    private Map<String, Object> eventValue;
    
    @SerializedName("appsflyer_id")
    private String appsflyerId;
    
    @SerializedName("advertising_id")
    private String advertisingId;
    
    @SerializedName("platform")
    private String platform;
    
    @SerializedName("app_version")
    private String appVersion;
    
    @SerializedName("sdk_version")
    private String sdkVersion;

    /**
     * Argument order matters. The last five parameters are all String, so swapping, for example,
     * platform and appVersion compiles without error but sends each value under the other's key.
     * The map is stored by reference.
     */
    public AppsFlyerEventRequest(String eventName, Map<String, Object> eventValue, String appsflyerId,
                                String advertisingId, String platform, String appVersion, String sdkVersion) {
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.appsflyerId = appsflyerId;
        this.advertisingId = advertisingId;
        this.platform = platform;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }

    // Getters
    public String getEventName() { return eventName; }
    public Map<String, Object> getEventValue() { return eventValue; }
    public String getAppsflyerId() { return appsflyerId; }
    public String getAdvertisingId() { return advertisingId; }
    public String getPlatform() { return platform; }
    public String getAppVersion() { return appVersion; }
    public String getSdkVersion() { return sdkVersion; }
}
