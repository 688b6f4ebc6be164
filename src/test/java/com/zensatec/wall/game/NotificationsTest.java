/*
 * Follows the welcome notification through the notifications screen opened from home: first
 * unread, with a dot, a bold title and an unread count of 1; then tapped, which opens a dialog and
 * marks it read on the server; then Clear All, which empties both the list and the server's list.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.fragMenu.NotificationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The welcome notification unread, read on tap, then all cleared. */
public class NotificationsTest extends AppTestBase {

    @Test
    public void listReadAndClear() throws Exception {
        signIn();
        openHome(R.id.nav_home);
        View screen = tapTo(R.id.imageNotification, NotificationFragment.class).requireView();
        RecyclerView list = screen.findViewById(R.id.rvNotifications);
        View welcome = row(list, 1, 0);
        assertEquals("1", text(screen, R.id.tvUnreadCount));
        assertEquals("Welcome", text(welcome, R.id.tvTitle));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.viewUnreadDot).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) welcome.findViewById(R.id.tvTitle)).getTypeface().getStyle());

        welcome.performClick();
        assertEquals("Welcome", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogTitle));
        idleUntil(() -> text(screen, R.id.tvUnreadCount).equals("0"));
        // The row is fetched again rather than reusing welcome, and its dot must be INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, row(list, 1, 0).findViewById(R.id.viewUnreadDot).getVisibility());
        // The server reports the read as the integer 1 on its first notification.
        assertEquals(1, ApiClient.getApiService().getNotifications().execute().body().getData().get(0).getIsRead());

        screen.findViewById(R.id.tvClearAll).performClick();
        // Waits on the adapter's item count, not on child views, so the data itself must be empty.
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertTrue(ApiClient.getApiService().getNotifications().execute().body().getData().isEmpty());
    }
}
