/*
 * Plain serializable holder of a playlist's id, name and list of image strings, with getImage
 * reading the list's entry 0.
 */
package app.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist. details holds the images of its first songs (album ids for an offline playlist,
 * image URLs for an online one); entry 3 is the one shown. A server playlist keeps its image first.
 */
public class Playlist implements Serializable {

    private String id, name;
    private ArrayList<String> details;

    public Playlist(String id, String name, ArrayList<String> details) {
        this.id = id;
        this.name = name;
        // The list is kept by reference, not copied, so later changes by the caller show through
        // getDetails and getImage.
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getDetails() {
        return details;
    }

    /**
     * Returns entry 0 as given to the constructor; an empty list makes this throw
     * IndexOutOfBoundsException.
     */
    public String getImage() {
        return details.get(0);
    }
}
