package app.adapter;

import android.content.Context;

import com.fendavex.driver.R;

import java.util.ArrayList;

import app.item.Artist;

/**
 * Artist grid cells. No load-more footer: none of the lists using it ever hides one (the device's
 * artists are not paged), so no row is full span.
 */
public class ArtistAdapter extends ItemAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.row_grid, R.drawable.ph_artist, false);
    }

    @Override
    protected String name(Artist artist) {
        return artist.getName();
    }

    public boolean isFullSpan(int position) {
        return false;
    }
}
