/*
 * Reports a request's start, then the status, code and message of its reply.
 */
package app.music.interfaces;

public interface ResponseCallback {
    void onStart();

    void onResponse(String status, String code, String msg);
}
