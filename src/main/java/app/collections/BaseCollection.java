/*
 * Abstract Collection base carrying the Kotlin marker interface for mapped collection types.
 */
package app.collections;

import java.util.Collection;

public abstract class BaseCollection<E> implements Collection<E>, kotlin.jvm.internal.markers.KMappedMarker {

}
