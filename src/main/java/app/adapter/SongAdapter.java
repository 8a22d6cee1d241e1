/*
 * Binds song rows and, in mode online, adds download and add-to-playlist buttons. A download runs
 * on a new thread and streams the body to a file. It then posts to the main thread either to
 * record the song and toast, or to delete the partial file and notify the listener. Adding lists
 * the stored playlists in a dialog and stores the chosen pairing.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fendavex.driver.R;
import com.fendavex.utils.DownloadStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.interfaces.DownloadAdapterListener;
import app.item.Playlist;
import app.item.Song;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Song rows; a tap reports the song's index in the whole list (the callers queue the whole list).
 * In mode "online" each row can also be downloaded or added to one of my playlists.
 */
public class SongAdapter extends ItemAdapter<Song> {

    private final Context context;
    private final DownloadAdapterListener listener;
    private final boolean online;

    public SongAdapter(Context context, ArrayList<Song> songs, DownloadAdapterListener listener, String mode) {
        super(songs, R.layout.row_song, R.drawable.ph_song, false);
        this.context = context;
        this.listener = listener;
        // Any mode other than exactly "online" hides both buttons; a null mode throws here.
        online = mode.equals("online");
    }

    @Override
    protected String name(Song song) {
        return song.getTitle();
    }

    @Override
    protected String sub(Song song) {
        return song.getArtist();
    }

    @Override
    protected void bind(View row, final Song song, final int position) {
        // index maps the shown position back into the full list, so a tap while filtering still
        // reports the song's place in the unfiltered list.
        row.setOnClickListener(v -> listener.onItemClick(index(position)));
        View download = row.findViewById(R.id.iv_download), add = row.findViewById(R.id.iv_add);
        download.setVisibility(online ? View.VISIBLE : View.GONE);
        add.setVisibility(online ? View.VISIBLE : View.GONE);
        download.setOnClickListener(v -> download(song, position));
        add.setOnClickListener(v -> addToPlaylist(song));
    }

    private void toast(int text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Saves the song's file as temp/<id>.<ext> in the app's external files, then records it. */
    private void download(final Song song, final int position) {
        toast(R.string.downloading);
        // Results are posted through this handler so DownloadStore and the listener run on the
        // main thread, not the download thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays 0 when the call fails before any response arrives, so a listener can tell a
            // network error from an HTTP error.
            int code = 0;
            File file = null;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(song.getUrl()).build()).execute()) {
                code = response.code();
                if (!response.isSuccessful()) throw new IOException("HTTP " + code);
                String ext = MimeTypeMap.getFileExtensionFromUrl(song.getUrl());
                File dir = new File(context.getExternalFilesDir(""), "temp");
                dir.mkdirs();
                // For example, song 42 at a URL ending in a.ogg is saved as 42.ogg, while a URL
                // without a recognizable extension gives an empty ext and so 42.mp3.
                file = new File(dir, song.getId() + "." + (ext.isEmpty() ? "mp3" : ext));
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                main.post(() -> {
                    new DownloadStore(context).addDownload(song);
                    toast(R.string.song_downloaded);
                });
            } catch (Exception e) {
                // Removes a partly written file so a failed download leaves no file behind.
                if (file != null) file.delete();
                final int responseCode = code;
                // The data state argument is always 0 from this method.
                main.post(() -> listener.onDownloadFailed(position, e, responseCode, 0));
            }
        }).start();
    }

    private void addToPlaylist(final Song song) {
        final DownloadStore store = new DownloadStore(context);
        final ArrayList<Playlist> playlists = store.getPlaylists(true);
        // With no stored playlists the dialog is skipped and the user is told to create one first.
        if (playlists.isEmpty()) {
            toast(R.string.create_playlist_first);
            return;
        }
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) names[i] = playlists.get(i).getName();
        new AlertDialog.Builder(context).setTitle(R.string.add_to_playlist).setItems(names, (dialog, which) -> {
            // which indexes names, which was built in playlist order, so it selects the matching
            // playlist's id.
            store.addSongToPlaylist(song, playlists.get(which).getId(), true);
            toast(R.string.added_to_playlist);
        }).show();
    }
}
