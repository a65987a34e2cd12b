/*
 * Holds one instance and static settings: testMode and debugMode, fixed false in the static
 * initializer, and a shared map that keeps insertion order.
 */
package app.support;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Registry {
   public static final Registry INSTANCE = new Registry();
   public static final boolean testMode;
   public static final boolean debugMode;
   public static final Map values;

   static {
      testMode = false;
      debugMode = false;
      values = new LinkedHashMap();
   }

   private Registry() {
   }
}
