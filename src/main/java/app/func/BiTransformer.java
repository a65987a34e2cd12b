/*
 * Declares a two-argument function that combines two objects into one.
 */
package app.func;

import app.base.Marker;

public interface BiTransformer extends Marker {
    Object combine(Object object, Object object2);
}
