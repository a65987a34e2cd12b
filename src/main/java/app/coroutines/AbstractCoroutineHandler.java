/*
 * Abstract coroutine base for Chainable handlers; its constructor passes a null parent context and
 * false for both flags of AbstractCoroutine.
 */
package app.coroutines;

import app.util2.Chainable;
import kotlinx.coroutines.AbstractCoroutine;

public abstract class AbstractCoroutineHandler extends AbstractCoroutine implements Chainable {
    protected AbstractCoroutineHandler() {
        super(null, false, false);
    }
}
