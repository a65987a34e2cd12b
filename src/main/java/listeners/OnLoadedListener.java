package listeners;

/**
 * Called once the awaited content has been loaded.
 */
public interface OnLoadedListener {
    void onLoaded();
}
