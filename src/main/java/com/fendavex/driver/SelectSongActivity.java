/*
 * Lets the user pick songs from a list and then either adds each picked song to a playlist or, in
 * edit mode, removes each one from it. onCreate reads the intent extras, fills the songs list from
 * the source that "type" selects, and hands that list to a selectable adapter. Item clicks and the
 * toolbar's select-all checkbox both refresh the "N selected" title from the adapter's count. The
 * bold text button reads the adapter's selection only when tapped and writes each song through the
 * DownloadStore. When the list is empty, a placeholder replaces it.
 */
package com.fendavex.driver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapters.SelectableSongAdapter;
import app.interfaces.FavouritesAdapterListener;
import app.item.Song;

import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {

    FrameLayout emptyContainer;
    TextView addText;
    RecyclerView recyclerView;
    ArrayList<Song> songs;
    DownloadStore songRepository;
    ApiHelper statusBarHelper;
    String pid = "", type = "", playId = "";
    Toolbar toolbar;
    SelectableSongAdapter adapter;
    CheckBox selectAllCheckBox;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Calligraphy so the fonts that library injects reach this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);

        // pid is the target playlist when adding, and the playlist edit mode removes from.
        pid = getIntent().getStringExtra("pid");

        // The caller must pass a "type" extra, because equals is called on it at once. It picks
        // the song source here and, in the click handler, whether the button adds or removes.
        type = getIntent().getStringExtra("type");
        // play_id is read only for the playlist type; for every other type playId keeps its empty
        // initial value.
        if (type.equals(getString(R.string.playlist)))
            playId = getIntent().getStringExtra("play_id");

        songRepository = new DownloadStore(this);
        statusBarHelper = new ApiHelper(this);
        statusBarHelper.setStatusColor(getWindow());
        statusBarHelper.setNavigationColor(getWindow());

        toolbar = findViewById(R.id.toolbar_select);
        // No song is selected yet, so the title starts at zero. Later updates take the number from
        // adapter.getSelectedCount().
        toolbar.setTitle("0 " + getString(R.string.selected));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        addText = findViewById(R.id.tv_select_add);
        addText.setTypeface(addText.getTypeface(), Typeface.BOLD);

        emptyContainer = findViewById(R.id.fl_empty);

        songs = new ArrayList<>();

        // The song source depends on the screen that opened this one
        if (type.equals(getString(R.string.recent)))
            songs.addAll(songRepository.getRecentSongs(false, AppState.recentLimit));
        else if (type.equals(getString(R.string.playlist)))
            songs.addAll(songRepository.getPlaylistSongs(playId, false));

        else if (type.equals(getString(R.string.edit))
        )
        {
            // Edit mode gets its songs from the caller and removes the selected ones
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
            // The same button becomes a remove action, and its click handler checks type again to
            // call removeSong instead of addSongToPlaylist.
            addText.setText(getString(R.string.remove));
        } else
            songs.addAll(AppState.currentSongs);

        recyclerView = findViewById(R.id.rv_select);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter keeps the selection state. Only onItemClick is used, to show the new count;
        // onDataChanged does nothing.
        adapter = new SelectableSongAdapter(this, songs, new FavouritesAdapterListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
            }
        });


        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Song> tempList = adapter.getSelectedSongs();

                // For example, with three songs picked in edit mode, removeSong runs three times
                // with each song's id and pid, and then the activity closes. With nothing picked,
                // a toast asks for a selection and the screen stays open.
                if (tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        if (!type.equals(getString(R.string.edit)))
                            songRepository.addSongToPlaylist(tempList.get(i), pid, false);
                        else
                            songRepository.removeSong(tempList.get(i).getId(), pid, false);
                    }
                    finish();
                } else
                    Toast.makeText(SelectSongActivity.this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
            }
        });


        recyclerView.setAdapter(adapter);


        updateEmptyView();
    }

    // Shows the list, or a placeholder with shortcuts to other song sources when it is empty
    private void updateEmptyView() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);


            // Clears the container first so that it holds a single placeholder view.
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater)
                    SelectSongActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = mInflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) myView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // The retry button is hidden. The two buttons below open DownloadActivity and
            // OfflineMusicActivity without closing this screen.
            myView.findViewById(R.id.btn_empty_try)
                    .setVisibility(View.GONE);

            myView.findViewById(R.id.btn_empty_downloads)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SelectSongActivity.this, DownloadActivity.class);
                            startActivity(intent);
                        }
                    });
            myView.findViewById(R.id.btn_empty_music_lib)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SelectSongActivity.this, OfflineMusicActivity.class);
                            startActivity(intent);
                        }
                    });

            emptyContainer.addView(myView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        MenuItem item = menu.findItem(R.id.menu_cb);
        // selectAllCheckBox is the action view of the menu_cb item and is assigned only once the
        // options menu is created.
        selectAllCheckBox = (CheckBox) item.getActionView();
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking selects every song and unchecking clears them all. With twelve songs,
                // checking gives the title "12 selected".
                adapter.setAllSelected(isChecked);
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow acts like back, so the screen closes without adding or
            // removing anything.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
