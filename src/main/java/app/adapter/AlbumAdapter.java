package app.adapter;

import android.content.Context;

import com.fendavex.driver.R;

import java.util.ArrayList;

import app.item.Album;

/** Album grid cells; with a footer, a progress row follows them until {@link #hideFooter()}. */
public class AlbumAdapter extends ItemAdapter<Album> {

    public AlbumAdapter(Context context, ArrayList<Album> albums, Boolean withFooter) {
        super(albums, R.layout.row_grid, R.drawable.ph_album, withFooter);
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
