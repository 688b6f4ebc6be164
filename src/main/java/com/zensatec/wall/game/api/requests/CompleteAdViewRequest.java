/*
 * Wraps a view id into a JSON body of the form {"view_id": n}. The constructor sets the single
 * value.
 */
package com.zensatec.wall.game.api.requests;

import com.google.gson.annotations.SerializedName;

public class CompleteAdViewRequest {
    @SerializedName("view_id")
    private int viewId;
    
    public CompleteAdViewRequest(int viewId) {
        this.viewId = viewId;
    }
    
    public int getViewId() {
        return viewId;
    }
}
