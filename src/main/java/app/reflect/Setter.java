/*
 * An accessor that maps one object to a value through get(Object), with a transforming receiver
 * builder.
 */
package app.reflect;

import app.func.Transformer;

public interface Setter extends Accessor, Transformer {
    SetterBuilder getReceiver();

    Object get(Object obj);

    interface SetterBuilder extends AccessorDescriptor, Transformer {
    }
}
