/*
 * Public no-argument subclass of m_2 that always passes false to the superclass constructor.
 */
package app.dispatch;

import app.coroutines.m_2;

public final class DefaultEventLoop
extends m_2 {
    public DefaultEventLoop() {
        super(false);
    }
}
