package app.search;

import app.item.Song;

import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;

import java.util.ArrayList;

/**
 * The dashboard's recent tab: the songs played online lately, newest first.
 */
public class RecentFragment extends OfflineMusicActivity.SongsTab {

    public RecentFragment() {
        listType = "recent_tab";
        online = true;
    }

    @Override
    protected ArrayList<Song> read() {
        return new DownloadStore(getActivity()).getRecentSongs(true, AppState.recentLimit);
    }
}
