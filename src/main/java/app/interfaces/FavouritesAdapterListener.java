/*
 * Receives row taps by position and notice that the list's data changed.
 */
package app.interfaces;

public interface FavouritesAdapterListener {
    void onDataChanged();

    void onItemClick(int position);
}
