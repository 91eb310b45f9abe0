/*
 * Binds the user's playlists, either all online or all offline, into rows with a name, an image
 * and a delete button, and supports a name search through SearchFilter. Rows are read through
 * shown(): the search result while one is active, else the caller's list. A tap reports the
 * holder's current adapter position, which the caller can turn back into a playlist through
 * getItem. Delete removes the playlist from PlaylistStore and from both lists, then tells the
 * listener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PlaylistStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.item.Playlist;
import app.listener.ItemActionListener;

/**
 * The user's playlists, online or offline. A row's tap reports its position in the shown list; its
 * delete action deletes the playlist.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> implements Filterable {

    // The caller's list, which it keeps changing; filtered is what a search shows, null without one.
    private ArrayList<Playlist> playlists, filtered;
    private ItemActionListener listener;
    /**
     * Decides both where row images come from and which kind of playlist delete passes to the
     * store.
     */
    private boolean isOnline;
    private PlaylistStore store;
    private PlaybackController controller;
    private Filter filter;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, ItemActionListener listener, boolean isOnline) {
        this.playlists = playlists;
        this.listener = listener;
        this.isOnline = isOnline;
        this.store = new PlaylistStore(context);
        this.controller = new PlaybackController(context);
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        ImageView image, delete;
        TextView name;

        PlaylistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_row_playlist);
            delete = view.findViewById(R.id.iv_row_playlist_delete);
            name = view.findViewById(R.id.tv_row_playlist_name);
        }
    }

    private ArrayList<Playlist> shown() {
        return filtered != null ? filtered : playlists;
    }

    /**
     * Resolves a position as a row tap reports it, so it indexes the search result while one is
     * shown.
     */
    public Playlist getItem(int position) {
        return shown().get(position);
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(final PlaylistHolder holder, int position) {
        final Playlist playlist = shown().get(position);
        holder.name.setText(playlist.getName());
        // Entry 3 of the details: an image URL online, an album id offline.
        String image = playlist.getDetails().get(3);
        RequestCreator request;
        if (isOnline) {
            // An empty URL becomes null, so Picasso shows the placeholder.
            request = Picasso.get().load(TextUtils.isEmpty(image) ? null : image);
        } else {
            // Offline the entry must parse as an int; otherwise Integer.parseInt throws
            // NumberFormatException during binding.
            request = Picasso.get().load(controller.getPlaylistImage(Integer.parseInt(image)));
        }
        request.placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it stays
                // correct after rows above it are removed.
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes isOnline along with the id, matching the kind of playlists this adapter
                // shows.
                store.deletePlaylist(playlist.getId(), isOnline);
                // The playlist is removed from both lists because a search result is its own list.
                // Notifying the whole set keeps every position consistent afterwards.
                playlists.remove(playlist);
                if (filtered != null) {
                    filtered.remove(playlist);
                }
                notifyDataSetChanged();
                listener.onDataChanged();
            }
        });
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built once over the caller's list object, so it searches whatever that list holds
            // when a search runs.
            filter = new SearchFilter<Playlist>(playlists) {
                @Override
                protected String[] texts(Playlist playlist) {
                    return new String[]{playlist.getName()};
                }

                @Override
                protected void setFiltered(ArrayList<Playlist> found) {
                    filtered = found;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
