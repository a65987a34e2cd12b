/*
 * An accessor that supplies a value without arguments, with its receiver narrowed to a supplying
 * builder.
 */
package app.reflect;

import app.func.Supplier;

public interface Getter extends Accessor, Supplier {
    GetterBuilder getReceiver();

    Object get();

    interface GetterBuilder extends AccessorDescriptor, Supplier {
    }
}
