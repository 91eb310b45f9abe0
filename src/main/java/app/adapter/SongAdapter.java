/*
 * Binds the device's songs and also holds the pieces FavoriteAdapter reuses: the view-type
 * constants, the row holder and its factory, the now-playing check and the playlist picker dialog.
 * Rows come from shown(), either the search result or the caller's list, and a null entry gets the
 * loading row. Each song row shows its text, an image from the song's album id, and a highlight
 * when it is the current song of the play queue. It also shows either an add button that opens the
 * offline playlist picker or a remove button that drops the song from the playlist in the
 * activity's "item" extra.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.BaseActivity;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.PlayerService;
import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.Nordeno.allsetting.utils.AppState;
import com.Nordeno.allsetting.utils.PlaybackController;
import com.Nordeno.allsetting.utils.PlaylistStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.item.Playlist;
import app.item.Song;
import app.listener.ItemActionListener;

/**
 * The device's songs. With type R.string.playlist the list is the offline playlist passed to the
 * activity as the "item" extra, and a row's action removes the song from it; otherwise the action
 * adds the song to an offline playlist. A null entry is the loading row.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Package-visible so that FavoriteAdapter reports the same types that createHolder
     * understands.
     */
    static final int TYPE_SONG = 0, TYPE_LOADING = 1;

    private Context context;
    // The caller's list, which it keeps changing; filtered is what a search shows, null without one.
    private ArrayList<Song> songs, filtered;
    private ItemActionListener listener;
    /**
     * True only when type equals the R.string.playlist text; it switches rows from the add button
     * to the remove button.
     */
    private boolean inPlaylist;
    private PlaylistStore store;
    private PlaybackController controller;
    private Filter filter;

    public SongAdapter(Context context, ArrayList<Song> songs, ItemActionListener listener, String type) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.inPlaylist = context.getString(R.string.playlist).equals(type);
        this.store = new PlaylistStore(context);
        this.controller = new PlaybackController(context);
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        ImageView image, favourite, add, remove;
        TextView title, artist, duration;

        SongHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_row_song);
            favourite = view.findViewById(R.id.iv_row_song_fav);
            add = view.findViewById(R.id.iv_row_song_add);
            remove = view.findViewById(R.id.iv_row_song_remove);
            title = view.findViewById(R.id.tv_row_song_title);
            artist = view.findViewById(R.id.tv_row_song_artist);
            duration = view.findViewById(R.id.tv_row_song_duration);
        }
    }

    /**
     * Shared factory: TYPE_LOADING inflates the loading row and any other type the song row, so
     * every adapter using it must report these constants.
     */
    static RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) {
            };
        }
        return new SongHolder(inflater.inflate(R.layout.row_song, parent, false));
    }

    /**
     * Whether the player is playing this song: the queue's current song has its id.
     */
    static boolean isPlaying(Song song) {
        // Rules out a missing player and a position outside the queue before indexing it; e.g. a
        // playPosition of -1, or one equal to the queue size, returns false.
        if (PlayerService.mediaPlayer == null || AppState.playPosition < 0
                || AppState.playPosition >= AppState.playQueue.size()) {
            return false;
        }
        Song playing = AppState.playQueue.get(AppState.playPosition);
        // Compares ids, not objects, so a song object loaded separately from the queued one still
        // matches; a null id never matches.
        return playing != null && song.getId() != null && song.getId().equals(playing.getId());
    }

    /**
     * Shows the playlists of one kind; the one tapped gets the song. Without playlists a toast
     * says so.
     */
    static void showPlaylistDialog(Context context, final PlaylistStore store, final Song song, final boolean online) {
        // online chooses between the online and offline playlists; this list's indexes match the
        // dialog rows built below.
        final ArrayList<Playlist> playlists = store.getPlaylists(online);
        if (playlists.isEmpty()) {
            Toast.makeText(context, R.string.err_no_playlist_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Names are added in playlist order, so a tapped row's position picks the playlist at the
        // same index.
        ArrayList<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.row_dialog_playlists);
        ListView list = dialog.findViewById(R.id.lv_dialog_playlists);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adds the song to the tapped playlist and closes the dialog; dismissing the
                // dialog any other way adds nothing.
                store.addToPlaylist(playlists.get(position).getId(), song, online);
                dialog.dismiss();
            }
        });
        // The activity dismisses its dialog on Back.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dialog = dialog;
        }
        dialog.show();
        // Set after show() to make the dialog full width and as tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
        return shown().get(position) == null ? TYPE_LOADING : TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows carry nothing to bind.
        if (!(viewHolder instanceof SongHolder)) {
            return;
        }
        SongHolder holder = (SongHolder) viewHolder;
        final Song song = shown().get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.duration.setText(song.getDuration());
        // A device song's image holds its album id.
        Picasso.get().load(controller.getPlaylistImage(Integer.parseInt(song.getImage())))
                .placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.image);
        holder.itemView.setBackgroundResource(isPlaying(song) ? R.color.playing : R.color.transparent);
        // Device rows have no favourite star, so it is always hidden here.
        holder.favourite.setVisibility(View.GONE);
        // In a playlist only the remove button shows; elsewhere only the add button shows.
        holder.add.setVisibility(inPlaylist ? View.GONE : View.VISIBLE);
        holder.remove.setVisibility(inPlaylist ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is in the caller's full list, so it stays valid during a search; it is
                // -1 if the song is no longer there.
                listener.onClick(songs.indexOf(song));
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistDialog(context, store, song, false);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the context to be an Activity whose intent carries the Playlist as
                // "item"; this button is visible only when inPlaylist is true.
                Playlist playlist = (Playlist) ((Activity) context).getIntent().getSerializableExtra("item");
                // false selects the offline playlist.
                store.removeFromPlaylist(playlist.getId(), song.getId(), false);
                // The song is dropped from both lists, since a search result is a separate list
                // holding the same objects. The whole set is then redrawn and the listener told.
                songs.remove(song);
                if (filtered != null) {
                    filtered.remove(song);
                }
                notifyDataSetChanged();
                listener.onDataChanged();
            }
        });
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created on first use and reused, so every search reads the caller's current list,
            // matching on title or artist.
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
