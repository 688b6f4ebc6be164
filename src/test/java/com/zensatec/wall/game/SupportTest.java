/*
 * Opens the support screen from the profile with no tickets. A missing title is refused on the
 * sheet with nothing sent, then a completed ticket is submitted and must be listed as Pending and
 * held by the backend. The second test binds SupportAdapter directly to a ticket parsed from JSON
 * that carries an admin reply. It checks the Replied status, the visible reply layout and the date
 * shown from created_at.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zensatec.wall.game.adapter.SupportAdapter;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.models.SupportTicket;
import com.zensatec.wall.game.fragMenu.SupportFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** No tickets, an empty field refused locally, a new ticket listed as Pending; a reply shows Replied. */
public class SupportTest extends AppTestBase {

    @Test
    public void createTicketListedAsPending() throws Exception {
        signIn();
        openHome(R.id.nav_profile);
        View screen = tapTo(R.id.cardSupport, SupportFragment.class).requireView();
        RecyclerView list = screen.findViewById(R.id.rvSupport);
        // The empty state must show before any ticket exists.
        idleUntil(() -> screen.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.fabCreateTicket).performClick();
        // The create sheet is the most recent dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText title = sheet.findViewById(R.id.etTitle);
        ((EditText) sheet.findViewById(R.id.etMessage)).setText("It does not load");
        sheet.findViewById(R.id.btnSubmit).performClick();
        // Only the message was filled, so the empty title gets an error.
        assertNotNull(title.getError());
        assertSame(sheet, ShadowDialog.getLatestDialog()); // no loading dialog: nothing sent

        title.setText("Offer missing");
        sheet.findViewById(R.id.btnSubmit).performClick();
        View ticket = row(list, 1, 0);
        assertEquals("Offer missing", text(ticket, R.id.tvTicketTitle));
        assertEquals("Pending", text(ticket, R.id.tvStatus));
        // The backend holds exactly one ticket, so the refused first submit sent nothing.
        assertEquals(1, ApiClient.getApiService().getSupportTickets().execute().body().getData().size());
    }

    @Test
    public void answeredTicketShowsReplied() {
        // A non-empty reply_admin is what makes the status Replied.
        List<SupportTicket> tickets = List.of(new Gson().fromJson(
                "{\"title\":\"T\",\"message\":\"M\",\"reply_admin\":\"Fixed\",\"created_at\":\"2024-05-01T10:00:00.000000Z\"}",
                SupportTicket.class));
        SupportAdapter adapter = new SupportAdapter(tickets);
        // View type 0, with a FrameLayout parent used only for inflation.
        SupportAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Replied", text(holder.itemView, R.id.tvStatus));
        assertEquals("Fixed", text(holder.itemView, R.id.tvAdminReply));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.layoutAdminReply).getVisibility());
        // Only the date part of created_at is shown: 2024-05-01T10:00:00.000000Z becomes
        // 2024-05-01.
        assertEquals("2024-05-01", text(holder.itemView, R.id.tvTicketDate));
    }
}
