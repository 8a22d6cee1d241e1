/*
 * Turns single taps on a RecyclerView into row clicks. The gesture detector confirms a tap, the
 * child under the finger gives the adapter position, and ItemAdapter's isFooter keeps a tap on the
 * paging footer from being reported.
 */
package com.fendavex.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;

/**
 * Reports a tap on a row of an ItemAdapter with the row's adapter position; a tap on its paging
 * footer is ignored.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes detector.onTouchEvent report true on the up event of a
                // single tap, which is when the click fires.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The event goes to the detector only when it lands on a child.
        if (child != null && detector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // The adapter must be an ItemAdapter for this cast to work.
            if (!((ItemAdapter<?>) view.getAdapter()).isFooter(position))
                callback.onItemClick(child, position);
        }
        // Never intercepts, so rows still get their own touches and scrolling goes on.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
