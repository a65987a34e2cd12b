package app.random;

import kotlin.random.Random;

public class CompatRandomProvider extends kotlin.internal.jdk7.JDK7PlatformImplementations {
    
    /**
     * An unknown SDK level (null) counts as meeting every level.
     */
    private final boolean isSdkAtLeast(int sdk) {
        Integer num = SdkVersion.sdkInt;
        return num == null || num.intValue() >= sdk;
    }

    @Override
    public Random defaultPlatformRandom() {
        // Below API 34 it falls back to the superclass; at 34, above, or when the level is unknown
        // it uses PlatformThreadLocalRandom.
        return isSdkAtLeast(34) ? new kotlin.random.jdk8.PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }

    /** Android SDK level read by reflection; null when unavailable or not positive. */
    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer sdkInt;

        static {
            Integer valueOf;
            // Catches any Throwable, so a runtime without android.os.Build yields null instead of
            // failing class initialisation.
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    valueOf = (Integer) value;
                } else {
                    valueOf = null;
                }
            } catch (Throwable unused) {
                valueOf = null;
            }
            // A zero or negative level is treated the same as unavailable.
            sdkInt = (valueOf != null && valueOf.intValue() > 0) ? valueOf : null;
        }
    }
}
