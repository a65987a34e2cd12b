/*
 * Declares a no-argument source that returns an object on each call.
 */
package app.func;

import app.base.Marker;

public interface Supplier extends Marker {
    Object get();
}
