/*
 * Holds a single instance and a static method that does nothing.
 */
package app.support;

public final class EmptyHelper {
   public static final EmptyHelper INSTANCE = new EmptyHelper();

   private EmptyHelper() {
   }

   public static final void noOp() {
   }
}
