/*
 * Hosts a bottom navigation bar with four tabs and a centre button, and swaps content fragments
 * into the fragment_dash container as tabs are chosen. onCreateView builds the bar, shows
 * HomeFragment first, then sends tab taps through showFragment and centre-button taps to
 * OfflineMusicActivity. showFragment also sets the action bar title through a cast, so the host
 * activity must be MainActivity.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.MainActivity;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.OfflineMusicActivity;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

public class DashboardFragment extends Fragment {
    /**
     * Static, so it is shared by all instances and refers to the bar from the most recently
     * created view.
     */
    static SpaceNavigationView bottomNavigation;
    FragmentManager fragmentManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        this.setHasOptionsMenu(true);
        // getFragmentManager returns the manager that holds this fragment, so showFragment's
        // transactions run there and not in a child manager.
        fragmentManager = getFragmentManager();
        bottomNavigation = view.findViewById(R.id.space);
        bottomNavigation.initWithSaveInstanceState(savedInstanceState);
        // The order of these four items gives the positions 0 to 3 that the click switch below
        // matches.
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        // Default Page
        showFragment(new HomeFragment(), getString(R.string.home));

        bottomNavigation.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int position, String itemName) {
                // Each tap creates a new fragment, so the screen starts fresh instead of keeping
                // state from an earlier visit. Tab 1 sets the title recently_played, not its label
                // recent.
                switch (position) {
                    case 0: {
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, getString(R.string.home));
                        break;
                    }
                    case 1: {
                        RecentSongsFragment recentFragment = new RecentSongsFragment();
                        showFragment(recentFragment, getString(R.string.recently_played));
                        break;
                    }
                    case 2: {
                        CategoriesFragment categoriesFragment = new CategoriesFragment();
                        showFragment(categoriesFragment, getString(R.string.categories));
                        break;
                    }
                    case 3: {
                        LatestFragment latestFragment = new LatestFragment();
                        showFragment(latestFragment, getString(R.string.latest));
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onCentreButtonClick() {
                Intent offlineMusicIntent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(offlineMusicIntent);
            }

            // Tapping the already selected tab does nothing.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });

        return view;
    }

    /**
     * For the search title, it hides the fragment at index getBackStackEntryCount() in
     * getFragments() and adds the new one above it on the back stack, so Back returns to it; with
     * no back stack entries, index 0 is hidden. Any other title replaces the container's content
     * without a back stack entry. The title also serves as the fragment tag.
     */
    public void showFragment(Fragment fragment, String toolbarTitle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (toolbarTitle.equals(getString(R.string.search))) {
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment_dash, fragment, toolbarTitle);
            ft.addToBackStack(toolbarTitle);
        } else {
            ft.replace(R.id.fragment_dash, fragment, toolbarTitle);
        }
        ft.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(toolbarTitle);
    }


}
