/*
 * Shows a paged three-column grid of categories from the server, and appends the next page when
 * the list scrolls near its end. Loading, display and error handling share the fields page,
 * exhausted, refreshing, loading and errorMessage. A nonempty reply advances page, an empty one
 * sets exhausted, and a failure lets updateView choose an error layout. Typing in the search field
 * filters the adapter in place. A tap opens SongByCatActivity for the tapped item.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.music.adapter.CategoryAdapter;
import app.music.asynctask.CategoryLoadTask;
import app.music.interfaces.CategoryLoadListener;
import app.interfaces.ItemClickListener;
import app.music.model.Category;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.EndlessScrollListener;
import com.fendavex.utils.RecyclerItemClickListener;

public class CategoryListFragment extends Fragment {

    private RecyclerView recycler;
    private CategoryAdapter adapter;
    private ArrayList<Category> categories;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private GridLayoutManager layoutManager;
    private ApiHelper helper;
    private String errorMessage;
    /**
     * Set by onLoadMore before it posts a load, and cleared when a load ends or cannot start. It
     * keeps scroll events from starting overlapping requests.
     */
    private Boolean loading =false;
    /**
     * Next page to request. It starts at 1 and advances only after a reply that holds categories.
     */
    private int page = 1;
    /**
     * Set by an empty reply. After that, onLoadMore hides the adapter's load-more item instead of
     * fetching.
     */
    private Boolean exhausted = false;
    /**
     * False until the first scroll load. It decides whether showCategories builds a new adapter or
     * notifies the existing one.
     */
    private Boolean refreshing = false;
    /**
     * Without a network, shows the no-internet layout at once and clears loading so that a later
     * scroll can retry.
     */
    private void loadCategories(){

        if (helper.isNetworkAvailable()){
            new CategoryLoadTask(new CategoryLoadListener() {
                @Override
                public void onStart() {
                    // The spinner is shown only before any category has loaded; later pages keep
                    // the grid on screen.
                    if (categories.size() == 0){
                        categories.clear();
                        emptyLayout.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onLoaded(String success, String err_code, String msg, ArrayList<Category> categories_) {
                    // When getActivity() is null the result is ignored.
                    if (getActivity() != null) {
                        if (success.equals("1")){
                            // An err_code of "-1" means unauthorized access. Only msg is shown;
                            // page and the list stay as they were.
                            if (err_code.equals("-1")){
                                helper.showError(getString(R.string.error_unauth_access),msg);
                            }else {
                                // For example, after two full pages an empty page 3 sets exhausted
                                // but leaves the grid showing the loaded items, since updateView
                                // sees a nonempty list.
                                if (categories_.size() == 0){
                                    exhausted = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    updateView();
                                }else {
                                    // Incremented before showing, so the next request asks for the
                                    // page after the one just added.
                                    page= page+1;
                                    categories.addAll(categories_);
                                    showCategories();
                                }
                            }
                        }else {
                            errorMessage = getString(R.string.err_server);
                            updateView();
                        }
                        // Reached for every reply handled above, so the spinner is hidden and
                        // loading is cleared even after an error.
                        progressBar.setVisibility(View.GONE);
                        loading =false;
                    }
                }
            },helper.buildRequest("cat_list",page,"","","","","","","","","","","","","","","",null))
                    .execute(String.valueOf(page));
        }else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateView();
            loading = false;
        }
    }

    /**
     * The first result creates the adapter over the categories list; later pages, already appended
     * to that list, only need a notify.
     */
    private void showCategories() {
        if (!refreshing){
            adapter = new CategoryAdapter(getActivity(),categories);
            recycler.setAdapter(adapter);
            updateView();
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * The empty area is rebuilt on each call, and removeAllViews stops older error layouts from
     * piling up.
     */
    public void updateView(){

        if (categories.size() > 0){
            recycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else {

            recycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            View view = null;
            LayoutInflater inflater =(LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // errorMessage must equal one of these three resource strings for a layout to be
            // chosen.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))){
                view =inflater.inflate(R.layout.layout_err_nodata,null);
            }else if (errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view =inflater.inflate(R.layout.layout_err_internet,null);
            }else if (errorMessage.equals(getString(R.string.err_server))){
                view =inflater.inflate(R.layout.layout_err_server,null);
            }

            TextView mMessage = view.findViewById(R.id.tv_empty_msg) ;
            mMessage.setText(errorMessage);

            View btnTry =view.findViewById(R.id.btn_empty_try) ;
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry loads the current page again.
                    loadCategories();
                }
            });

            View btnDownloads =view.findViewById(R.id.btn_empty_downloads) ;
            btnDownloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            View btnMusicLib =view.findViewById(R.id.btn_empty_music_lib) ;
            btnMusicLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyLayout.addView(view);
        }
    }

    /**
     * Kept from onCreateOptionsMenu so that onQueryTextChange can check whether the field is
     * expanded.
     */
    private SearchView searchView;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating, so only the search menu's items appear.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to SearchView; filtering happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only after an adapter exists and only while searchView.isIconified() is false.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                // After filtering, the adapter is notified so that the grid redraws.
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_categories, container, false);

        helper=new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // Given a position, the listener starts SongByCatActivity with type, id and name.
                // It reads the item from the adapter, not from the categories list.
                Intent intent=new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id",adapter.getItem(pos).getId());
                intent.putExtra("name",adapter.getItem(pos).getName());
                startActivity(intent);
            }
        });
        // Created before the first loadCategories call, whose onStart reads its size.
        categories = new ArrayList<>();

        progressBar = root.findViewById(R.id.pb_cat);
        emptyLayout = root.findViewById(R.id.fl_empty);

        recycler = root.findViewById(R.id.rv_cat);
        // Full-span items take getSpanCount() columns; all others take one of three.
        layoutManager=new GridLayoutManager(getActivity(), 3);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return (adapter.isFullSpan(i) ? layoutManager.getSpanCount() : 1);
            }
        });
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setHasFixedSize(true);
        recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {

            @Override
            public void onItemClick(View v, final int pos) {
                // Recycler taps are forwarded to the helper with an empty type string.
                helper.handleItemClick(pos,"");
            }
        }));
        recycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!exhausted) {
                    if (!loading) {
                        loading = true;
                        // A zero delay runs the load on a later turn of the message loop, outside
                        // the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    // Once paging is exhausted, each further scroll-to-end hides the load-more
                    // item.
                    adapter.hideLoadMore();
                }
            }
        });
        // The first load runs with refreshing false, so showCategories creates the adapter.
        loadCategories();
        setHasOptionsMenu(true);
        return root;

    }

}
