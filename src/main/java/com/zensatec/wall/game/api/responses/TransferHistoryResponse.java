/*
 * Gson-mapped transfer history reply: a success flag plus a nested page object. The page's own
 * JSON "data" key holds the item list, so items sit two "data" levels deep in the JSON.
 */
package com.zensatec.wall.game.api.responses;

import com.google.gson.annotations.SerializedName;
import com.zensatec.wall.game.api.models.TransferHistoryItem;

import java.util.List;

public class TransferHistoryResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private PaginatedData data;

    public boolean isSuccess() { return success; }
    public PaginatedData getData() { return data; }

    /**
     * One page of results. getItems returns null when the page's "data" key is absent, because
     * Gson leaves unmatched fields at their defaults.
     */
    public static class PaginatedData {
        @SerializedName("data")
        private List<TransferHistoryItem> items;

        @SerializedName("current_page")
        private int currentPage;

        @SerializedName("last_page")
        private int lastPage;

        @SerializedName("total")
        private int total;

        public List<TransferHistoryItem> getItems() { return items; }
        public int getCurrentPage() { return currentPage; }
        public int getLastPage() { return lastPage; }
        public int getTotal() { return total; }
    }
}
