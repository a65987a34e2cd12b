/*
 * An accessor that can produce a builder; the builder is owned and invokable like a receiver
 * descriptor.
 */
package app.reflect;

public interface Function extends Accessor {
    FunctionBuilder toBuilder();

    interface FunctionBuilder extends Owned, Invokable {
    }
}
