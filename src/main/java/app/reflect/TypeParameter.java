/*
 * A Kotlin classifier for a type parameter, giving its name, upper bounds and variance.
 */
package app.reflect;

import java.util.List;

import kotlin.reflect.KClassifier;
import kotlin.reflect.KVariance;

public interface TypeParameter extends KClassifier {
    String getName();

    List getUpperBounds();

    KVariance getVariance();
}
