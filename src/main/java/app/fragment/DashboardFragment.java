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
import com.Nordeno.allsetting.utils.PlaybackController;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.k;
import com.irfaan008.irbottomnavigation.l;

/**
 * Hosts the bottom navigation. Its four tabs each swap a newly created fragment into
 * fragment_dash, and the centre button opens OfflineMusicActivity.
 */
public class DashboardFragment extends Fragment {
    static SpaceNavigationView bottomNavigation;
    FragmentManager fragmentManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        this.k1(true);
        new PlaybackController(h());
        fragmentManager = u();
        bottomNavigation = (SpaceNavigationView) view.findViewById(R.id.space);
        bottomNavigation.l(savedInstanceState);
        // The order of these items fixes positions 0 to 3 used in the switch below; reordering
        // them means changing the switch too.
        bottomNavigation.f(new k(I(R.string.home), R.mipmap.ic_home_bottom));
        bottomNavigation.f(new k(I(R.string.recent), R.mipmap.ic_recent));
        bottomNavigation.f(new k(I(R.string.categories), R.mipmap.ic_categories));
        bottomNavigation.f(new k(I(R.string.latest), R.mipmap.ic_latest));

        // Default Page
        showFragment(new HomeFragment(), I(R.string.home));

        bottomNavigation.setSpaceOnClickListener(new l() {
            @Override
            public void a(int position, String itemName) {
                // Every tap builds a new fragment, so a tab starts from scratch, with paging back
                // at page 1.
                switch (position) {
                    case 0: {
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, I(R.string.home));
                        break;
                    }
                    case 1: {
                        RecentSongsFragment recentFragment = new RecentSongsFragment();
                        // This tab's title comes from recently_played, not the recent label used
                        // on the button.
                        showFragment(recentFragment, I(R.string.recently_played));
                        break;
                    }
                    case 2: {
                        CategoriesFragment categoriesFragment = new CategoriesFragment();
                        showFragment(categoriesFragment, I(R.string.categories));
                        break;
                    }
                    case 3: {
                        LatestFragment latestFragment = new LatestFragment();
                        showFragment(latestFragment, I(R.string.latest));
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void b() {
                Intent offlineMusicIntent = new Intent(h(), OfflineMusicActivity.class);
                startActivity(offlineMusicIntent);
            }

            @Override
            public void c(int itemIndex, String itemName) {
            }
        });

        return view;
    }

    /**
     * The fragment's tag is toolbarTitle. Only the search title takes the first branch, which adds
     * the fragment with a back-stack entry named after the title. Every other title replaces the
     * container's content, and the toolbar title is set after the commit call.
     */
    public void showFragment(Fragment fragment, String toolbarTitle) {
        FragmentTransaction ft = fragmentManager.a();
        if (toolbarTitle.equals(I(R.string.search))) {
            ft.m(fragmentManager.f().get(fragmentManager.d()));
            ft.b(R.id.fragment_dash, fragment, toolbarTitle);
            ft.e(toolbarTitle);
        } else {
            ft.o(R.id.fragment_dash, fragment, toolbarTitle);
        }
        ft.g();
        ((MainActivity) h()).z().w(toolbarTitle);
    }


}
