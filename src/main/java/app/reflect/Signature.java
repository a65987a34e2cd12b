package app.reflect;

import java.util.List;

/**
 * The type parameters, as a raw List, and the return type as a Classifier.
 */
public interface Signature {
    List getTypeParameters();

    Classifier getReturnType();
}
