/*
 * Called when an ad has loaded; it carries no details.
 */
package app.music.interfaces;

public interface AdListener {
    void onLoaded();
}
