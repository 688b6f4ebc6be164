// Stand-in for Unity Ads: player metadata; commit logs the player's server id that ad views would carry.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

public class PlayerMetaData {

    private String serverId;

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void commit() {
        Log.d("UnityAds", "Player server id: " + serverId);
    }
}
