/*
 * Shows albums from a paged web feed in a two-column grid, loads the next page as the user
 * scrolls, and filters the loaded list from a search action. onCreateView sets up the grid, the
 * tap path and the scroll listener, then calls loadAlbums for the first page. Each response is
 * appended to albums, and showAlbums either builds the adapter or notifies it, while
 * updateContentState switches between the grid and an error view. The flags loading, refreshing
 * and endReached are shared by the scroll listener and the load callback, and together they decide
 * whether another page may be requested.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.SongByCatActivity;
import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.EndlessScrollListener;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.RecyclerItemClickListener;
import app.adapter.AlbumsAdapter;
import app.item.EqualizerChangeEvent;
import com.app.music.listener.AlbumsLoadListener;
import app.listener.ItemClickListener;
import com.app.music.task.AlbumsTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {
    RecyclerView albumsRecycler;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;
    SearchView searchView;

    /**
     * Every loaded page is appended here. It is only cleared while already empty, so it keeps
     * growing across pages and keeps its items when a later request fails.
     */
    ArrayList<EqualizerChangeEvent> albums;
    AlbumsAdapter adapter;
    GridLayoutManager layoutManager;

    PlaybackController playbackController;

    /**
     * Next page to request, appended to AppState.URL_ALBUMS. It starts at 1 and advances only when
     * a response brings at least one album; for example, after pages 1 and 2 load, the next
     * request uses 3.
     */
    int page = 1;

    /**
     * Set once a successful response is empty, after which scroll events stop requesting pages;
     * nothing in this class sets it back to false.
     */
    Boolean endReached = false;
    /**
     * refreshing stays false until the first scroll-triggered load and then stays true, so only
     * loads before that make showAlbums build an adapter. loading keeps a second scroll event from
     * starting a request while one is outstanding.
     */
    Boolean refreshing = false, loading = false;

    /**
     * Holds one of three string resources; updateContentState compares it with the same resources
     * to pick the error layout.
     */
    String errorMessage;

    public AlbumsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // Taps on the grid go to the controller, and this listener opens SongByCatActivity for the
        // album. The item is read through adapter.getItem, so the position refers to the adapter's
        // current contents.
        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {

            @Override
            public void onClick(int position, String type) {
                Intent categoryIntent = new Intent(getActivity(), SongByCatActivity.class);
                categoryIntent.putExtra("type", getString(R.string.albums));
                categoryIntent.putExtra("id", adapter.getItem(position).getId());
                categoryIntent.putExtra("name", adapter.getItem(position).getName());
                startActivity(categoryIntent);
            }

        });

        albums = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_albums);
        emptyLayout = view.findViewById(R.id.fl_empty);
        albumsRecycler = view.findViewById(R.id.rv_albums);
        // Positions the adapter reports as full span take layoutManager.getSpanCount() spans; every
        // other item takes one of the two columns.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        playbackController.handleItemClick(position, "");
                    }
                }));

        // The page argument goes unused; the request URL takes the field page instead.
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!loading) {
                        loading = true;
                        // A zero delay runs the load on a later turn of the Handler's thread,
                        // after the current scroll callback has returned.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                refreshing = true;
                                loadAlbums();
                            }

                        }, 0);
                    }
                }
            }

        });
        loadAlbums();
        // Without this, onCreateOptionsMenu is not called and searchView stays unassigned.
        this.setHasOptionsMenu(true);

        return view;
    }



    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {


        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing does nothing until the first page has created the adapter, or while
            // searchView.isIconified() is true.
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets SearchView take its default submit action, because filtering
            // already happens as the text changes.
            return false;
        }
    };

    /**
     * Requests the current page only when the controller reports a network. onStart shows the
     * spinner only for an empty list, so later pages load without hiding the grid. Without a
     * network the error state is shown and loading is released, so a later scroll can try again.
     */
    private void loadAlbums() {
        if (playbackController.isNetworkAvailable()) {

            new AlbumsTask(new AlbumsLoadListener() {
                @Override
                public void onEnd(String result, ArrayList<EqualizerChangeEvent> feed) {
                    // Responses that arrive while getActivity() returns null are dropped, and page
                    // and loading are left unchanged.
                    if (getActivity() != null) {
                        // Only the result "1" counts as success; any other value takes the
                        // server-error branch and feed is ignored.
                        Boolean albumsAvailable = result.equals("1");
                        if (albumsAvailable) {
                            if (feed.size() == 0) {
                                errorMessage = getString(R.string.err_no_albums_found);
                                // With albums still empty, this shows the no-albums layout;
                                // otherwise the grid stays as it is and loading simply stops.
                                endReached = true;
                                updateContentState();
                            } else {
                                page++;
                                albums.addAll(feed);
                                showAlbums();
                            }
                        } else {
                            // If earlier pages are shown, updateContentState keeps the grid, so no
                            // message appears, and loading is reset below so the next scroll
                            // retries the same page.
                            errorMessage = getString(R.string.err_server);
                            updateContentState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            }).execute(AppState.URL_ALBUMS + page);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateContentState();
            loading = false;
        }
    }

    /**
     * Before any scroll-triggered load, this builds a new adapter over albums and attaches it;
     * after that it only calls notifyDataSetChanged on the existing adapter.
     */
    private void showAlbums() {
        if (!refreshing) {
            adapter = new AlbumsAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(adapter);
            updateContentState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the action bar if there is room and expands into its SearchView
        // when tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Shows the grid when albums has items. Otherwise it clears emptyLayout so repeated calls do
     * not stack error views, inflates the layout that matches errorMessage, and wires its retry
     * button to loadAlbums for the current page.
     */
    public void updateContentState() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyMsg = emptyView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyLayout.addView(emptyView);
        }
    }
}
