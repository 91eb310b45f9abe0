/*
 * Shows whichever list is current: the caller's categories, or the filter's results once a search
 * has run. Every count, type check and bind reads that list through shown(). Null entries become
 * loading rows, whose progress bar onEndReached hides. getFilter builds one SearchFilter on the
 * caller's list, and its results land in filtered and redraw the view.
 */
package com.app.music.adapter;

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
import com.app.music.item.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.adapter.SearchFilter;

/**
 * The server's categories: name and image. A null entry is the loading row, which spans the grid's
 * row; after onEndReached it shows nothing.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_CATEGORY = 0, TYPE_LOADING = 1;

    // The caller's list, which it keeps changing; filtered is what a search shows, null without one.
    private ArrayList<Category> categories, filtered;
    /**
     * Once set, this stays true because nothing here resets it, so any later loading row also
     * shows no progress bar.
     */
    private boolean endReached = false;
    private Filter filter;

    public CategoriesAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        CategoryHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_row_category);
            name = view.findViewById(R.id.tv_row_category_name);
        }
    }

    private ArrayList<Category> shown() {
        return filtered != null ? filtered : categories;
    }

    public Category getItem(int position) {
        return shown().get(position);
    }

    public boolean isFullSpan(int position) {
        // Returns false rather than throwing for a position past the end of the shown list.
        return position < shown().size() && shown().get(position) == null;
    }

    /**
     * The last page has come: the loading row stops showing its progress bar.
     */
    public void onEndReached() {
        endReached = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown().get(position) == null ? TYPE_LOADING : TYPE_CATEGORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            // The loading row has no fields of its own, so an anonymous holder wraps it, and
            // onBindViewHolder recognises it because it is not a CategoryHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) {
            };
        }
        return new CategoryHolder(inflater.inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof CategoryHolder)) {
            // Holders are reused, so the visibility is set on every bind: hidden once the end is
            // reached, shown otherwise.
            viewHolder.itemView.findViewById(R.id.pb_row_loading).setVisibility(endReached ? View.GONE : View.VISIBLE);
            return;
        }
        CategoryHolder holder = (CategoryHolder) viewHolder;
        Category category = shown().get(position);
        holder.name.setText(category.getName());
        // An empty or null image is passed to Picasso as null, which makes no request and shows
        // the placeholder.
        Picasso.get().load(TextUtils.isEmpty(category.getImage()) ? null : category.getImage())
                .placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.image);
    }

    @Override
    public Filter getFilter() {
        // Built once and cached, so later calls reuse the same filter, bound to the list given to
        // the constructor.
        if (filter == null) {
            filter = new SearchFilter<Category>(categories) {
                @Override
                protected String[] texts(Category category) {
                    return new String[]{category.getName()};
                }

                @Override
                protected void setFiltered(ArrayList<Category> found) {
                    // filtered becomes what shown() returns, and every row is redrawn because the
                    // new list can differ completely.
                    filtered = found;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
