package app.reflect;

import java.util.List;

import kotlin.reflect.KVariance;

/**
 * A named classifier with upper bounds and a Kotlin variance.
 */
public interface TypeParameter extends Classifier {
    String getName();

    List getUpperBounds();

    KVariance getVariance();
}
