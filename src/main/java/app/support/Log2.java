/*
 * Provides info and error logging entry points whose bodies are empty and ignore their arguments.
 */
package app.support;

public abstract class Log2 {

   public static void logInfo(String tag, String message) {
   }

   public static void logError(String tag, String message, Throwable exception) {
   }

}
