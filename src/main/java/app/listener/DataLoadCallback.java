/*
 * Callback pair around one home request: a start signal before the fetch, then the result code
 * with the four parsed lists.
 */
package app.listener;

import java.util.ArrayList;

import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.model.Artist;
import app.model.Banner;

/**
 * Reports the home request of RemoteDataLoader.
 */
public interface DataLoadCallback {
    void onDataLoadStarted();

    /**
     * resultCode is "1" on success; on "0" all four lists are empty.
     */
    void onDataLoaded(String resultCode, ArrayList<Banner> banners, ArrayList<EqualizerChangeEvent> albums,
                      ArrayList<Artist> artists, ArrayList<Song> songs);
}
