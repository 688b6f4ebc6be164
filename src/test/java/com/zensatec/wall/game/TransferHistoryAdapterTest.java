/*
 * Binds TransferHistoryAdapter rows for four created_at values with the default zone set to
 * Asia/Kolkata, UTC+5:30, and checks the date each row shows. The two arrays are parallel.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zensatec.wall.game.adapters.TransferHistoryAdapter;
import com.zensatec.wall.game.api.models.TransferHistoryItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The date a history row shows for created_at: with an offset, without one, unparsable, missing. */
public class TransferHistoryAdapterTest extends AppTestBase {

    @Test
    public void createdAtIsShownInTheDeviceZone() {
        String[] createdAt = {"2024-03-05T23:15:00-02:00", "2024-03-05T10:15:00", "05/03/2024", ""};
        // 23:15 at -02:00 is 01:15 UTC on Mar 06, and adding 5:30 gives 06:45. A value without an
        // offset is shown as written. An unparsable value is shown unchanged, and an empty one
        // stays empty.
        String[] shown = {"Mar 06, 2024 06:45", "Mar 05, 2024 10:15", "05/03/2024", ""};
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so the finally block restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            List<TransferHistoryItem> items = new ArrayList<>();
            for (String at : createdAt) {
                items.add(new Gson().fromJson("{\"type\":\"sent\",\"created_at\":\"" + at + "\"}", TransferHistoryItem.class));
            }
            TransferHistoryAdapter adapter = new TransferHistoryAdapter(items);
            // One holder is rebound for every item.
            TransferHistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            for (int i = 0; i < createdAt.length; i++) {
                adapter.onBindViewHolder(holder, i);
                // The raw created_at value is used as the failure message.
                assertEquals(createdAt[i], shown[i], text(holder.itemView, R.id.tvTransferDate));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
