package app.base;

/**
 * Common supertype of the app/func interfaces; declares nothing.
 */
public interface Marker {
}
