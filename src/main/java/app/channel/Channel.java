/*
 * Channel combines sending and receiving. Its Companion singleton exposes the default buffer size,
 * read once at class load from the kotlinx.coroutines.channels.defaultBuffer system property, with
 * a default of 64 and bounds of 1 to 2147483646.
 */
package app.channel;

import kotlinx.coroutines.internal.SystemPropsKt;

public interface Channel
        extends SendChannel, ReceiveChannel {

    Companion companion = Companion.instance;

    final class Companion {
        static final Companion instance = new Companion();
        private static final int defaultBuffer = SystemPropsKt.systemProp(
                "kotlinx.coroutines.channels.defaultBuffer",
                64, 1, 2147483646
        );

        private Companion() {
        }

        public final int getDefaultBuffer() {
            return defaultBuffer;
        }
    }
}
