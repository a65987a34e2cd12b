/*
 * A named element with a visibility flag that can be invoked with any number of arguments.
 */
package app.reflect;

public interface Member {
    String getName();

    boolean isVisible();

    Object invoke(Object... args);
}
