/*
 * A member that exposes a receiver descriptor; the descriptor names its owning accessor and is
 * itself invokable.
 */
package app.reflect;

public interface Accessor extends Member {
    AccessorDescriptor getReceiver();

    interface Owned {
        Accessor getOwnerType();
    }

    interface AccessorDescriptor extends Accessor.Owned, Invokable {
    }
}
