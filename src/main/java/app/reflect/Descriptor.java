package app.reflect;

/**
 * A declaration container and classifier that tests objects and carries display texts.
 */
public interface Descriptor extends DeclarationContainer, Classifier {
    boolean accepts(Object obj);

    String getDescription();

    String getDisplayName();
}
