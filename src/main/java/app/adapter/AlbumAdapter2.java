/*
 * Supplies album names and artists to ItemAdapter's card rows, with the album placeholder art and
 * no footer; ItemAdapter does the inflating, binding and filtering.
 */
package app.adapter;

import com.fendavex.driver.R;

import java.util.ArrayList;

import app.item.Album;

/** Horizontal album cards; the caller's RecyclerItemClickListener handles taps. */
public class AlbumAdapter2 extends ItemAdapter<Album> {

    public AlbumAdapter2(ArrayList<Album> albums) {
        super(albums, R.layout.row_card, R.drawable.ph_album, false);
    }

    @Override
    protected String name(Album album) {
        return album.getName();
    }

    @Override
    protected String sub(Album album) {
        return album.getArtist();
    }
}
