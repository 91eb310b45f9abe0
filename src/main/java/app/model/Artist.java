/*
 * Serializable holder of an artist's id, name, image and thumb strings, filled from the server's
 * artists array by RemoteDataLoader.
 */
package app.model;

import java.io.Serializable;

public class Artist implements Serializable {

    private String id, name, image, thumb;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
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
}
