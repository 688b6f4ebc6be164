/*
 * Drives the forced update screen through its launch intent: open builds an intent with a fixed
 * update URL and the given message, then launches the activity. One test reads the message view,
 * taps the update button and expects the next started activity to be a view intent for that same
 * URL. The other passes a null message and expects the default string resource instead.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zensatec.wall.game.ui.AppUpdateActivity;

import org.junit.Test;

/** The forced update screen shows the server's message and opens the update URL. */
public class AppUpdateActivityTest extends AppTestBase {

    private AppUpdateActivity open(String message) {
        Intent intent = new Intent(app, AppUpdateActivity.class);
        intent.putExtra("update_url", "https://store.example/app");
        intent.putExtra("update_message", message);
        return launch(AppUpdateActivity.class, intent);
    }

    @Test
    public void showsMessageAndButtonOpensUrl() {
        AppUpdateActivity screen = open("Version 2 is out");
        assertEquals("Version 2 is out", text(screen.getWindow().getDecorView(), R.id.tvUpdateMessage));
        screen.findViewById(R.id.btnUpdateNow).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://store.example/app"), view.getData());
    }

    @Test
    public void withoutMessageShowsDefault() {
        // A null extra stands for a server reply without a message, which must fall back to the
        // resource text.
        AppUpdateActivity screen = open(null);
        assertEquals(app.getString(R.string.app_update_message_default),
                text(screen.getWindow().getDecorView(), R.id.tvUpdateMessage));
    }
}
