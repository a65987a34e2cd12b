/*
 * A Kotlin classifier that can test whether it accepts an object and can describe itself by name.
 */
package app.reflect;

import kotlin.reflect.KClassifier;
import kotlin.reflect.KDeclarationContainer;

public interface Descriptor extends KDeclarationContainer, KClassifier {
    boolean accepts(Object obj);

    String getDescription();

    String getDisplayName();
}
