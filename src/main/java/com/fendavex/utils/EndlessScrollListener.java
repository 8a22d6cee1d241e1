/*
 * Asks for the next page when a downward scroll brings the last visible row within five rows of
 * the list's end.
 */
package com.fendavex.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled to within a few rows of its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    /**
     * The first page counts as 1, so the first call asks for page 2.
     */
    private int page = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // Example: with 20 rows and row 15 the last visible, 15 + 5 >= 20 asks for page 2; any
        // later downward event in that range asks for page 3.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
            onLoadMore(++page, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
