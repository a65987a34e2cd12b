/*
 * Describes a generic signature by its type parameters and a Kotlin classifier for its return
 * type.
 */
package app.reflect;

import java.util.List;

import kotlin.reflect.KClassifier;

public interface Signature {
    List getTypeParameters();

    KClassifier getReturnType();
}
