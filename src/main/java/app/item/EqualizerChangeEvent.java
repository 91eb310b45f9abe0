/*
 * Holds five strings fixed at construction and exposes them through getters. Being Serializable,
 * it can be put into intents and bundles.
 */
package app.item;

import java.io.Serializable;

/**
 * An album item (id, name, image, thumb, artist). PlayerService also posts one as the
 * now-playing event: the song's id, title, image, small image and artist.
 */
public class EqualizerChangeEvent implements Serializable {

    /**
     * There are no setters, so changing any field takes a new object.
     */
    private String id, name, image, thumb, artist;

    public EqualizerChangeEvent(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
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

    public String getThumb() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
