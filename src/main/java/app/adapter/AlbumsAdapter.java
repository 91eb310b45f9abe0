/*
 * Binds album rows for a RecyclerView grid, backed by the caller's list or, during a search, by
 * the list SearchFilter publishes. Every position lookup goes through shown(), so the count, view
 * types, binding, getItem and isFullSpan all read the same list. A null entry becomes a loading
 * row with nothing to bind. Other rows show the name, the artist and an image loaded by Picasso:
 * online from the album's image URL, offline from the controller's image for the album's numeric
 * id.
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.item.EqualizerChangeEvent;

/**
 * Albums, online (image URL) or on the device (album art of the album id). A null entry is the
 * loading row, which spans the grid's row.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * getItemViewType returns TYPE_LOADING for a null entry, and onCreateViewHolder then inflates
     * the loading layout instead of an album row.
     */
    private static final int TYPE_ALBUM = 0, TYPE_LOADING = 1;

    // The caller's list, which it keeps changing; filtered is what a search shows, null without one.
    private ArrayList<EqualizerChangeEvent> albums, filtered;
    private boolean isOnline;
    /**
     * Used only offline, to turn an album id into an image source for Picasso.
     */
    private PlaybackController controller;
    private Filter filter;

    public AlbumsAdapter(Context context, ArrayList<EqualizerChangeEvent> albums, boolean isOnline) {
        this.albums = albums;
        this.isOnline = isOnline;
        this.controller = new PlaybackController(context);
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, artist;

        AlbumHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_row_album);
            name = view.findViewById(R.id.tv_row_album_name);
            artist = view.findViewById(R.id.tv_row_album_artist);
        }
    }

    /**
     * The single source of rows: the search result while filtered is set, else the caller's list.
     */
    private ArrayList<EqualizerChangeEvent> shown() {
        return filtered != null ? filtered : albums;
    }

    public EqualizerChangeEvent getItem(int position) {
        return shown().get(position);
    }

    /**
     * Lets the grid's span lookup give a null entry a whole row. The size check returns false past
     * the end instead of throwing; e.g. with [a, b, null], position 2 gives true and position 3
     * gives false.
     */
    public boolean isFullSpan(int position) {
        return position < shown().size() && shown().get(position) == null;
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown().get(position) == null ? TYPE_LOADING : TYPE_ALBUM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            // The loading row has no fields to hold, so an anonymous ViewHolder over the inflated
            // layout is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) {
            };
        }
        return new AlbumHolder(inflater.inflate(R.layout.row_album, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows were created as plain ViewHolders and have nothing to bind.
        if (!(viewHolder instanceof AlbumHolder)) {
            return;
        }
        AlbumHolder holder = (AlbumHolder) viewHolder;
        EqualizerChangeEvent album = shown().get(position);
        holder.name.setText(album.getName());
        holder.artist.setText(album.getArtist());
        RequestCreator request;
        if (isOnline) {
            // An empty URL is passed as null, so Picasso shows the placeholder instead of
            // requesting an empty path.
            request = Picasso.get().load(TextUtils.isEmpty(album.getImage()) ? null : album.getImage());
        } else {
            // Offline the album id must parse as an int; otherwise Integer.parseInt throws
            // NumberFormatException while the row binds.
            request = Picasso.get().load(controller.getPlaylistImage(Integer.parseInt(album.getId())));
        }
        request.placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.image);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused. It holds the caller's list object itself, so each
        // search reads whatever that list contains at the time.
        if (filter == null) {
            filter = new SearchFilter<EqualizerChangeEvent>(albums) {
                @Override
                protected String[] texts(EqualizerChangeEvent album) {
                    return new String[]{album.getName()};
                }

                @Override
                protected void setFiltered(ArrayList<EqualizerChangeEvent> found) {
                    // Called on the main thread through publishResults; null ends the search and
                    // shows the full list again.
                    filtered = found;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
