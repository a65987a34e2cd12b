/*
 * Joins Member with Marker and declares nothing further of its own.
 */
package app.reflect;

import app.base.Marker;

public interface Invokable extends Member, Marker {
}
