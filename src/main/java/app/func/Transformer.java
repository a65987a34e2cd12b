/*
 * Declares a one-argument function mapping an object to another object.
 */
package app.func;

import app.base.Marker;

public interface Transformer extends Marker {
    Object apply(Object object);
}
