/*
 * Binds NotificationAdapter rows directly, with no activity: four notifications are written as
 * JSON, parsed with Gson, each bound into a fresh view holder, and its date text compared. Two
 * dates are the current time minus a few minutes, written in UTC with and without a fraction; one
 * has no zone and one is null. The default time zone is moved away from UTC for the test and
 * restored after, so a parse that ignored the Z would show the wrong span.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatec.wall.game.adapters.NotificationAdapter;
import com.zensatec.wall.game.api.models.IndividualNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.TimeZone;

/** NotificationAdapter's date line: a UTC date_time, with or without a fraction, as a relative span; else the raw text. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDateTest {

    private TimeZone saved;

    @Before
    public void zoneAwayFromUtc() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    private static String utc(String pattern, long minutesAgo) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC)
                .format(Instant.now().minus(minutesAgo, ChronoUnit.MINUTES));
    }

    @Test
    public void dateLineShowsSpanOrRawText() {
        String[] dates = {utc("yyyy-MM-dd'T'HH:mm:ss'.000000Z'", 5), utc("yyyy-MM-dd'T'HH:mm:ss'Z'", 120),
                "2024-05-01T10:00:00", null};
        // The zoneless string is not read as a span and comes back with the T replaced by a space,
        // and null shows as empty.
        String[] shown = {"5 minutes ago", "2 hours ago", "2024-05-01 10:00:00", ""};
        StringBuilder json = new StringBuilder("[");
        for (String date : dates) {
            // The comma goes before every entry but the first, since the builder holds only "["
            // until then.
            json.append(json.length() > 1 ? "," : "").append("{\"title\":\"t\",\"date_time\":")
                    .append(date == null ? "null" : "\"" + date + "\"").append("}");
        }
        List<IndividualNotification> list = new Gson().fromJson(json + "]",
                new TypeToken<List<IndividualNotification>>() {}.getType());
        // The row is inflated with the app's theme wrapped round the application context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_WINWALLGAME);
        NotificationAdapter adapter = new NotificationAdapter(context, null);
        adapter.setNotifications(list);
        for (int i = 0; i < dates.length; i++) {
            NotificationAdapter.NotificationViewHolder holder =
                    adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            // The date string is the assertion message, so a failure names its case.
            assertEquals(String.valueOf(dates[i]), shown[i], AppTestBase.text(holder.itemView, R.id.tvDate));
        }
    }
}
