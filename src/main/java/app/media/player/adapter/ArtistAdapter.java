/*
 * Binds Artist objects to RecyclerView rows showing a name and an image loaded with Picasso, and
 * supports text search through a Filter. Every row read goes through shown(), which picks the
 * search result when one exists and otherwise the caller's list, so getItem, getItemCount and
 * binding always agree on positions. The filter is built once on first request and writes its
 * result back into filtered, then redraws the whole list.
 */
package app.media.player.adapter;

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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.adapter.SearchFilter;
import app.model.Artist;

/**
 * Artists: name and image. The device's artists have no image ("null"): they show the placeholder.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistHolder> implements Filterable {

    // The caller's list, which it keeps changing; filtered is what a search shows, null without one.
    private ArrayList<Artist> artists, filtered;
    /**
     * Decides whether artist images are loaded at all; when false every row shows the placeholder.
     */
    private boolean isOnline;
    /**
     * Created lazily on the first getFilter call and reused afterwards.
     */
    private Filter filter;

    public ArtistAdapter(Context context, ArrayList<Artist> artists, boolean isOnline) {
        this.artists = artists;
        this.isOnline = isOnline;
    }

    static class ArtistHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ArtistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_row_artist);
            name = view.findViewById(R.id.tv_row_artist_name);
        }
    }

    /**
     * The single place that chooses the visible list; getItem positions match the rows only
     * because every reader goes through here.
     */
    private ArrayList<Artist> shown() {
        return filtered != null ? filtered : artists;
    }

    public Artist getItem(int position) {
        return shown().get(position);
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public ArtistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(ArtistHolder holder, int position) {
        Artist artist = shown().get(position);
        holder.name.setText(artist.getName());
        // Only an online artist with a non-empty image uses it; otherwise null is passed and
        // Picasso shows the placeholder.
        String image = isOnline && !TextUtils.isEmpty(artist.getImage()) ? artist.getImage() : null;
        // The same drawable serves as placeholder and error image, so a failed download looks the
        // same as no image.
        Picasso.get().load(image).placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.image);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // SearchFilter is handed the caller's list object itself, captured when the filter is
            // first built.
            filter = new SearchFilter<Artist>(artists) {
                @Override
                protected String[] texts(Artist artist) {
                    // Only the artist name is matched.
                    return new String[]{artist.getName()};
                }

                @Override
                protected void setFiltered(ArrayList<Artist> found) {
                    // notifyDataSetChanged redraws every row, since the new result may differ from
                    // the old one at any position.
                    filtered = found;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
