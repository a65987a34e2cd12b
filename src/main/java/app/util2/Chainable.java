package app.util2;

/**
 * Declares one method that returns another Chainable, so implementations can be linked one after
 * another.
 */
public interface Chainable {
    Chainable next();
}
