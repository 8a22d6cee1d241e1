/*
 * Receives a tapped position together with a type string.
 */
package app.interfaces;

public interface ItemClickListener {
    void onItemClick(int position, String type);
}
