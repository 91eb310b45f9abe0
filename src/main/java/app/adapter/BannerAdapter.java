/*
 * Binds banner rows from the caller's list, showing each banner's name and an image loaded by
 * Picasso, with the song placeholder shown while loading or on failure. No click listener is set
 * here. There is no search or loading row, so every position holds a Banner.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Nordeno.Sounds.Sleep.SleepoSoundsSleep.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.Banner;

/**
 * The home banners: image and name. The caller handles taps.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {

    /**
     * Read on every count and bind, so the caller's changes appear after it notifies the adapter.
     */
    private ArrayList<Banner> banners;

    public BannerAdapter(Context context, ArrayList<Banner> banners) {
        this.banners = banners;
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        BannerHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_row_banner);
            name = view.findViewById(R.id.tv_row_banner_name);
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        Banner banner = banners.get(position);
        holder.name.setText(banner.getName());
        // An empty image string is loaded as null, which makes Picasso show the placeholder rather
        // than request an empty path.
        Picasso.get().load(TextUtils.isEmpty(banner.getImage()) ? null : banner.getImage())
                .placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.image);
    }
}
