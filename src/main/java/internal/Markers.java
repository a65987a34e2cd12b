/*
 * Holds one shared zero-length Descriptor array for use wherever a result has no descriptors.
 */
package internal;

import descriptor.Descriptor;

public abstract class Markers {
    public static final Descriptor[] EMPTY_ARRAY = new Descriptor[0];
}
