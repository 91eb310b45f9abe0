/*
 * Loads the home banners from AppState.homeUrl and shows them in a list, with a search box that
 * opens SearchResultsFragment. loadBanners first checks the network through playbackController,
 * then runs a RemoteDataLoader whose two callbacks switch between the spinner, the content and the
 * error message. On success it may also seed AppState.playQueue and ask the host BaseActivity to
 * set up the player. Banner taps go through playbackController.handleItemClick with the banner
 * label and come back to the listener built in onCreateView, which opens SongByCatActivity. The
 * retry button in the error view calls loadBanners again.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.BaseActivity;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.SongByCatActivity;

import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.RecyclerItemClickListener;

import app.adapter.BannerAdapter;
import app.listener.ItemClickListener;
import app.listener.DataLoadCallback;
import app.model.Banner;
import app.model.Artist;
import app.item.Song;
import app.item.EqualizerChangeEvent;
import app.loader.RemoteDataLoader;

import androidx.core.view.MenuItemCompat;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment{

    PlaybackController playbackController;
    String errorMessage;
    LinearLayout contentLayout;
    CircularProgressBar loadingBar;
    FrameLayout emptyContainer;
    SearchView searchView;
    RecyclerView bannerList;
    ArrayList<Banner> banners;

    BannerAdapter bannerAdapter;

    /**
     * Only submit is handled; onQueryTextChange returns false, so typing alone does nothing here.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // URL-encoded; for example, "rain sounds" becomes "rain%20sounds" and "&" becomes "%26".
            AppState.searchQuery=Uri.encode(query);
            // The search results are added on top of the home fragment rather than replacing it,
            // so home keeps its views and loaded banners.
            SearchResultsFragment fragment = new SearchResultsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Finds the home fragment by the R.string.home tag, so it relies on home having been
            // added under that tag.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search));
            // With the back-stack entry, Back pops the search fragment and reverses the hide,
            // showing home again.
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            // Returning true marks the submit as handled, so the SearchView does not run its
            // default action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false; // Not used
        }

    };

    public HomeFragment() {
        // Required empty public constructor
    }

    private void loadBanners() {
        if (playbackController.isNetworkAvailable()) {
            // onDataLoadStarted switches to the spinner and hides the content and the error view;
            // onDataLoaded then shows either the content or an error.
            RemoteDataLoader req = new RemoteDataLoader(new DataLoadCallback() {
                @Override
                public void onDataLoaded(String resultCode, ArrayList<Banner> bannersList,
                                         ArrayList<EqualizerChangeEvent> albums, ArrayList<Artist> artists, ArrayList<Song> songsList) {
                    // The result can arrive after the fragment has detached; then getActivity() is
                    // null and every view update is skipped, including hiding the spinner.
                    if (getActivity() != null) {
                        // Only result code "1" counts as success; any other code shows the server
                        // error text in the empty view.
                        if (resultCode.equals("1")) {
                            banners.addAll(bannersList);
                            bannerAdapter.notifyDataSetChanged();

                            // The queue is seeded only when it is empty, so a queue the user
                            // already set up is not overwritten. The first song is handed to the
                            // host, which must be a BaseActivity for the cast to succeed.
                            if(AppState.playQueue.size()==0 && songsList.size()>0) {
                                AppState.playQueue.addAll(songsList);
                                ((BaseActivity) getActivity()).setupPlayer(AppState.playQueue.get(0),"home");
                            }

                            contentLayout.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        loadingBar.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onDataLoadStarted() {
                    emptyContainer.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            });
            // The banners, the songs and the result code all come from this one request to
            // AppState.homeUrl.
            req.execute(AppState.homeUrl);
        } else {
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_internet_not_conn));
            emptyContainer.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);//Show toolbar options

        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String type) {
                // The type label picks the action: the songs label starts playback, the banner
                // label opens the banner's song list, and any other label does nothing.
                if(type.equals(getString(R.string.songs))) {
                    AppState.isOnline = true;
                    AppState.playQueue.clear();
                    AppState.playPosition = pos;
                    Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                    serviceIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(serviceIntent);
                }else if(type.equals(getString(R.string.banner))) {
                    // Passes the tapped banner's id, name and songs, so pos must be a valid index
                    // into banners.
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(pos).getId());
                    intent.putExtra("name", banners.get(pos).getName());
                    intent.putExtra("songs", banners.get(pos).getSongs());
                    startActivity(intent);
                }
            }

        });

        // Define a Array List
        banners = new ArrayList<>();

        loadingBar = view.findViewById(R.id.pb_home);
        emptyContainer = view.findViewById(R.id.fl_empty);
        // The internet-error layout is added to emptyContainer once. loadBanners later finds
        // tv_empty_msg inside it, so this must run before the loadBanners call below.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emptyView = mInflater.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(emptyView);
        emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanners();
            }
        });

        bannerList = view.findViewById(R.id.rv_home_banner);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        bannerList.setLayoutManager(llm);
        bannerList.setItemAnimator(new DefaultItemAnimator());
        bannerList.setHasFixedSize(true);
        bannerList.setNestedScrollingEnabled(false);

        // pass data to the adapter
        bannerAdapter = new BannerAdapter(getActivity(), banners);
        bannerList.setAdapter(bannerAdapter);

        // contentLayout must be set before loadBanners, because the load callbacks show and hide
        // it.
        contentLayout = view.findViewById(R.id.ll_home);

        // The first load starts only after the adapter, the spinner, the empty view and
        // contentLayout are all in place.
        loadBanners();
        //For Click Event
        bannerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row taps go to playbackController with the banner label.
                playbackController.handleItemClick(position,getString(R.string.banner));
            }
        }));

        return view;
    }

}
