/*
 * Combines Setter and Function, with a builder that also acts as a two-argument transformer.
 */
package app.reflect;

import app.func.BiTransformer;

public interface Property extends Setter, Function {
    PropertyBuilder toBuilder();

    interface PropertyBuilder extends FunctionBuilder, BiTransformer {
    }
}
