package com.zensatec.wall.game.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.fragMenu.GiftsFragment;
import com.zensatec.wall.game.fragMenu.HomeFragment;
import com.zensatec.wall.game.fragMenu.OffersFragment;
import com.zensatec.wall.game.fragMenu.PlayGamesFragment;
import com.zensatec.wall.game.fragMenu.ProfileFragment;

/**
 * Main screen after sign-in: a bottom bar whose tabs each show one fragment in fragment_container.
 * Screens opened from a tab go onto this activity's back stack in the same container.
 */
public class Home extends AppCompatActivity {

    private BottomNavigationView bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnItemSelectedListener(item -> showTab(item.getItemId()));

        // The fragment manager restores the shown fragment itself after recreation.
        if (savedInstanceState == null) {
            bottomBar.setSelectedItemId(R.id.nav_home);
        }
    }

    /**
     * Switches the bottom bar to a tab, as a tap on it would; used by tab screens' shortcuts.
     */
    public void selectTab(int itemId) {
        bottomBar.setSelectedItemId(itemId);
    }

    /**
     * Returns false for a tab without a fragment, so the selection stays where it was.
     */
    private boolean showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.nav_home) {
            fragment = new HomeFragment();
        } else if (itemId == R.id.nav_offers) {
            fragment = new OffersFragment();
        } else if (itemId == R.id.nav_play) {
            fragment = new PlayGamesFragment();
        } else if (itemId == R.id.nav_gifts) {
            fragment = new GiftsFragment();
        } else if (itemId == R.id.nav_profile) {
            fragment = new ProfileFragment();
        } else {
            return false;
        }

        // A tab switch drops screens opened from the previous tab.
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        return true;
    }
}
