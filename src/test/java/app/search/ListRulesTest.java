/*
 * Checks, through the running app, which songs end up in AppState's play queue. One test stores
 * three recent songs, taps trending rows and then a recent row. A tap in the list already queued
 * must only move playPosition, while a tap in another list must replace the queue and mark it
 * changed. The other test stores downloads whose files are named by song id and checks that each
 * queued song gets its own file. It also checks that a download added later makes the list count
 * as new.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.driver.AppTest;
import com.fendavex.driver.MainActivity;
import com.fendavex.driver.R;
import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import app.item.Song;

/** Which list the play queue comes from, and which downloads are listed. */
public class ListRulesTest extends AppTest {

    private static Song song(String id) {
        // The tests here read only ids, list types and file paths from these songs.
        return new Song(id, "Song " + id, "Ana Ray", "http://127.0.0.1:8765/audio/tone-a.wav", "", "00:01");
    }

    private static List<String> queueIds() {
        List<String> ids = new ArrayList<>();
        for (Song song : AppState.queue) ids.add(song.getId());
        return ids;
    }

    @Test
    public void aTapInTheSameListKeepsTheQueueAnotherListReplacesIt() throws Exception {
        DownloadStore store = store();
        for (String id : new String[]{"20", "21", "22"}) store.addRecentSong(song(id), true);
        MainActivity activity = main();
        RecyclerView trending = list(activity, R.id.rv_home_songs);
        RecyclerView recent = list(activity, R.id.rv_home_recent);
        // Waits until the recent list has laid out its second row, the one tapped below.
        waitFor(() -> recent.getAdapter() != null && recent.findViewHolderForAdapterPosition(1) != null);

        // The first trending tap fills the queue, which the test expects to hold ten songs.
        click(trending, 0);
        List<String> trendingQueue = queueIds();
        String trendingType = AppState.listType;
        assertEquals(10, trendingQueue.size());
        // Reset so that the next assertion shows whether the second tap replaced the queue.
        AppState.queueChanged = false;
        click(trending, 1);
        assertEquals(trendingQueue, queueIds());
        assertEquals(trendingType, AppState.listType);
        assertFalse(AppState.queueChanged);
        assertEquals(1, AppState.playPosition);

        // The recent songs were added as 20, 21, 22, so the list shows 22, 21, 20, and a tap on it
        // queues them all in that order.
        click(recent, 1);
        assertEquals(Arrays.asList("22", "21", "20"), queueIds());
        assertNotEquals(trendingType, AppState.listType);
        assertTrue(AppState.queueChanged);
        assertEquals(1, AppState.playPosition);
    }

    @Test
    public void downloadsPairEachFileWithItsOwnSong() throws Exception {
        // Reading the downloads needs storage permission, granted here on the Robolectric app.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadStore store = store();
        File temp = new File(app().getExternalFilesDir(""), "temp");
        temp.mkdirs();
        // the app saves a download as temp/<id>.<ext>: "12.wav" must not be taken for song 1
        for (String id : new String[]{"1", "12"}) {
            store.addDownload(song(id));
            new File(temp, id + ".wav").createNewFile();
        }
        RecyclerView list = frag(open(R.id.nav_downloads), R.string.downloads).findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, list.getVisibility());

        click(list, 0);
        TreeMap<String, String> files = new TreeMap<>();
        for (Song song : AppState.queue) files.put(song.getId(), new File(song.getFilePath()).getName());
        // The TreeMap sorts by id, so the expected text is fixed; matching by name prefix would
        // give song 1 the file 12.wav.
        assertEquals("{1=1.wav, 12=12.wav}", files.toString());
        assertEquals(2, AppState.queue.size());

        // a download added since: the downloads list is no longer the queued one
        store.addDownload(song("5"));
        new File(temp, "5.wav").createNewFile();
        RecyclerView again = frag(open(R.id.nav_downloads), R.string.downloads).findViewById(R.id.rv_song_by_cat);
        waitFor(() -> again.getAdapter() != null && again.findViewHolderForAdapterPosition(0) != null);
        click(again, 0);
        assertEquals(3, AppState.queue.size());
    }
}
