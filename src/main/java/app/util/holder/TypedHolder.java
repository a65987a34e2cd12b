/*
 * Contract for a holder of one object, exposing an id, a Class and the object, plus release.
 */
package app.util.holder;

public interface TypedHolder {
    int getId();

    Class getType();

    Object get();

    void release();
}
