/*
 * Shows the user's saved playlists from PlaylistStore in a two-column grid and lets the user add
 * new ones through a dialog. The playlists list is filled from the store in onCreateView and
 * wrapped by a PlaylistAdapter. After an add, that list is refilled from the one the store returns
 * and the adapter is notified, so the adapter and the list stay the same object. Taps are passed
 * to PlaybackController, whose listener opens SongByMyPlaylistActivity with the tapped playlist as
 * the "item" extra. The search box filters the adapter.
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
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.SongByMyPlaylistActivity;

import java.util.ArrayList;

import app.adapter.PlaylistAdapter;
import app.listener.ItemActionListener;
import app.listener.ItemClickListener;
import app.item.Playlist;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PlaylistStore;

public class MyPlaylistFragment extends Fragment {

    RecyclerView recycler;
    PlaylistAdapter adapter;
    /**
     * After onCreateView this list is only cleared and refilled in place, so the adapter keeps
     * seeing its current contents.
     */
    ArrayList<Playlist> playlists;
    PlaylistStore playlistStore;
    Button addButton;
    FrameLayout emptyContainer;
    PlaybackController playbackController;

    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear Existing Menu
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Kept so queryListener can check whether the search box is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Ignores text changes until the adapter exists and the search box is expanded;
            // returning true marks them handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to SearchView's default handling.
            return false;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistStore = new PlaylistStore(getActivity());

        playbackController = new PlaybackController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The whole playlist object is passed, looked up by its position in the adapter.
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });

        // Without this, onCreateOptionsMenu is never called for this fragment.
        this.setHasOptionsMenu(true);

        playlists = new ArrayList<>();
        // Read from the store on the main thread each time the view is created.
        playlists.addAll(playlistStore.getPlaylists(true));

        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);

        recycler = view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recycler.setLayoutManager(gridLayoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // Any onDataChanged callback from the adapter re-checks whether the empty message should
        // show.
        adapter = new PlaylistAdapter(getActivity(), playlists, new ItemActionListener() {
            @Override
            public void onDataChanged() {
                updateEmptyView();
            }

            @Override
            public void onClick(int position) {
                // Each tap is passed to PlaybackController with its grid position and an empty
                // type string.
                playbackController.handleItemClick(position, "");
            }
        }, true);
        recycler.setAdapter(adapter);

        // Shows the no-playlist message at once when the store had none.
        updateEmptyView();

        return view;
    }

    private void showAddPlaylistDialog() {
        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button add = dialog.findViewById(R.id.button_addplay_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are ignored and the dialog stays open. The
                // untrimmed text is passed to addPlaylist, so " Rock " is handed over with its
                // spaces.
                if (!input.getText().toString().trim().isEmpty()) {
                    // Refilled from what addPlaylist returns rather than appended to, so the grid
                    // shows the list the store hands back.
                    playlists.clear();
                    playlists.addAll(playlistStore.addPlaylist(input.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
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

        // Transparent so only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Applied after show(): full width, height wrapped to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Posted so the keyboard request runs on a later pass of the main loop, after show() has
        // returned.
        new Handler().post(new Runnable() {
            public void run() {
                inputManager.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
            // Cleared first so repeated calls leave only one message layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = layout.findViewById(R.id.tv_empty_msg);
            emptyText.setText(getString(R.string.err_no_playlist_found));
            // No retry button is offered when there are no playlists.
            View emptyTry = layout.findViewById(R.id.btn_empty_try);
            emptyTry.setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }
}
