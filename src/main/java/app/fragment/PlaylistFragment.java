/*
 * Shows the playlists saved in PlaylistStore in a two-column grid and lets the user add one
 * through a dialog. The displayed data is a local playlists list that is refilled from the store
 * in onCreateView, after a successful add, whenever the fragment becomes visible, and on every
 * onResume after the first. Each refill clears and reloads the same list object that was handed to
 * the adapter, notifies the adapter, then calls updateEmptyState to choose between the grid and an
 * empty message. Taps go through PlaybackController, and the listener given to it opens
 * SongByOFFPlaylistActivity with the tapped playlist as an extra.
 */
package app.fragment;

import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.SongByOFFPlaylistActivity;

import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PlaylistStore;

import app.adapter.PlaylistAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.Playlist;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    /**
     * Views
     */
    RecyclerView playlistList;
    /**
     * Created once per view in onCreateView; setUserVisibleHint and onResume test it for null
     * because they can run before the view exists.
     */
    PlaylistAdapter playlistAdapter;
    Button addButton;
    FrameLayout emptyView;
    SearchView searchView;
    /**
     * Others
     */
    PlaybackController playbackController;
    PlaylistStore playlistStore;
    /**
     * A single list instance created in onCreateView and passed to the adapter; refills clear it
     * and addAll into it rather than assigning a new list.
     */
    ArrayList<Playlist> playlists;
    /**
     * The first onResume call only sets this flag, because onCreateView has just loaded the list.
     * Every later onResume reloads from the store.
     */
    Boolean dataLoaded = false;
    /**
     * Filters only after the adapter exists and while the search view is expanded; submit is left
     * to the SearchView's default handling by returning false.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    public static PlaylistFragment newInstance(int sectionNumber) {
        PlaylistFragment fragment = new PlaylistFragment();
        return fragment;
    }

    /**
     * Builds a title-less dialog from layout_dialog_add_playlist with a name field, an add button
     * and a close icon, then raises the soft keyboard on the field.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        Button add = dialog.findViewById(R.id.button_addplay_add);
        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        /**
         * Add to playlist button
         */
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name adds nothing and keeps the dialog open.
                // Otherwise the untrimmed text is saved, so the input "  Rock " is stored with its
                // spaces.
                if (!input.getText().toString().trim().isEmpty()) {
                    // The list returned by addPlaylist replaces the local contents rather than
                    // being appended to them.
                    playlists.clear();
                    playlists.addAll(playlistStore.addPlaylist(input.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    // The adapter is notified before updateEmptyState, so the grid has the new
                    // item by the time it becomes visible for a list that was empty.
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the dialog layout's own shape show; the window
        // animation style is set before show so it applies when the dialog opens.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Applied after show so that the full-width, wrap-height size takes effect on the window
        // that is now displayed.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Posting defers the keyboard request until after the current main-thread work, once the
        // dialog's views are attached and the field can take input.
        new Handler().post(new Runnable() {
            public void run() {
                inputMethodManager.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    /**
     * Decides from the local playlists list, so it reflects the last refill. The empty branch
     * rebuilds the message view each time, with removeAllViews preventing stacked copies, and
     * hides the retry button.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the search item inflated from menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        // Init PlaylistStore
        playlistStore = new PlaylistStore(getActivity());
        // Init helper
        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // The Playlist object itself is put into the intent, which the putExtra overloads
                // accept only for Parcelable or Serializable types.
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        // Get playlist
        playlists = new ArrayList<>();
        // Initial fill from the store; the first onResume that follows skips its reload because of
        // this.
        playlists.addAll(playlistStore.getPlaylists(false));

        // Assign views
        addButton = v.findViewById(R.id.button_add_myplaylist);
        emptyView = v.findViewById(R.id.fl_empty);
        playlistList = v.findViewById(R.id.rv_myplaylist);
        // Two cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(gridLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        // Turns off nested scrolling, so the grid does not pass scroll events to a scrolling
        // parent.
        playlistList.setNestedScrollingEnabled(false);

        // On click listener
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });
        // Adapter
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemActionListener() {
            @Override
            public void onClick(int position) {
                playbackController.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {
                updateEmptyState();
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);
        // Update view
        updateEmptyState();
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hints that arrive before onCreateView has built the adapter are skipped; after that,
        // every visible hint reloads the list from the store.
        if (isVisibleToUser) {
            if (playlistAdapter != null) {
                playlists.clear();
                playlists.addAll(playlistStore.getPlaylists(false));
                playlistAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // For example, onCreateView loads the list and the first onResume only sets the flag.
        // Returning from SongByOFFPlaylistActivity calls onResume again, which reloads from the
        // store so the grid shows anything saved in the meantime.
        if (dataLoaded && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            dataLoaded = true;
        }
        super.onResume();
    }
}
