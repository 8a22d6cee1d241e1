/*
 * Supplies category names to ItemAdapter's grid with the footer enabled. It exposes the footer as
 * the one row a grid layout should span fully.
 */
package app.music.adapter;

import android.content.Context;

import com.fendavex.driver.R;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.music.model.Category;

/** Category grid cells with a full-span load-more row until {@link #hideLoadMore()}. */
public class CategoryAdapter extends ItemAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(categories, R.layout.row_grid, R.drawable.ph_category, true);
    }

    @Override
    protected String name(Category category) {
        return category.getName();
    }

    public boolean isFullSpan(int position) {
        return isFooter(position);
    }

    /**
     * Turns the footer off for good through hideFooter, which rebinds every row.
     */
    public void hideLoadMore() {
        hideFooter();
    }
}
