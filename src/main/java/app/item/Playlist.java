/*
 * Serializable playlist record of an id, a name and its songs. The song list is kept as passed,
 * and only the id and name have getters.
 */
package app.item;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist implements Serializable {

    private String id, name;
    private ArrayList<Song> songs;

    public Playlist(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
