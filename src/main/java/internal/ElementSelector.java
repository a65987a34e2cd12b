/*
 * Abstract pair: accepts tests an object, and select turns it into Descriptors.
 */
package internal;

import descriptor.Descriptor;

public abstract class ElementSelector {
    public abstract boolean accepts(Object object);
    public abstract Descriptor[] select(Object object);
}
