/*
 * Declares a three-argument function that combines three objects into one.
 */
package app.func;

import app.base.Marker;

public interface TriTransformer extends Marker {
    Object combineAll(Object object1, Object object2, Object object3);
}
