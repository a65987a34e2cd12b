/*
 * Declares an empty marker type extending Marker, with no methods.
 */
package app.func;

import app.base.Marker;

public interface Sized extends Marker {
}
