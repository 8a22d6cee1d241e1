/*
 * Serializable song record. The constructor fixes six strings, while the file path starts null and
 * can be set later with setFilePath.
 */
package app.item;

import java.io.Serializable;

public class Song implements Serializable {

    private String id, title, artist, url, image, duration, filePath;

    public Song(String id, String title, String artist, String url, String image, String duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * SongAdapter downloads from this URL and derives the saved file's extension from it.
     */
    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
