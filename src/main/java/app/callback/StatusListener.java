/*
 * Same three events as StatusCallback: start, finish, and an error message string.
 */
package app.callback;

public interface StatusListener {
    void onError(String message);

    void onFinish();

    void onStart();
}
