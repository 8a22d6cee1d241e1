/*
 * Keeps the app's own SQLite store of songs and playlists. All songs sit in one songs table, told
 * apart by kind ("download", "recent" or "playlist"), by an online flag stored as 1 or 0 and, for
 * playlist rows, by the playlist id; playlists have their own table with an autoincrement id. Each
 * add of a song first deletes any row with the same song id in the same group, then inserts. Each
 * song therefore appears once per group and takes the newest rowid, and lists are read in rowid
 * order.
 */
package com.fendavex.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.item.Playlist;
import app.item.Song;

/**
 * The app's own store: downloaded songs, recently played songs and playlists with their songs.
 * Recent songs and playlists are kept apart for online and offline songs.
 */
public class DownloadStore extends SQLiteOpenHelper {

    /**
     * The column order is shared by the insert and by getSongs, which reads the columns back by
     * index 0 to 6, so a change here must match both.
     */
    private static final String SONG_COLUMNS = "id, title, artist, url, image, duration, path";

    public DownloadStore(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // kind is "download", "recent" or "playlist"; pid is the playlist of a playlist song.
        db.execSQL("CREATE TABLE songs (kind TEXT, online INTEGER, pid TEXT, " + SONG_COLUMNS + ")");
        // pid here is an integer key, while songs.pid is TEXT and receives it as a string.
        db.execSQL("CREATE TABLE playlists (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String flag(boolean online) {
        // Flags go in as strings, the form rawQuery's selection args take; SQLite compares them
        // with the INTEGER column after converting them to numbers.
        return online ? "1" : "0";
    }

    private void addSong(String kind, boolean online, String pid, Song song) {
        // Ten placeholders: kind, online, pid, then the seven SONG_COLUMNS in order. pid is null
        // for recent and download rows.
        getWritableDatabase().execSQL("INSERT INTO songs (kind, online, pid, " + SONG_COLUMNS
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{kind, flag(online), pid, song.getId(), song.getTitle(), song.getArtist(), song.getUrl(),
                        song.getImage(), song.getDuration(), song.getFilePath()});
    }

    private ArrayList<Song> getSongs(String where, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        // The where text is put into the SQL as it stands and only its ? values are bound, so
        // callers pass fixed clauses.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + SONG_COLUMNS + " FROM songs WHERE " + where, args);
        while (cursor.moveToNext()) {
            // Song's constructor takes id, title, artist, url, image and duration in that order;
            // the path is set separately.
            Song song = new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5));
            song.setFilePath(cursor.getString(6));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public ArrayList<Playlist> getPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT pid, name FROM playlists WHERE online = ? ORDER BY pid",
                new String[]{flag(online)});
        while (cursor.moveToNext()) {
            // The integer pid is read back as a string, the form the other methods take.
            playlists.add(new Playlist(cursor.getString(0), cursor.getString(1), null));
        }
        cursor.close();
        return playlists;
    }

    /**
     * Adds the playlist and answers all the playlists of that kind.
     */
    public ArrayList<Playlist> createPlaylist(String name, boolean online) {
        getWritableDatabase().execSQL("INSERT INTO playlists (name, online) VALUES (?, ?)", new Object[]{name, flag(online)});
        // Returns the refreshed list, in which the new playlist comes last because it has the
        // largest pid.
        return getPlaylists(online);
    }

    public void deletePlaylist(String playlistId, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM playlists WHERE pid = ?", new Object[]{playlistId});
        // Also removes the playlist's songs, but only those with the same online flag.
        db.execSQL("DELETE FROM songs WHERE kind = 'playlist' AND online = ? AND pid = ?", new Object[]{flag(online), playlistId});
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        // rowid order is the order in which songs were added, so a song added again goes to the
        // end.
        return getSongs("kind = 'playlist' AND online = ? AND pid = ? ORDER BY rowid", flag(online), playlistId);
    }

    /**
     * A song already in the playlist is not added twice.
     */
    public void addSongToPlaylist(Song song, String playlistId, boolean online) {
        // Deleting first keeps one row per song id in this playlist and moves a song added again
        // to the end.
        getWritableDatabase().execSQL("DELETE FROM songs WHERE kind = 'playlist' AND online = ? AND pid = ? AND id = ?",
                new Object[]{flag(online), playlistId, song.getId()});
        addSong("playlist", online, playlistId, song);
    }

    public void removeSong(String songId, String playlistId, boolean online) {
        getWritableDatabase().execSQL("DELETE FROM songs WHERE kind = 'playlist' AND online = ? AND pid = ? AND id = ?",
                new Object[]{flag(online), playlistId, songId});
    }

    /**
     * The most recently played songs first, each once.
     */
    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
        // Example: songs played in the order 20, 21, 22 are read back as 22, 21, 20, up to limit
        // rows.
        return getSongs("kind = 'recent' AND online = ? ORDER BY rowid DESC LIMIT ?", flag(online), limit);
    }

    public void addRecentSong(Song song, boolean online) {
        getWritableDatabase().execSQL("DELETE FROM songs WHERE kind = 'recent' AND online = ? AND id = ?",
                new Object[]{flag(online), song.getId()});
        // Playing a song again moves it to the top of the recent list.
        addSong("recent", online, null, song);
    }

    public ArrayList<Song> getDownloads() {
        // Downloads ignore the online flag, so every one is listed in the order it was added.
        return getSongs("kind = 'download' ORDER BY rowid");
    }

    public void addDownload(Song song) {
        // Downloading a song again replaces its row, including its path, and moves it to the end.
        getWritableDatabase().execSQL("DELETE FROM songs WHERE kind = 'download' AND id = ?", new Object[]{song.getId()});
        addSong("download", false, null, song);
    }
}
