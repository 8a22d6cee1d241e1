/*
 * Album record built from five strings; only the id, name and artist have getters.
 */
package app.item;

public class Album {

    private String id, name, image, thumb, artist;

    /**
     * Arguments are stored as given, nulls included.
     */
    public Album(String id, String name, String image, String thumb, String artist) {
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

    public String getArtist() {
        return artist;
    }
}
