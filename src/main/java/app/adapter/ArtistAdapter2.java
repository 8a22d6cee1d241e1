/*
 * Supplies artist names to ItemAdapter's card rows with the artist placeholder; sub is not
 * overridden, so ItemAdapter hides each row's second line.
 */
package app.adapter;

import com.fendavex.driver.R;

import java.util.ArrayList;

import app.item.Artist;

/** Horizontal artist cards; the caller's RecyclerItemClickListener handles taps. */
public class ArtistAdapter2 extends ItemAdapter<Artist> {

    public ArtistAdapter2(ArrayList<Artist> artists) {
        super(artists, R.layout.row_card, R.drawable.ph_artist, false);
    }

    @Override
    protected String name(Artist artist) {
        return artist.getName();
    }
}
