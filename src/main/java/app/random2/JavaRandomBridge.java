/*
 * Adapts Kotlin's Random so bounded int draws come from the java.util.Random that a subclass
 * supplies.
 */
package app.random2;

import kotlin.random.Random;

abstract public class JavaRandomBridge extends Random {

    @Override
    public int nextInt(int until) {
        return this.delegate().nextInt(until);
    }

    public abstract java.util.Random delegate();

}
