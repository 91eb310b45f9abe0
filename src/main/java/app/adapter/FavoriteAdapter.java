/*
 * Binds online song rows, reusing SongAdapter's view types, holders and playlist dialog, and reads
 * and writes favourites and playlists through PlaylistStore. type decides which buttons show and
 * what the star and remove buttons do. Row taps report the song's index in the caller's full list,
 * not its position in a search result. Removals update both lists, redraw everything and then call
 * the listener's onDataChanged.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.Nordeno.allsetting.utils.PlaylistStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.item.Playlist;
import app.item.Song;
import app.listener.ItemActionListener;

/**
 * Online songs, each with a favourite toggle. type "online": a row's action adds the song to one
 * of the user's online playlists; "fav" (the favourites): the same, and a row can be removed from
 * the favourites; "playlist" (the online playlist passed to the activity as the "item" extra): a
 * row can be removed from it. A null entry is the loading row.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    // The caller's list, which it keeps changing; filtered is what a search shows, null without one.
    private ArrayList<Song> songs, filtered;
    private ItemActionListener listener;
    /**
     * Compared with the literals "online", "fav" and "playlist". "online" hides remove, "playlist"
     * hides add, and "fav" shows both buttons.
     */
    private String type;
    private PlaylistStore store;
    private Filter filter;

    public FavoriteAdapter(Context context, ArrayList<Song> songs, ItemActionListener listener, String type) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.type = type;
        this.store = new PlaylistStore(context);
    }

    private ArrayList<Song> shown() {
        return filtered != null ? filtered : songs;
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown().get(position) == null ? SongAdapter.TYPE_LOADING : SongAdapter.TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SongAdapter.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof SongAdapter.SongHolder)) {
            return;
        }
        final SongAdapter.SongHolder holder = (SongAdapter.SongHolder) viewHolder;
        final Song song = shown().get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.duration.setText(song.getDuration());
        // Prefers the small image and falls back to the full one; e.g. small "" and full "x.jpg"
        // loads "x.jpg".
        String image = TextUtils.isEmpty(song.getImageSmall()) ? song.getImage() : song.getImageSmall();
        // No image: Picasso shows the placeholder.
        Picasso.get().load(TextUtils.isEmpty(image) ? null : image)
                .placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.image);
        // Set on every bind because a recycled holder keeps the background of the song it showed
        // before.
        holder.itemView.setBackgroundResource(SongAdapter.isPlaying(song) ? R.color.playing : R.color.transparent);
        // The star reflects the store at bind time; a star click redraws the row so it shows the
        // new state.
        holder.favourite.setImageResource(store.isFavorite(song.getId())
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        holder.add.setVisibility(type.equals("playlist") ? View.GONE : View.VISIBLE);
        holder.remove.setVisibility(type.equals("online") ? View.GONE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf searches the full list, so during a search the reported index still
                // addresses the caller's list; it is -1 if the song has since been removed.
                listener.onClick(songs.indexOf(song));
            }
        });
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases. A song that is not a favourite is added. In the favourites list, a
                // favourite is removed together with its row. Elsewhere it is only unmarked.
                if (!store.isFavorite(song.getId())) {
                    store.addToFavorite(song);
                } else if (type.equals("fav")) {
                    remove(song);
                    // The row is gone after remove, so the single-row redraw below is skipped.
                    return;
                } else {
                    store.removeFromFavorite(song.getId());
                }
                // Redraws only this row so the star changes; getAdapterPosition gives the row's
                // current position even if items moved since binding.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true makes the dialog list the online playlists.
                SongAdapter.showPlaylistDialog(context, store, song, true);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(song);
            }
        });
    }

    /**
     * Removes the song from the favourites or from the playlist, and from the list.
     */
    private void remove(Song song) {
        if (type.equals("fav")) {
            store.removeFromFavorite(song.getId());
        } else {
            // This path requires the context to be an Activity started with a Playlist as its
            // "item" extra.
            Playlist playlist = (Playlist) ((Activity) context).getIntent().getSerializableExtra("item");
            store.removeFromPlaylist(playlist.getId(), song.getId(), true);
        }
        // The song is removed from both lists because a search result is a separate list holding
        // the same objects.
        songs.remove(song);
        if (filtered != null) {
            filtered.remove(song);
        }
        notifyDataSetChanged();
        listener.onDataChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter<Song>(songs) {
                @Override
                protected String[] texts(Song song) {
                    return new String[]{song.getTitle(), song.getArtist()};
                }

                @Override
                protected void setFiltered(ArrayList<Song> found) {
                    filtered = found;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
