/*
 * Serializable holder of one song's fourteen text fields, read through getters by the adapters,
 * the playlist store and PlayerService, which plays getUrl and posts the id, title, images and
 * artist on the event bus.
 */
package app.item;

import java.io.Serializable;

/**
 * One song, online or on the device. For device songs, image and imageSmall hold the album id.
 */
public class Song implements Serializable {

    /**
     * Every field is a String, including counts, ratings and duration, stored exactly as passed in
     * with no parsing.
     */
    private String id, catId, catName, artist, url, image, imageSmall, title, duration, description,
            totalRate, averageRating, views, downloads;

    /**
     * All fourteen arguments are Strings in field order, so swapped arguments compile without
     * error and only show up as wrong text on screen.
     */
    public Song(String id, String catId, String catName, String artist, String url, String image, String imageSmall,
                String title, String duration, String description, String totalRate, String averageRating,
                String views, String downloads) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.averageRating = averageRating;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * PlayerService hands this value straight to MediaPlayer.setDataSource.
     */
    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }
}
