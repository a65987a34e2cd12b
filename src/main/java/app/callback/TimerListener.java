/*
 * Listener for timer lifecycle events, in which tick and skip carry a long time value.
 */
package app.callback;

public interface TimerListener {
    void onPause();

    void onResume();

    void onSkip(long time);

    void onStart();

    void onStop();

    void onTick(long time);
}
