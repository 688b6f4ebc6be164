package com.zensatec.wall.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zensatec.wall.game.ui.Home;

/** Reaches Home's tabs and the screens it opens in its container. */
public abstract class HomeTestBase extends AppTestBase {

    protected Home home;

    /** Signs in, opens Home and taps a bottom bar tab. */
    protected void openTab(int itemId) throws Exception {
        signIn();
        home = launch(Home.class);
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in Home's container. */
    protected Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a view of the shown fragment and waits until the container shows the given screen. */
    protected <T extends Fragment> T tapTo(int id, Class<T> screen) {
        shown().requireView().findViewById(id).performClick();
        idleUntil(() -> screen.isInstance(shown()) && shown().getView() != null);
        return screen.cast(shown());
    }

    /** Waits until the list holds that many rows, lays it out and returns the row at pos. */
    protected View row(RecyclerView list, int count, int pos) {
        idleUntil(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }
}
