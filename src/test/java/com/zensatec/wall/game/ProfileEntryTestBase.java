package com.zensatec.wall.game;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zensatec.wall.game.api.ApiClient;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.api.requests.VerifyEmailRequest;
import com.zensatec.wall.game.ui.Home;

/** Opens a profile entry as the user does: Home, the profile tab, then the entry's card. */
public abstract class ProfileEntryTestBase extends AppTestBase {

    protected Home home;

    /** Marks the user's email verified on the backend with the mailed code. */
    protected void verifyEmail(User user) throws Exception {
        ApiClient.getApiService()
                .verifyEmail(new VerifyEmailRequest(user.getEmail(), backend.lastMailCode(user.getEmail()))).execute();
    }

    /** The balance the backend holds for the signed-in user. */
    protected float backendBalance() throws Exception {
        return ApiClient.getApiService().getCurrentUser().execute().body().getData().getBalance();
    }

    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F openEntry(int entryId, Class<F> type) {
        home = launch(Home.class);
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_profile);
        idleUntil(() -> home.findViewById(entryId) != null);
        home.findViewById(entryId).performClick();
        idleUntil(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        return (F) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
