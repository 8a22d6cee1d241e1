/*
 * Receives a song row's taps, data changes and failed downloads with their details.
 */
package app.interfaces;

public interface DownloadAdapterListener {
    void onItemClick(int position);

    void onDataChanged();

    void onDownloadFailed(int position, Exception e, int responseCode, int dataState);
}
