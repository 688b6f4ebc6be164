/*
 * Launches the error activity, searches its window for the view holding the error message resource
 * text and checks that it is visible. Tapping Retry must start SplashActivity and leave the error
 * screen finishing.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zensatec.wall.game.ui.DialogError;
import com.zensatec.wall.game.ui.SplashActivity;

import org.junit.Test;

import java.util.ArrayList;

/** The error screen shows its message; Retry starts the splash again and closes. */
public class DialogErrorTest extends AppTestBase {

    @Test
    public void showsMessageAndRetryRestartsSplash() {
        DialogError screen = launch(DialogError.class);
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found,
                app.getString(R.string.error_dialog_message), View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws if no view carries the message text, so an empty search also fails
        // the test.
        assertEquals(View.VISIBLE, found.get(0).getVisibility());
        screen.findViewById(R.id.btnRetry).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
