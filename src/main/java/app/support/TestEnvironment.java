/*
 * Checks once, lazily, whether the Espresso class can be loaded, and caches the answer in a Kotlin
 * Lazy, whose default mode computes it once across threads. ifNotEspresso returns its argument
 * outside Espresso and false inside it.
 */
package app.support;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Detects whether the app runs under Espresso instrumentation tests.
 */
public final class TestEnvironment {
   public static final TestEnvironment INSTANCE = new TestEnvironment();
   private static final Lazy notEspresso = LazyKt.lazy(TestEnvironment::computeNotEspresso);
   private static final Lazy espressoPresent = LazyKt.lazy(TestEnvironment::computeEspressoPresent);

   private TestEnvironment() {
   }

   private static final boolean computeNotEspresso() {
      return !isEspressoPresent();
   }

   private static final boolean computeEspressoPresent() {
      boolean present;
      try {
         // Loading alone decides presence: success means present, and ClassNotFoundException means
         // absent. Other linkage errors propagate.
         Class.forName("androidx.test.espresso.Espresso");
      } catch (ClassNotFoundException exception) {
         present = false;
         return present;
      }

      present = true;
      return present;
   }

   public static final boolean isEspressoPresent() {
      return ((Boolean)espressoPresent.getValue()).booleanValue();
   }

   public static final boolean ifNotEspresso(boolean value) {
      boolean result;
      if (isEspressoPresent()) {
         result = false;
      } else {
         result = value;
      }

      return result;
   }
}
