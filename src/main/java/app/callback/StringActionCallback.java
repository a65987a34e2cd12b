/*
 * Listener notified at start and at finish, which carries a string result.
 */
package app.callback;

public interface StringActionCallback {
    void onFinish(String result);

    void onStart();
}
