/*
 * Serializable holder of a home banner's id, name, image and song list, built by RemoteDataLoader
 * from each entry of the response's banners array.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import app.item.Song;

/**
 * A home banner with its own songs.
 */
public class Banner implements Serializable {

    private String id, name, image;
    private ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        // The song list is stored as given, not copied.
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
