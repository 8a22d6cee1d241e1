/*
 * Reports the app details check's start, then its reply status, code and message.
 */
package app.music.interfaces;

public interface VersionCallback {
    void onStart();

    void onResponse(String status, String code, String msg);
}
